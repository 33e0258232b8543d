/*
 * Holds string constants only. Every name ending in _PREFIX has a value ending in an underscore,
 * so it is a fragment to be followed by more text.
 */
package com.zenlalio.yljt.ara40lhg.xjt35f.prefkeys;

public class UserStateKeys {
    public static final String USER_PHONE_INFO = "user_phone_info";
    public static final String USER_STATUS = "user_status";
    public static final String AD_DEBUG = "ad_debug";
    public static final String PHONE_API_LEVEL = "phone_api_level";
    public static final String ONLY_ONE_FOR_DELETE_CACHE_DIR = "only_one_for_delete_cache_dir";
    public static final String HW_POWER_NOT_REMIND = "hw_power_not_remind";

    /**
     * Four of the five names in this block are prefixes. REINSTALL_TAOBAO has no trailing
     * underscore, and none of the prefixes is the start of its value.
     */
    public static final String REINSTALL_APP2_PREFIX = "reinstall_app2_";
    public static final String REINSTALL_TAOBAO = "reinstall_taobao";
    public static final String REINSTALL_DOUYIN_PREFIX = "reinstall_douyin_";
    public static final String MODIFIED_TIME_PREFIX = "modified_time_";
    public static final String APK_PATH_USE_SUCCESS_PREFIX = "apk_path_use_success_";

    public static final String FIRST_START_APP_BY_NEW_USER = "first_start_app_by_new_user";

    public static final String GIVE_TRIAL_VIP = "give_trial_vip";

    /**
     * "launch_app_info_" is not the start of LAUNCH_APP_SUCCESS's value, so a prefix scan with it
     * will not pick that entry up.
     */
    public static final String LAUNCH_APP_INFO_PREFIX = "launch_app_info_";

    public static final String AVAILABLE_SPACE_NOT_MIND = "available_space_not_mind";
    public static final String HINTED_OR_USED_SEARCH_FUNCTION = "hinted_or_used_search_function";
    public static final String IS_FIRST_ENTERING_APP_LIST = "is_first_entering_app_list";

    //vip日均价
    public static final String VIP_DAILY_PRICE = "vip_daily_price";
    //vip日均价上次拉取时间
    public static final String VIP_DAILY_PRICE_PULL_TIMESTAMP = "vip_daily_price_pull_from_server_timestamp";
    public static final String LAUNCH_APP_SUCCESS = "launch_app_success";

    public static final String HAS_LOAD_BANNER_IMG = "has_load_banner_img";

    public static final String SHORTCUT_INFO = "shortcut_info";
    public static final String GUIDE_CALCULATOR_LAUNCHER = "guide_calculator_launcher";
    public static final String PHONE_OAID = "phone_oaid";
    public static final String UPGRADE_UPLOAD_ACTIVITY_VERSION = "upgrade_upload_actvity_version";
}
