/*
 * Helpers for finding views by id name and for setting their images, colors, text, listeners,
 * padding, margins and visibility, all of which accept a null view. Each setter does nothing to a
 * null view except log the baseViewId it was given, so a view missing from the current layout
 * shows up in the log instead of crashing. The click setters also store baseViewId, and optionally
 * a data object, as view tags under two keys. Both keys are resolved once from the app's "onClick"
 * and "data" id resources, and a listener can read the tags back through getOnClickTagKey and
 * getDataTagKey.
 */
package com.zenlalio.yljt.download;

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
     * Stays 0 until the first setOnClick or setOnClickWithData call resolves it, so
     * getOnClickTagKey returns 0 before then.
     */
    private static int onClickTagKey = 0;
    private static int dataTagKey = 0;

    public static int getOnClickTagKey() {
        return onClickTagKey;
    }

    /**
     * 根据字符串形式的ID获取匹配的View
     */
    public static <T extends View> T findViewByName(String baseViewId, View contentView) {
        if (contentView != null) {
            // The name becomes an id through ResourceUtil2 with the view's context, and the search
            // covers only contentView's subtree.
            return contentView.findViewById(ResourceUtil2.getId(contentView.getContext(), baseViewId));
        } else {
            return null;
        }
    }

    /**
     * 根据资源ID获取匹配的View(效率高于字符串形式)
     */
    public static <T extends View> T findViewById(int viewId, View contentView) {
        // Unlike findViewByName, contentView must be non-null here.
        return contentView.findViewById(viewId);
    }

    /**
     * 安全设置ImageView的图片
     */
    public static void setImageSrc(ImageView imageView, Drawable drawable, String baseViewId) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        } else {
            Log.e(TAG, "setImageSrc: imageView==null:" + baseViewId);
        }
    }

    /**
     * 安全设置View背景颜色
     */
    public static void setBgColor(View view, int color, String baseViewId) {
        if (view != null) {
            view.setBackgroundColor(color);
        } else {
            Log.e(TAG, "setBgColor: view==null:" + baseViewId);
        }
    }

    /**
     * 安全设置View背景Drawable
     */
    public static void setBgDrawable(View view, Drawable drawable, String baseViewId) {
        if (view != null) {
            // setBackground exists from API 16; earlier releases only have setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        } else {
            Log.e(TAG, "setBgDrawable: view==null:" + baseViewId);
        }
    }

    /**
     * 安全设置TextView文字颜色
     */
    public static void setTextColor(TextView textView, int color, String baseViewId) {
        if (textView != null) {
            textView.setTextColor(color);
        } else {
            Log.e(TAG, "setTextColor: view==null:" + baseViewId);
        }
    }

    /**
     * 安全设置TextView文字颜色
     */
    public static void setTextColorList(TextView textView, ColorStateList colors, String baseViewId) {
        if (textView != null) {
            textView.setTextColor(colors);
        } else {
            Log.e(TAG, "setTextColor: view==null:" + baseViewId);
        }
    }

    /**
     * 安全设置TextView文字颜色和提示颜色
     */
    public static void setTextAndHintColor(TextView textView, int color, int hintColor, String baseViewId) {
        if (textView != null) {
            textView.setTextColor(color);
            textView.setHintTextColor(hintColor);
        } else {
            Log.e(TAG, "setTextColor: view==null:" + baseViewId);
        }
    }

    /**
     * 安全设置TextView文字
     */
    public static void setText(TextView textView, String text, String baseViewId) {
        if (textView != null) {
            textView.setText(text);
        } else {
            Log.e(TAG, "setText: view==null:" + baseViewId);
        }
    }

    /**
     * 设置View的点击监听器
     */
    public static void setOnClick(View view, View.OnClickListener onClickListener, String baseViewId) {
        if (view != null) {
            // The key must be resolved before setTag, which rejects keys such as 0 that are not
            // application resource ids.
            ensureOnClickTagKey(view);
            view.setTag(onClickTagKey, baseViewId);
            view.setOnClickListener(onClickListener);
        } else {
            Log.e(TAG, "setOnclick: view==null:" + baseViewId);
        }
    }


    /**
     * 设置View的点击监听器
     */
    public static void setOnClickWithData(View view, View.OnClickListener onClickListener, String baseViewId, Object data) {
        if (view != null) {
            ensureOnClickTagKey(view);
            ensureDataTagKey(view);
            view.setTag(onClickTagKey, baseViewId);
            // Both tags go on the same view, so one shared listener can tell which named view was
            // clicked and which data belongs to it.
            view.setTag(dataTagKey, data);
            view.setOnClickListener(onClickListener);
        } else {
            Log.e(TAG, "setOnclick: view==null:" + baseViewId);
        }
    }

    private static void ensureDataTagKey(View view) {
        // Resolved once and cached in the static field, so later views' contexts are never
        // consulted for it.
        if (dataTagKey == 0) {
            dataTagKey = ResourceUtil2.getId(view.getContext(), "data");
            if (dataTagKey == 0) {
                // The fallback's top byte is 0x02, which passes setTag's check that a key is an
                // application-specific resource id.
                dataTagKey = 0x02000004;    //垫底方案
            }
        }
    }

    private static void ensureOnClickTagKey(View view) {
        if (onClickTagKey == 0) {
            onClickTagKey = ResourceUtil2.getId(view.getContext(), "onClick");
            if (onClickTagKey == 0) {
                onClickTagKey = 0x02000003;    //垫底方案
            }
        }
    }

    public static int getDataTagKey() {
        return dataTagKey;
    }

    /**
     * 根据字符串形式的ID获取匹配的View
     */
    public static <T extends View> T findViewByName(String baseViewId, Activity contentView) {
        if (contentView != null) {
            // The Activity itself serves as the context for the name lookup, and the search covers
            // its whole window.
            return contentView.findViewById(ResourceUtil2.getId(contentView, baseViewId));
        } else {
            return null;
        }
    }

    /**
     * 直接添加Padding
     */
    public static void addPadding(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            // Adds to the current padding instead of replacing it. A view with 8px left padding
            // given left 4 ends with 12, and a second call adds 4 again.
            view.setPadding(view.getPaddingLeft() + left, view.getPaddingTop() + top,
                    view.getPaddingRight() + right, view.getPaddingBottom() + bottom);
        }
    }

    /**
     * 直接添加Margin
     */
    public static void addMargin(View view, int left, int top, int right, int bottom) {
        if (view != null && view.getLayoutParams() != null) {
            // Only MarginLayoutParams carry margins; any other layout params leave the view
            // unchanged.
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                marginLayoutParams.setMargins(marginLayoutParams.leftMargin + left, marginLayoutParams.topMargin + top,
                        marginLayoutParams.rightMargin + right, marginLayoutParams.bottomMargin + bottom);
                // Needed because changing the params object in place does not by itself start a
                // new layout pass.
                view.requestLayout();
            }
        }
    }

    /**
     * 设置View显隐
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

}
