/*
 * Holds string constants only. Note that "add_path_" is itself the start of "add_path_only_icon_".
 */
package com.zenlalio.yljt.ara40lhg.xjt35f.prefkeys;

public class StatisticKeys {

    public static final String STATISTIC = "statistic";

    //前缀
    public static final String ADD_PATH_PREFIX = "add_path_";
    public static final String ADD_PATH_ONLY_ICON_PREFIX = "add_path_only_icon_";
}
