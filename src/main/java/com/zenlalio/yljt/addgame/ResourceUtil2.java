/*
 * Looks up this app's resources by name at run time and offers small display and bitmap helpers.
 * The name lookups call Resources.getIdentifier with a type such as layout, id, color or drawable
 * and the context's package name, which yields 0 when nothing matches. The getColor, getDimen,
 * getString, inflateView and getView helpers test for that 0 before fetching a value. The unit
 * converters read density or scaledDensity from the display metrics and round positive results to
 * the nearest int.
 */
package com.zenlalio.yljt.addgame;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

public class ResourceUtil2 {

    private static final String TAG = "ObtainDataUtil";


    /**
     * 获得布局文件
     *
     * @param context
     * @param layoutFileName 布局文件名称
     * @return
     */
    public static int getLayoutId(String layoutFileName, Context context) {
        // Returns 0 when this package has no layout of that name, so callers must check before
        // inflating.
        return context.getResources().getIdentifier(layoutFileName, "layout",
                context.getPackageName());
    }


    /**
     * 获得控件的id
     *
     * @param context
     * @param id_name id的名称
     * @return
     */
    public static int getIdId(String id_name, Context context) {
        return context.getResources().getIdentifier(id_name, "id",
                context.getPackageName());
    }

    /**
     * 获取尺寸
     *
     * @param context
     * @param dimen_name 尺寸名称
     * @return
     */
    public static int getDimenId(String dimen_name, Context context) {
        return context.getResources().getIdentifier(dimen_name, "dimen",
                context.getPackageName());
    }

    /**
     * 获取颜色
     *
     * @param context
     * @param color_name 颜色名称
     * @return
     */
    public static int getColorId(String color_name, Context context) {
        return context.getResources().getIdentifier(color_name, "color",
                context.getPackageName());
    }

    /**
     * 获取 string.xml字符串
     *
     * @param context
     * @param string_name 字符串名称
     * @return
     */
    public static int getStringId(String string_name, Context context) {
        return context.getResources().getIdentifier(string_name, "string",
                context.getPackageName());
    }

    /**
     * 获取arrays
     *
     * @param context
     * @param array_name 数组名称
     * @return
     */
    public static int getArrayId(String array_name, Context context) {
        return context.getResources().getIdentifier(array_name, "array",
                context.getPackageName());
    }

    /**
     * 获取属性
     *
     * @param context
     * @param attr_name
     * @return
     */
    public static int getAttrId(String attr_name, Context context) {
        return context.getResources().getIdentifier(attr_name, "attr",
                context.getPackageName());
    }

    /**
     * 获取样式的ID
     *
     * @param context
     * @param styleable_name 属性
     * @return
     */
    public static int getStyleableId(String styleable_name, Context context) {
        return context.getResources().getIdentifier(styleable_name,
                "styleable", context.getPackageName());
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values: at density 2.75, 10dp gives 27.5
        // + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // At density 2.75, 28px gives 10.18 + 0.5, cast to 10 dp; negative results are cut toward
        // zero rather than rounded.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int spToPx(Context context, float spValue) {
        // scaledDensity also carries the user's font-size setting, so the same sp can map to
        // different px on one device.
        final float scaleDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaleDensity + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int pxToSp(Context context, float pxValue) {
        final float scaleDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // With scaledDensity 3.0, 40px gives 13.33 + 0.5, cast to 13 sp.
        return (int) (pxValue / scaleDensity + 0.5f);
    }

    // 获取资源
    public static int getDrawableId(String drawableIdName, Context context) {
        return context.getResources().getIdentifier(drawableIdName, "drawable",
                context.getPackageName());
    }
    // 获取资源
    public static Bitmap getBitmap2(Context context, String bitmapIdName) {
        // Only the drawable type is searched; an unknown name leaves resId at 0 and the method
        // returns null.
        int resId = context.getResources().getIdentifier(bitmapIdName, "drawable",
                context.getPackageName());
        Log.d(TAG, "resId:_"+resId);
        Bitmap bitmap = null;
        if (resId != 0) {
            // The cast needs a bitmap-backed drawable; a vector or shape drawable throws
            // ClassCastException here.
            BitmapDrawable temp = (BitmapDrawable) context.getResources()
                    .getDrawable(resId);
            bitmap = temp.getBitmap();
        }
        return bitmap;
    }

    /**
     * 功能：取字符串首字母并转成大写
     *
     * @param str  待处理的字符串
     * @return 大写的首字母，str 为 null 时返回空串
     */
    public static String capitalizeFirst(String str) {
        // Returns only the first character, uppercased, so "hello" gives "H"; an empty string
        // makes substring throw StringIndexOutOfBoundsException.
        if (str == null) {
            return "";
        }
        return str.substring(0, 1).toUpperCase();
    }

    /** 控件id，参数顺序为 (context, 名称) */
    public static int getId(Context context, String id_name) {
        // Delegates with the arguments reversed; the (context, name) overloads below do the same
        // for drawable, color and dimen.
        return getIdId(id_name, context);
    }

    public static int getDrawableId(Context context, String drawableIdName) {
        return getDrawableId(drawableIdName, context);
    }

    public static int getColorId(Context context, String color_name) {
        return getColorId(color_name, context);
    }

    public static int getDimenId(Context context, String dimen_name) {
        return getDimenId(dimen_name, context);
    }

    public static int getStyleId(Context context, String style_name) {
        // Uses the "style" type, which is separate from the "styleable" lookup above.
        return context.getResources().getIdentifier(style_name, "style",
                context.getPackageName());
    }

    /** 颜色值；名称不存在时返回 0 */
    public static int getColor(Context context, String color_name) {
        int id = getColorId(color_name, context);
        // Skipping getColor when the id is 0 avoids a not-found exception, but a missing name then
        // looks the same as a fully transparent colour.
        return id == 0 ? 0 : context.getResources().getColor(id);
    }

    /** 尺寸的像素值；名称不存在时返回 0 */
    public static int getDimen(Context context, String dimen_name) {
        int id = getDimenId(dimen_name, context);
        // getDimensionPixelSize rounds the dimension to whole pixels; 0 comes back both for a
        // missing name and for a zero-size dimen.
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /** 字符串；名称不存在时返回 null */
    public static String getString(Context context, String string_name) {
        int id = getStringId(string_name, context);
        return id == 0 ? null : context.getString(id);
    }

    /** 按布局名称加载布局；名称不存在时返回 null */
    public static View inflateView(Context context, String layoutFileName) {
        int id = getLayoutId(layoutFileName, context);
        // Inflates with a null parent, so the layout parameters on the XML root are not applied to
        // the returned view.
        return id == 0 ? null : LayoutInflater.from(context).inflate(id, null);
    }

    /** 在 Activity 中按 id 名称查找控件；找不到时返回 null */
    public static View getView(Context context, String id_name) {
        int id = getIdId(id_name, context);
        // Only an Activity can search a content view; any other context, such as the application
        // context, yields null.
        if (id == 0 || !(context instanceof Activity)) {
            return null;
        }
        return ((Activity) context).findViewById(id);
    }

    /** 系统状态栏高度（像素） */
    public static int getStatusBarHeight() {
        // Uses the system resources, so no context is needed, and the dimen is read from the
        // framework's "android" package.
        return getStatusBarHeight(Resources.getSystem());
    }

    public static int getStatusBarHeight(Context context) {
        return getStatusBarHeight(context.getResources());
    }

    private static int getStatusBarHeight(Resources resources) {
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // A missing status_bar_height resource gives 0 rather than an exception.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 屏幕尺寸，格式为 "宽,高" */
    public static String getScreenSize(Context context) {
        // Gives the width first, then the height, for example "1080,2340", both from the
        // resources' display metrics.
        return getScreenWidth(context) + "," + getScreenHeight(context);
    }

    public static Bitmap scaleBitmap(Context context, Bitmap bitmap, float newWidth, float newHeight) {
        // A null bitmap or a non-positive size returns the input unchanged; otherwise the sizes
        // are truncated, so 99.9 becomes 99, and filtering smooths the scaled pixels.
        if (bitmap == null || newWidth <= 0 || newHeight <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) newWidth, (int) newHeight, true);
    }

    /** 圆角图片 */
    public static Bitmap roundCorners(Bitmap bitmap, float rx, float ry) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 keeps an alpha channel, so the cut-away corners stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rect, rx, ry, paint);
        // SRC_IN keeps the source bitmap's pixels only where the rounded rectangle was drawn,
        // which trims the corners to the rx by ry radii.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

}
