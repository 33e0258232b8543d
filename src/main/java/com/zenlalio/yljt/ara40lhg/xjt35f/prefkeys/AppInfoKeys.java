/*
 * Holds string constants only. STARTED_TIME_SUFFIX and LOGIN_WX_REGISTER_COUNT_PREFIX are
 * fragments, marked by the comments above them, and are joined with other text rather than used
 * alone.
 */
package com.zenlalio.yljt.ara40lhg.xjt35f.prefkeys;

public class AppInfoKeys {
    public static final String APP_INFO = "app_info";
    public static final String RECOMMEND_APP_LIST = "recommend_app_list";
    public static final String LAST_POST_TIME = "last_post_time";
    public static final String LOCAL_APP_HASHCODE = "local_app_hashcode";
    //后缀
    public static final String STARTED_TIME_SUFFIX = "_started_time";
    public static final String IS_USER_GUIDE_IMAGE_PRELOAD = "is_user_guide_image_preload";
    //前缀
    public static final String LOGIN_WX_REGISTER_COUNT_PREFIX = "login_wx_register_count_";
    public static final String REPAIR_DOUYIN_ONCE = "repair_douyin_once";
    public static final String SHOW_FLS_FLOAT_TIME = "show_fls_float_time";
    public static final String FLS_FLOAT_NEXT_ZERO_TIME = "fls_float_next_zero_time";
    /**
     * This constant and the next one are only storage names; no credential value is held in this
     * class.
     */
    public static final String FLS_APP_KEY = "fls_app_key";
    public static final String FLS_APP_SECRET = "fls_app_secret";
    public static final String FLS_SDK_SWITCH = "fls_sdk_switch";
    public static final String CHECK_NEW_USER_IN_A_FEW_DAYS = "check_new_user_in_a_few_days";
}
