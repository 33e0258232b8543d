/*
 * Holds string constants only: one at top level and nine in the nested AbiUpdateKeys class.
 */
package com.zenlalio.yljt.ara40lhg.xjt35f.prefkeys;

public class AbiKeys {
    public static final String ABI_CONFIG = "abi_config";

    /**
     * The class is inner and non-static, but its constant fields are still reachable as
     * AbiKeys.AbiUpdateKeys.NAME with no instance.
     */
    public class AbiUpdateKeys {
        public static final String ORIGINAL_ABI = "original_abi";
        public static final String SUGGEST_UPDATE_64 = "suggest_update_64";
        /**
         * This has the same value as the outer ABI_CONFIG, so both names refer to one entry when
         * they are used in the same store.
         */
        public static final String ABI_CONFIG_KEY = "abi_config";
        public static final String ABI_CONFIG_TIME = "abi_config_time";
        public static final String ASSISTANT_CONFIG = "assistant_config";
        public static final String MAIN_PKG_CONFIG = "main_pkg_config";
        public static final String ASSISTANT_NOT_REMIND_VER = "assistant_not_remind_ver";
        /**
         * The value ends in an underscore and is named as a prefix, so a full name is this string
         * followed by more text.
         */
        public static final String WX_LOGIN_SUCCESS_COUNT_PREFIX = "wx_login_success_count_";
        public static final String START_ASSISTANT_PKG_PERMISSION_NOT_REMIND = "start_assistant_pkg_permission_not_remind";
    }
}
