/*
 * Holds string constants only. Three parallel groups cover the plain trial, the multi no-ad trial
 * and the no-ad trial, each with a status, a can-status and an end-time name. Adding a new trial
 * kind means adding one name to each group.
 */
package com.zenlalio.yljt.ara40lhg.xjt35f.prefkeys;

public class PayTrialKeys {
    /**
     * This is private, so no other class can use it.
     */
    private static final String TAG = "SpPay";
    public static final String VIP_FREE_TRIAL_STATUS = "vip_free_trial_status";
    public static final String MULTI_NO_AD_FREE_TRIAL_STATUS = "multi_no_ad_free_trial_status";
    public static final String NO_AD_FREE_TRIAL_STATUS = "no_ad_free_trial_status";
    public static final String NO_AD_FREE_TRIAL_FLAG = "no_ad_free_trial_flag";
    public static final String CAN_FREE_TRIAL_STATUS = "can_free_trial_status";
    public static final String CAN_MULTI_NO_AD_FREE_TRIAL_STATUS = "can_multi_no_ad_free_trial_status";
    public static final String CAN_AD_FREE_TRIAL_STATUS = "can_ad_free_trial_status";
    /**
     * Whatever stores under this name matches on the string value. The constant's name can change
     * freely, but the string cannot change without losing existing entries.
     */
    public static final String TRIAL_END_TIME = "trial_endTime";
    public static final String NO_AD_TRIAL_END_TIME = "no_ad_trial_endTime";
    public static final String MULTI_TRIAL_END_TIME = "multi_trial_endTime";
    public static final String FREE_LAST_CHECK_TIME = "free_last_check_time";
    public static final String ALIPAY = "alipay";
    public static final String PAY_ACTION_WITH_NO_LOGIN = "pay_aciton_with_no_login";

    public static final String FREE_TRIAL_WINDOW_NOT_SHOW = "free_trial_window_not_show";

    public static final String TRIAL_OVERDUE_DIALOG_SHOW_TIME = "trial_overdue_dialog_show_time";

    public static final String CR1_DETERRENT_TICKET_STATUS = "cr1_deterrent_ticket_status";

    public static final String TICKET_DETERRENT_DIALOG_NEED_SHOW = "ticket_deterrent_dialog_need_show";

    public static final String VIP_ICON_GIF_SHOW_TIME = "vip_icon_gif_show_time";
    public static final String NOTICE_TICKET_RED_POINT = "notice_ticket_red_point";

}
