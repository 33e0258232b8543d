/*
 * Resolves theme-specific colors, color state lists, drawables, views and resource ids by adding a
 * shared static suffix to a base name, falling back to the plain name. With the suffix "_blue", a
 * lookup of "btn_bg" first asks for "btn_bg_blue" and, if that id is 0, for "btn_bg". Name-based
 * getters resolve the id and pass it to the id-based getters. Those treat id 0 as missing and log
 * it instead of calling Resources. The suffix starts as BLUE_SUFFIX and changes only through
 * setCurrentSuffix.
 */
package com.zenlalio.yljt.download;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import com.zenlalio.yljt.addgame.ResourceUtil2;

/**
 * 按当前主题后缀获取资源的方式
 */
public class StyleUtils {

    public static final String DEFAULT_SUFFIX = "";
    public static final String BLUE_SUFFIX = "_blue";
    public static final String PURPLE_SUFFIX = "_purple";
    public static final String TEXT_SUFFIX = "_text";
    public static final String HINT_SUFFIX = "_hint";
    /**
     * Static, so one suffix applies to every caller in the process until setCurrentSuffix replaces
     * it.
     */
    private static String currentSuffix = BLUE_SUFFIX;

    private static final String logTag = "Style";

    /**
     * 主题改变时，需要通知这个类
     */
    public static void setCurrentSuffix(String newSuffix) {
        currentSuffix = newSuffix;
    }

    /**
     * 根据资源ID获取颜色
     */
    public static int getColor4(Context context, int colorId) {
        // Id 0 is never a valid resource, so it is caught here instead of letting Resources throw.
        // A missing id yields color 0, which draws as fully transparent.
        if (colorId != 0) {
            return context.getResources().getColor(colorId);
        } else {
            Log.e(logTag, "getColor: no exist " + colorId);
        }
        return 0;
    }

    /**
     * 根据资源ID获取ColorStateList
     */
    public static ColorStateList getColorStateList4(Context context, int colorId) {
        if (colorId != 0) {
            return context.getResources().getColorStateList(colorId);
        } else {
            Log.e(logTag, "getColor: no exist " + colorId);
        }
        // Callers must handle null here, unlike getColor4 and getDrawable4, which return a value
        // for a missing id.
        return null;
    }

    /**
     * 根据资源名获取颜色
     */
    public static int getColorByName(Context context, String baseName) {
        int colorId = ResourceUtil2.getColorId(context, baseName + currentSuffix);
        if (colorId == 0) {
            colorId = ResourceUtil2.getColorId(context, baseName);
        }
        return getColor4(context, colorId);
    }

    /**
     * 根据资源名获取ColorStateList
     */
    public static ColorStateList getColorStateListByName(Context context, String baseName) {
        int colorId = ResourceUtil2.getColorId(context, baseName + currentSuffix);
        if (colorId == 0) {
            colorId = ResourceUtil2.getColorId(context, baseName);
        }
        return getColorStateList4(context, colorId);
    }

    /**
     * 根据资源ID获取Drawable（不同源码版本兼容写法）
     */
    public static Drawable getDrawable4(Context context, int drawableId) {
        if (drawableId != 0) {
            // API 21 added the overload that takes a theme. Passing null loads the drawable
            // without theme attributes, and older releases use the one-argument form.
            if (Build.VERSION.SDK_INT >= 21) {
                return context.getResources().getDrawable(drawableId, null);
            } else {
                return context.getResources().getDrawable(drawableId);
            }
        } else {
            Log.e(logTag, "getDrawable: no exist " + drawableId);
            // Returning a transparent ColorDrawable means callers never receive null from this
            // method.
            return new ColorDrawable(0);
        }
    }

    /**
     * 根据资源名获取Drawable
     */
    public static Drawable getDrawableByName(Context context, String baseName) {
        int drawableId = ResourceUtil2.getDrawableId(context, baseName + currentSuffix);
        if (drawableId == 0) {
            drawableId = ResourceUtil2.getDrawableId(context, baseName);
        }
        return getDrawable4(context, drawableId);
    }

    /**
     * 根据ID字符串获取匹配的View
     */
    public static View getViewByName(Context context, String baseName) {
        // Falls back when the suffixed lookup yields null; the view that ResourceUtil2 returns is
        // passed back unchanged.
        View view = ResourceUtil2.getView(context, baseName + currentSuffix);
        if (view == null) {
            view = ResourceUtil2.getView(context, baseName);
        }
        return view;
    }

    /**
     * 根据ID字符串获取匹配的Drawable资源ID
     */
    public static int getDrawableIdByName(Context context, String baseName) {
        // Returns the id itself, which is 0 when neither name exists, so callers can test for a
        // missing resource.
        int drawableId = ResourceUtil2.getDrawableId(context, baseName + currentSuffix);
        if (drawableId == 0) {
            drawableId = ResourceUtil2.getDrawableId(context, baseName);
        }
        return drawableId;
    }

    /**
     * 根据ID字符串获取匹配的Color资源ID
     */
    public static int getColorIdByName(Context context, String baseName) {
        int colorId = ResourceUtil2.getColorId(context, baseName + currentSuffix);
        if (colorId == 0) {
            colorId = ResourceUtil2.getColorId(context, baseName);
        }
        return colorId;
    }

    /**
     * 根据ID字符串获取匹配的Dimen资源ID
     */
    public static int getDimenIdByName(Context context, String baseName) {
        int dimenId = ResourceUtil2.getDimenId(context, baseName + currentSuffix);
        if (dimenId == 0) {
            dimenId = ResourceUtil2.getDimenId(context, baseName);
        }
        return dimenId;
    }

    /**
     * 根据ID字符串获取匹配的Anim资源ID
     */
    public static int getAnimIdByName(Context context, String baseName) {
        // Looks up the resource directly in this package rather than through ResourceUtil2.
        int animId = context.getResources().getIdentifier(baseName + currentSuffix, "anim", context.getPackageName());
        if (animId == 0) {
            animId = context.getResources().getIdentifier(baseName, "anim", context.getPackageName());
        }
        return animId;
    }

    public static boolean isDefaultSuffix() {
        return getCurrentSuffix() == DEFAULT_SUFFIX;
    }

    public static String getCurrentSuffix() {
        return currentSuffix;
    }
}
