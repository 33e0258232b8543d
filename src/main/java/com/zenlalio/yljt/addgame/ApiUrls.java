/*
 * Collects the server endpoint strings in one place as static constants. Most are relative paths
 * with no leading slash. The fields that concatenate baseUrl or AppConfig.wwwUrl are already full
 * URLs, built once when the class initializes. Two of those URLs end in an open access_token=
 * parameter, so the token has to be added as the last text.
 */
package com.zenlalio.yljt.addgame;

public class ApiUrls {
    public static final String appRecommendLogs = "v1/app_recommend/logs";
    public static final String accountInfo = "v1/account/info";
    public static final String shareFriendTo = "v1/share_friend/to";
    public static final String shareFriendReceive = "v1/share_friend/receive";
    public static final String shareViporderReceive = "v1/share_viporder/receive";

    public static final String privacySpace = "v1/statistics/privacySpace";
    public static final String manyOpen = "v1/statistics/manyOpen";
    public static final String homePageModule = "v1/sys/homePageModule";
    public static final String huodongIndex = "v1/huodong/index";
    public static final String appMenuIndex = "v1/app_menu/index";
    public static final String receiveShareCode = "v1/account/receiveShareCode";
    public static final String myMenuIndex = "v1/my_menu/index";
    public static final String vipPackageList = "v1/vip_package/package_list";
    public static final String vipExchange = "v1/vip_package/exchange";
    public static final String vipExchangeLog = "v1/vip_package/exchange_log";
    public static final String sendSms = "v1/Sms/sendMsg";

    /**
     * baseUrl must stay declared above every field that concatenates it. If AppConfig.apiUrl is
     * not a compile-time constant, the qualified ApiUrls.baseUrl in a field declared earlier would
     * still read null during initialization and produce strings starting with "null".
     */
    public static final String baseUrl = AppConfig.apiUrl;
    /**
     * Unlike the entries around them, sysModule and oauthUser are bare words with no version
     * prefix or slash.
     */
    public static final String sysModule = "sys";
    public static final String oauthLoginPath = "v1/sys/getoatuhlogin";
    public static final String oauthUser = "oauthuser";
    //feedback
    public static final String feedbackCategoryIndex = "v1/feedback_category/index";
    public static final String feedbackCreate = "v1/feedback/create";
    //logs
    public static final String deviceUsersCreate = "logs/device_users/create";
    public static final String openLogsCreate = "logs/open_logs/create";
    public static final String adIndex = "v1/ad/index";
    //广告上报
    public static final String adLogs = "v1/ad/logs";
    /**
     * These already include baseUrl, so they must not be joined to it a second time.
     */
    public static final String questionUrl = ApiUrls.baseUrl+"v1/question/index";
    public static final String useHelpUrl = ApiUrls.baseUrl+"v1/help/useHelp.html";
    public static final String deviceUsersOpen = "logs/device_users/open";
    public static final String deviceUsersActive = "logs/device_users/active";
    public static final String articleCommentCreate = "v1/article_comment/create";
    public static final String articleCommentIndex = "v1/article_comment/index";
    public static final String articleCommentDelete = "v1/article_comment/delete";
    public static final String feedbackReply = "v1/feedback/reply";
    //消息接口
    public static final String messageTest = "v1/message/test?meid=111111";//测试
    public static final String messageIndex = "v1/message/index";//列表
    public static final String messageNum= "v1/message/num";

    //注册登录相关
    public static final String appRecommend = "app_recommend";
    public static final String loginCode = "v1/account/loginCode";//验证码登陆
    public static final String register = "v1/account/register";//注册
    public static final String loginPwd = "v1/account/loginPwd";//账号密码登陆
    public static final String backPwd = "v1/account/backPwd";//忘记密码
    //服务协议
    public static final String privacyUrl= AppConfig.wwwUrl+"privacy";//隐私政策地址
    public static final String agreementUrl= AppConfig.wwwUrl+"agreement";//服务协议地址
    /**
     * The access_token value is empty here: callers append the token directly, as in memberUrl +
     * token.
     */
    public static final String memberUrl= ApiUrls.baseUrl+"v1/member/index?access_token=";
    //分享和邀请
    public static final String shareFriendReadUrl= ApiUrls.baseUrl+"v1/share_friend/read?access_token=";
    public static final String myAccountUrl= ApiUrls.baseUrl+"sign/account/myAccount.html";
    public static final String signIndexUrl= ApiUrls.baseUrl+"sign/sign/index.html";
}
