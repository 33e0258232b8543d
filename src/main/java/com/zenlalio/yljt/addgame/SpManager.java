/*
 * Wraps SharedPreferences access behind a whitelist of file names and offers typed put, get,
 * remove and clear helpers that take a file name and a key. Each helper gets its file from
 * getPreferences. That method returns null for a null context, an empty name or a name outside
 * ALLOWED_SP_NAMES, and in that case writes are skipped and reads return the caller's default.
 * Opened files are cached per name in a static map unless alwaysReload is set.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SharedPreferences管理
 * 请对每个sp name进行确认，并记录相关内容。
 */
public class SpManager {
    public static final String TAG = "SpManager";
    ////////////////////////////////////////////////
    // 全局Sp name
    ////////////////////////////////////////////////
    /**
     * remark：存储远程配置信息
     */
    public static final String GLOBAL_CONFIG_FROM_SERVER = "global_config_from_server";
    /**
     * remark: 存储配置值
     */
    public static final String CONFIG_VALUE = "config_value";
    public static final String CONFIG_VALUE_ALL = "config_value_all";
    public static final String WX_ABI = "wx_abi";
    ////////////////////////////////////////////////
    // 特殊指定用法，key必须表现出场景
    ////////////////////////////////////////////////

    /**
     * Remark: 启动内置应用下载
     */
    public static final String START_DOWNLOAD = "start_download";


    /**
     * Remark: 内置应用下载成功
     */
    public static final String DOWNLOAD_SUCCESS = "download_success";

    /**
     * Remark: 启动内置应用安装流程
     */
    public static final String START_INSTALL = "start_install";

    /**
     * Remark:登录弹窗不再提示
     */
    public static final String LOGIN_NO_REMIND_PREFIX = "login_no_remind_";

    ////////////////////////////////////////////////
	// 内置应用数据存储
    // 用于标记该sp name下的内置应用数据
    ////////////////////////////////////////////////
    public static final String INNER_APP = "inner_app";

	/**
     * remark:内置应用的最新的apk版本以及文件路径
     */
    public static final String INNER_APK_LAST_VERSION_PREFIX = "inner_apk_last_version_";
    public static final String INNER_APK_LAST_PATH_PREFIX = "inner_apk_last_path_";
    /*内置应用的当前版本*/
    public static final String INNER_APP_CURRENT_VERSION_PREFIX = "inner_app_current_version_";
    /*多开应用的当前版本*/
    public static final String MULTI_APP_CURRENT_VERSION_PREFIX = "multi_app_current_version_";
    /**
     * 后缀：超出内置安装上限不再提示
     */
    public static final String EXCEED_INSTALL_NOT_REMIND_SUFFIX = "_exceed_install_not_remind";

    /**
     * getPreferences accepts only these six names; a name declared above but missing here, such as
     * CONFIG_VALUE, is rejected with an error log, so its reads give the default and its writes
     * are skipped.
     */
    private static final String[] ALLOWED_SP_NAMES = {
            GLOBAL_CONFIG_FROM_SERVER, // 配置值
            WX_ABI,
            INNER_APP,         // 内置应用数据存储
            "app_info",        // 应用信息
            "abi_config",      // abi值
            "spUploadApp",     // 上报应用信息
    };

    /***
     * 特殊场景下的强制数据加载, true为强制加载
     */
    public static boolean alwaysReload = false;

    /**
     * Boolean and int writes, like remove2 and clear2, use commit, which finishes the disk write
     * before returning; float and long writes use apply.
     */
    public static void putBoolean3(Context context, String spName, String key, boolean value) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            sp.edit().putBoolean(key, value).commit();
        }
    }

    public static void putInt3(Context context, String spName, String key, int value) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            sp.edit().putInt(key, value).commit();
        }
    }

    /**
     * The default string write is asynchronous, since commit is passed as false.
     */
    public static void putString5(Context context, String spName, String key, String value) {
        putString4(context, spName, key, value, false);
    }

    /**
     * With commit true the call blocks until the value is stored and gets a result that is not
     * used here; with false, apply queues the write and returns at once.
     */
    public static void putString4(Context context, String spName, String key, String value, boolean commit) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit().putString(key, value);
            if (commit) {
                editor.commit();
            } else {
                editor.apply();
            }
        }
    }

    public static void putFloat3(Context context, String spName, String key, float value) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            sp.edit().putFloat(key, value).apply();
        }
    }

    public static void putLong3(Context context, String spName, String key, long value) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }

    /**
     * Each getter returns the passed value both when the key is missing and when the file name is
     * rejected, so a caller cannot tell these cases apart. This one returns a boxed Boolean.
     */
    public static Boolean getBoolean(Context context, String spName, String key, boolean value) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            return sp.getBoolean(key, value);
        } else {
            return value;
        }
    }

    public static int getInt(Context context, String spName, String key, int value) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            return sp.getInt(key, value);
        } else {
            return value;
        }
    }

    public static String getString(Context context, String spName, String key, String value) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            return sp.getString(key, value);
        } else {
            return value;
        }
    }

    public static float getFloat(Context context, String spName, String key, float value) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            return sp.getFloat(key, value);
        } else {
            return value;
        }
    }

    public static long getLong(Context context, String spName, String key, long value) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            return sp.getLong(key, value);
        } else {
            return value;
        }
    }

    public static void remove2(Context context, String spName, String key) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            sp.edit().remove(key).commit();
        }
    }

    public static void clear2(Context context, String spName) {
        SharedPreferences sp = getPreferences(context, spName);
        if (sp != null) {
            sp.edit().clear().commit();
        }
    }

    // 只返回白名单内的sp，非强制加载时优先使用缓存
    private static SharedPreferences getPreferences(Context context, String spName) {
        if (context == null || TextUtils.isEmpty(spName)) {
            return null;
        }
        List spList = Arrays.asList(ALLOWED_SP_NAMES);
        if (spList != null && !spList.contains(spName)) {
            Log.e(TAG, "getSpObject invalid " + spName);
            return null;
        }

        // With alwaysReload true the cache is bypassed, and the freshly fetched instance
        // overwrites the cached one, so each call goes back to getSharedPreferences.
        if (!alwaysReload && spCache.containsKey(spName)) {
            SharedPreferences sp = spCache.get(spName);
            if (sp != null) {
                return sp;
            }
        }

        // MODE_MULTI_PROCESS makes getSharedPreferences check the file for changes written by
        // other processes when it is fetched, which is what a forced reload can pick up.
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS);
        spCache.put(spName, sp);
        return sp;
    }

    /**
     * Holds one instance per accepted file name; an entry is replaced only on a forced reload or
     * when the cached value is null.
     */
    private static Map<String, SharedPreferences> spCache = new HashMap<>();
}
