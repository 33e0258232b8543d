/*
 * Null-tolerant static helpers for Android views: they look up views by resource name through
 * ResourceUtil2, set images, backgrounds, text and colors, attach tagged click listeners, and
 * adjust padding, margins and visibility. The setters log an error carrying the caller's tag
 * string instead of throwing when the target is null. The click helpers resolve two tag keys on
 * first use and cache them in static fields shared by every view, so a listener can read the label
 * and payload back through getClickTagKey and getDataTagKey.
 */
package com.zenlalio.yljt.ara40lhg.style;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.zenlalio.yljt.addgame.ResourceUtil2;

public class ViewUtils {
    private static final String TAG = "ViewUtils";
    /**
     * Stays 0 until the first setOnClick or setOnClickWithData call resolves it, so getClickTagKey
     * returns 0 before any click helper has run.
     */
    private static int clickTagKey;
    private static int dataTagKey;

    public static int getClickTagKey()
    {
        return clickTagKey;
    }
    /**
     * Resolves the name to an id with the view's context and searches only that view's subtree;
     * returns null for a null view.
     */
    public static <T extends View> T findViewByName(String name, View view)
    {
        if (view != null)
            return  view.findViewById(ResourceUtil2.getId(view.getContext(), name));
        return null;
    }

    /**
     * Unlike findViewByName there is no null check, so the view must be non-null.
     */
    public static <T extends View> T findViewById(int resid, View view)
    {
        return view.findViewById(resid);
    }

    public static void setImageSrc(ImageView imageView, Drawable drawable, String tag)
    {
        if (imageView != null)
            imageView.setImageDrawable(drawable);
        else
            Log.e(TAG, "setImageSrc: imageView==null:" + tag);
    }

    public static void setBgColor(View view, int color, String tag)
    {
        if (view != null)
            view.setBackgroundColor(color);
        else
            Log.e(TAG, "setBgColor: view==null:" + tag);
    }

    public static void setBgDrawable(View view, Drawable drawable, String tag)
    {
        if (view != null)
        {
            // View.setBackground exists only from API 16; older devices need
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16)
                view.setBackground(drawable);
            else
                view.setBackgroundDrawable(drawable);
        }
        else
            Log.e(TAG, "setBgDrawable: view==null:" + tag);
    }

    public static void setTextColor(TextView textView, int color, String tag)
    {
        if (textView != null)
            textView.setTextColor(color);
        else
            Log.e(TAG, "setTextColor: view==null:" + tag);
    }

    public static void setTextColorList(TextView textView, ColorStateList colors, String tag)
    {
        if (textView != null)
            textView.setTextColor(colors);
        else
            Log.e(TAG, "setTextColor: view==null:" + tag);
    }

    public static void setTextColorWithHint(TextView textView, int textColor, int hintColor, String tag)
    {
        if (textView != null)
        {
            textView.setTextColor(textColor);
            textView.setHintTextColor(hintColor);
        }
        else
            Log.e(TAG, "setTextColor: view==null:" + tag);
    }

    public static void setText(TextView textView, String text, String tag)
    {
        if (textView != null)
            textView.setText(text);
        else
            Log.e(TAG, "setText: view==null:" + tag);
    }

    public static void setOnClick(View view, View.OnClickListener listener, String tag)
    {
        if (view != null)
        {
            // The key must be resolved before setTag, because setTag with an int key rejects 0 and
            // other keys that are not valid resource ids.
            initClickTagKey(view);
            view.setTag(clickTagKey, tag);
            view.setOnClickListener(listener);
        }
        else
        {
            Log.e(TAG, "setOnclick: view==null:" + tag);
        }
    }

    public static void setOnClickWithData(View view, View.OnClickListener listener, String tag, Object data)
    {
        if (view != null)
        {
            initClickTagKey(view);
            // Both keys are resolved before either tag is written, so the label and the payload
            // always sit under two separate keys.
            initDataTagKey(view);
            view.setTag(clickTagKey, tag);
            view.setTag(dataTagKey, data);
            view.setOnClickListener(listener);
        }
        else
        {
            Log.e(TAG, "setOnclick: view==null:" + tag);
        }
    }

    private static void initDataTagKey(View view)
    {
        // Resolution happens once per process, using the context of whichever view arrives first;
        // later views reuse the cached key.
        if (dataTagKey == 0)
        {
            dataTagKey = ResourceUtil2.getId(view.getContext(), "data");
            // fixed fallback key when the "data" id resource is missing
            if (dataTagKey == 0)
                dataTagKey = 33554436;
        }
    }
    private static void initClickTagKey(View view)
    {
        if (clickTagKey == 0)
        {
            clickTagKey = ResourceUtil2.getId(view.getContext(), "onClick");
            // fixed fallback key when the "onClick" id resource is missing
            if (clickTagKey == 0)
                clickTagKey = 33554435;
        }
    }
    public static int getDataTagKey()
    {
        return dataTagKey;
    }

    public static <T extends View> T findViewByName(String name, Activity activity)
    {
        // Uses the activity itself as the context and searches its whole window hierarchy; returns
        // null for a null activity.
        if (activity != null)
            return  activity.findViewById(ResourceUtil2.getId(activity, name));
        return null;
    }
    public static void addPadding(View view, int left, int top, int right, int bottom)
    {
        if (view != null) {
            // Offsets add to the current padding rather than replacing it: a left padding of 8
            // plus left 4 becomes 12, and negative values shrink it.
            view.setPadding(view.getPaddingLeft() + left,
                    top + view.getPaddingTop(), right + view.getPaddingRight(),
                    bottom + view.getPaddingBottom());
        }
    }
    public static void addMargin(View view, int left, int top, int right, int bottom)
    {
        // Views whose layout params are absent or not MarginLayoutParams are skipped without
        // logging.
        if ((view != null) && (view.getLayoutParams() != null) && ((view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)))
        {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
            layoutParams.setMargins(left + layoutParams.leftMargin, top + layoutParams.topMargin,
                    right + layoutParams.rightMargin, bottom + layoutParams.bottomMargin);
            // Editing the params object in place does not trigger a relayout, so one is requested
            // explicitly.
            view.requestLayout();
        }
    }
    /**
     * Null views are ignored silently, unlike the setters above, which log.
     */
    public static void setVisibility(View view, int visibility)
    {
        if (view != null)
            view.setVisibility(visibility);
    }
}
