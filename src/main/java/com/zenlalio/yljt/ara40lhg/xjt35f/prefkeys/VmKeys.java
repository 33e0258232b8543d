/*
 * Holds string constants only: two full names and three underscore-ending prefixes. The two
 * vm_cap_flag prefixes share the start "vm_cap_flag_", but neither prefix is the start of the
 * other.
 */
package com.zenlalio.yljt.ara40lhg.xjt35f.prefkeys;

public class VmKeys {

    public static final String VM_FLAG_CONFIG = "vm_flag_config";
    public static final String VM_CAP_FLAG_PKG_PREFIX = "vm_cap_flag_pkg_";
    public static final String VM_CAP_FLAG_LAST_PULL_TIME = "vm_cap_flag_last_pull_time";
    public static final String VM_CAP_FLAG_REMOVE_64BIT_PKG_PREFIX = "vm_cap_flag_remove_64bit_pkg_";
    public static final String VM_USER_FAKE_DEVICE_INFO_PREFIX = "vm_user_fake_device_info_";

}
