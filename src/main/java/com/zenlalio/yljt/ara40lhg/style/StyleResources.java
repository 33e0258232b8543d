/*
 * Resolves colors, color state lists, drawables, views and resource ids by name with a theme
 * suffix. Each name lookup first tries the name plus the current suffix and falls back to the bare
 * name when that yields 0 or null. The suffix is one static value shared by all lookups; it starts
 * as _blue and is replaced through setSuffix. The id-based getters turn a found id into the
 * resource and handle an id of 0 by logging and returning a default value.
 */
package com.zenlalio.yljt.ara40lhg.style;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import com.zenlalio.yljt.addgame.ResourceUtil2;

public class StyleResources {

    public static final String emptySuffix = "";
    public static final String blueSuffix = "_blue";
    public static final String purpleSuffix = "_purple";
    public static final String textSuffix = "_text";
    public static final String hintSuffix = "_hint";
    /**
     * Read on every lookup, so setSuffix affects only later calls. A null suffix would be
     * concatenated as the text null.
     */
    private static String currentSuffix = blueSuffix;
    private static final String tag = "Style";

    public static void setSuffix(String suffix) {
        currentSuffix = suffix;
    }

    public static int getColor(Context context, int colorId) {
        if (colorId != 0) {
            // Uses the theme-less Resources.getColor overload, which returns the color as packed
            // ARGB.
            return context.getResources().getColor(colorId);
        } else {
            Log.e(tag, "getColor: no exist " + colorId);
            // Returning 0 gives a fully transparent color, so a missing color draws nothing
            // instead of throwing.
            return 0;
        }
    }

    public static ColorStateList getColorStateList(Context context, int colorStateListId) {
        if (colorStateListId != 0) {
            return context.getResources().getColorStateList(colorStateListId);
        } else {
            Log.e(tag, "getColor: no exist " + colorStateListId);
            // Unlike getColor, a missing id yields null here, so callers must check the result
            // before using it.
            return null;
        }
    }

    public static int getColor(Context context, String colorName) {
        // For colorName btn with suffix _blue, this tries btn_blue first and then btn. An id of 0
        // is treated as no match.
        int colorId = ResourceUtil2.getColorId(context, colorName + currentSuffix);
        if (colorId == 0) {
            colorId = ResourceUtil2.getColorId(context, colorName);
        }
        return getColor(context, colorId);
    }

    public static ColorStateList getColorStateList(Context context, String colorName) {
        // State lists are looked up among color resources, the same resource type that getColor
        // uses.
        int colorStateListId = ResourceUtil2.getColorId(context, colorName + currentSuffix);
        if (colorStateListId == 0) {
            colorStateListId = ResourceUtil2.getColorId(context, colorName);
        }
        return getColorStateList(context, colorStateListId);
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        if (drawableId != 0) {
            // The theme-aware getDrawable overload exists from API 21. Passing a null theme means
            // no theme attributes are resolved.
            if (Build.VERSION.SDK_INT >= 21) {
                return context.getResources().getDrawable(drawableId, null);
            } else {
                return context.getResources().getDrawable(drawableId);
            }
        } else {
            Log.e(tag, "getDrawable: no exist " + drawableId);
            // A transparent ColorDrawable stands in for a missing drawable, so this method never
            // returns null.
            return new ColorDrawable(0);
        }
    }

    public static Drawable getDrawable(Context context, String drawableName) {
        int drawableId = ResourceUtil2.getDrawableId(context, drawableName + currentSuffix);
        if (drawableId == 0) {
            drawableId = ResourceUtil2.getDrawableId(context, drawableName);
        }
        return getDrawable(context, drawableId);
    }

    public static View getView(Context context, String viewName) {
        View view = ResourceUtil2.getView(context, viewName + currentSuffix);
        // Here a null view, not an id of 0, triggers the fallback to the unsuffixed name.
        if (view == null) {
            view = ResourceUtil2.getView(context, viewName);
        }
        return view;
    }

    public static int getDrawableId(Context context, String drawableName) {
        int drawableId = ResourceUtil2.getDrawableId(context, drawableName + currentSuffix);
        if (drawableId == 0) {
            drawableId = ResourceUtil2.getDrawableId(context, drawableName);
        }
        return drawableId;
    }

    public static int getColorId(Context context, String colorName) {
        int colorId = ResourceUtil2.getColorId(context, colorName + currentSuffix);
        if (colorId == 0) {
            colorId = ResourceUtil2.getColorId(context, colorName);
        }
        return colorId;
    }

    public static int getDimenId(Context context, String dimenName) {
        int dimenId = ResourceUtil2.getDimenId(context, dimenName + currentSuffix);
        if (dimenId == 0) {
            dimenId = ResourceUtil2.getDimenId(context, dimenName);
        }
        return dimenId;
    }

    public static int getAnimId(Context context, String animName) {
        // Resolves the id directly through Resources.getIdentifier, using the anim type in the
        // app's own package, instead of going through ResourceUtil2.
        int id = context.getResources().getIdentifier(animName + currentSuffix, "anim", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(animName, "anim", context.getPackageName());
        }
        return id;
    }

    public static boolean isDefaultSuffix() {
        return emptySuffix == getSuffix();
    }

    public static String getSuffix() {
        return currentSuffix;
    }
}
