/*
 * Holds app-wide display settings as static fields, lazily loaded from the "global_config" shared
 * preferences, plus a server config bean parsed from JSON stored through SpManager. Each style
 * getter reads its preference only while its cached field is -1, so the first value found is kept
 * for the life of the process. The cached values and the bean are shared static state with no
 * locking. The constant groups give the values used for display, UI, banner and folder styles.
 */
package com.zenlalio.yljt.download;

import android.content.Context;
import android.text.TextUtils;

import com.torsarix.nui.yhsuper.bean.GlobalConfigBean;
import com.google.gson.Gson;
import com.zenlalio.yljt.ara40lhg.log.LogUtil;
import com.zenlalio.yljt.addgame.SpManager;

public class AppStyleConfig
{
    private static final String TAG = "GlobalConfig";

    public static int defStyle;
    public static int defBannerStyle = 1;
    public static int defDisplayStyle = -1;

    public static final int DISPLAY_STYLE_SELF = 0;
    public static final int DISPLAY_STYLE_OTHER = 1;
    public static final int DISPLAY_STYLE_NO_SPLASH = 2;
    public static final int DISPLAY_STYLE_NO_SPLASH_AD = 3;
    public static final int DISPLAY_STYLE_SPLASH_AD = 4;
    public static final int DISPLAY_STYLE_BANNER_ONE = 5;
    public static final int DISPLAY_STYLE_BANNER_THREE = 6;
    public static final int DISPLAY_STYLE_BLUE = 7;

    public final static boolean FEATURE_ADVANCED = false;
    public final static boolean FEATURE_ADVANCED_BILLING = false;
    public final static boolean IS_SHOW_TASK_MANAGER = true;

    public final static int UI_STYLE_FS = 0;
    public final static int UI_STYLE_SWIPE = 1;
    public final static int UI_STYLE_SWIPE_OFF = 2;

    public final static int FOLDER_OFF = 0;
    public final static int FOLDER_ON = 1;
    public final static int FOLDER_OFF_SHORTCUT = 2;

    public final static String style_blue_suffix = "_blue";

    /**
     * Loads defStyle only while it is -1; since it starts at the int default 0, this read runs
     * only after some caller has set it to -1.
     */
    public static void init(Context context)
    {
        if (null != context && defStyle == -1)
        {
            defStyle = context.getSharedPreferences("global_config",
                    android.os.Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS)
                    .getInt("defStyle", -1);
        }
    }

    /**
     * A missing key stores -1 again, so the preference is re-read on later calls until a real
     * value exists; a null context just returns the cached value.
     */
    public static int getDisplayStyle(Context context)
    {
        if (defDisplayStyle == -1 && null != context)
        {
            defDisplayStyle = context.getSharedPreferences("global_config",
                    android.os.Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS)
                    .getInt("defDisplayStyle", -1);
        }
        return defDisplayStyle;
    }

    public static boolean isBlue(Context context)
    {

        return getDisplayStyle(context) == DISPLAY_STYLE_BLUE;
    }

    public final static int BANNER_STYLE_NONE = 0;
    public final static int BANNER_STYLE_FIRST = 1;
    public final static int BANNER_STYLE_INTER = 2;

    public static int getStyle(Context context)
    {
        if (defStyle == -1 && null != context)
        {
            defStyle = context.getSharedPreferences("global_config",
                    android.os.Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS)
                    .getInt("defStyle", -1);
        }
        // The loaded defStyle is not used for the result, which is UI_STYLE_FS for every input.
        return UI_STYLE_FS;
    }

    public static int getBannerStyle(Context context)
    {
        if (defBannerStyle == -1 && null != context)
        {
            defBannerStyle = context.getSharedPreferences("global_config",
                    android.os.Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS)
                    .getInt("defBannerStyle", -1);
        }
        // Returns BANNER_STYLE_FIRST whatever defBannerStyle holds.
        return BANNER_STYLE_FIRST;
    }

    /**
     * Unlike the style getters, this reads "gameCenterBillingType" from the "extractInfo" file on
     * every call with no caching; -1 means a null context or an absent key.
     */
    public static int getUserType(Context context)
    {
        if (null != context)
        {
            return context.getSharedPreferences("extractInfo",
                    android.os.Build.VERSION.SDK_INT < 11 ? 0 : Context.MODE_MULTI_PROCESS)
                    .getInt("gameCenterBillingType", -1);
        }

        return -1;
    }

    private static GlobalConfigBean sGlobalConfigBean = null;

    /**
     * Parses the bean once and keeps it; an empty stored string or a JSON parse failure leaves it
     * null, so the next call tries again.
     */
    public static GlobalConfigBean getsGlobalConfigBean(Context context)
    {
        if (sGlobalConfigBean == null)
        {
            String sp_value = SpManager.getString(context, "global_config_from_server", "config_value_all", "");
            if (!TextUtils.isEmpty(sp_value))
            {
                try
                {
                    sGlobalConfigBean  = new Gson().fromJson(sp_value, GlobalConfigBean.class);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return sGlobalConfigBean;
    }

    /**
     * The bean must be non-null, because its toString is logged right after it is stored.
     */
    public static void setsGlobalConfigBean(GlobalConfigBean bean)
    {
        sGlobalConfigBean = bean;
        LogUtil.debug(TAG, "setsGlobalConfigBean: " + sGlobalConfigBean.toString());
    }

}
