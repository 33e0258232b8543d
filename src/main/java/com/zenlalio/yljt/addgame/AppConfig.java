/*
 * Holds the app's shared constants: server URLs, tip texts, ad type codes and many string keys for
 * saved settings and screen data. The URL fields are built while the class initializes, in text
 * order. The host fields come first, then the static block may rewrite them from the app.server
 * property, and only after that are the URL fields joined from prefixes and hosts. Each URL is
 * computed once, so assigning a host or prefix field later changes none of the URLs already built
 * from it.
 */
package com.zenlalio.yljt.addgame;

public class AppConfig {

    public static final int REQUEST_CODE = 6345;
    /**
     * Seven tip texts, at indexes 0 to 6; an embedded \n breaks a tip into two lines wherever the
     * text is rendered as is.
     */
    public static final String TIPS[] = {"申请权限时请选择允许\n不然会影响使用哦", "双开永久免费哦～",
            "遇到问题？长按分身一键修复", "长按分身有您需要的实用操作",
            "右上角可查看常见问题解决办法", "应用掉线？\n请在手机设置中开启后台保护",
            "可在意见反馈联系我们\n竭诚为您服务"};

    public static String userInfo = "userInfo";

    /**
     * The prefix and host fields are not final, which lets the static block below overwrite them;
     * it also means no field built from them is a compile-time constant, so those fields are
     * evaluated when the class loads and not inlined into other classes.
     */
    public static String httpsPrefix = "https://";
    public static String httpPrefix = "http://";
    /**
     * folderHost, mtoHost, apiHost and logHost end with a slash so paths are appended directly, as
     * in mtoUrl + "openstate.php".
     */
    public static String folderHost = "folder.app-service.example/";
    public static String mtoHost = "mto.app-service.example/";
    public static String apiHost = "api.app-service.example/";
    public static String logHost = "log.app-service.example/";
    /**
     * statisHost has no trailing slash, so every URL built from it adds "/" before its path.
     */
    public static String statisHost = "statis.app-service.example";
    /**
     * The system property app.server (host:port, e.g. a replacement server on this machine) points
     * every host here at that server over plain http. Without it the hosts above stay.
     */
    public static final String server = System.getProperty("app.server");
    static {
        // The check must run after server is read and before any URL field below is initialised,
        // since static initializers run in text order; a URL declared above this block would keep
        // the default host.
        if (server != null) {
            // Turning the https prefix into http makes wwwUrl, mtoUrl and folderUrl, and the URLs
            // built on them, use plain http as well, so with the property set every URL here
            // reaches the given server without TLS.
            httpsPrefix = httpPrefix;
            folderHost = mtoHost = apiHost = logHost = server + "/";
            statisHost = server;
        }
    }
    public static String wwwUrl = httpsPrefix + (server != null ? server + "/" : "www.app-service.example/");
    public static String mtoUrl = httpsPrefix + mtoHost;
    /**
     * apiUrl and statisUrl always use plain http, whether or not app.server is set.
     */
    public static String apiUrl = httpPrefix + apiHost;
    public static String statisUrl = httpPrefix + statisHost;

    public static String folderUrl = httpsPrefix + folderHost;
    public static final String FOLDER_HTTP_URL = httpPrefix + folderHost;
    /**
     * Final, yet built from folderUrl when the class loads; assigning folderUrl afterwards leaves
     * this value unchanged.
     */
    public static final String MULTI_OPEN_MAIN_URL = folderUrl + "multiOpenMain.php";
    public static String newUserDataUrl = statisUrl+"/newuserdata.php";
    public static String multiAdCtrlUrl = httpPrefix + statisHost + "/multiadctrol.php";
    public static String getCtrlUrl = httpPrefix + statisHost + "/getctrl.php";
    public static String uploadLogMultiAccountUrl = httpPrefix + logHost + "uploadlog_multiaccount.php";
    public static String uploadLogVipMultiAccountUrl = httpPrefix + logHost + "uploadlogvip_multiaccount.php";
    public static String uploadLogUrl = httpPrefix + logHost + "uploadlog.php";
    public static String statisticsUrl = folderUrl + "statistics.php";
    public static String openStateUrl = mtoUrl + "openstate.php";
    public static String recommBwListUrl = mtoUrl + "recommbwlist.php";
    public static String bitDownloadUrl = server != null ? httpPrefix + server + "/bitDownload.php" : "https://bus.download-service.example/bitDownload.php";

    //广告类型
    public static final String AD_TYPE_1 = "1";
    public static final String AD_TYPE_4 = "4";
    public static final String AD_TYPE_5 = "5";
    public static final String AD_TYPE_7 = "7";
    public static final String AD_TYPE_18 = "18";
    public static final String AD_TYPE_19 = "19";
    public static final String AD_TYPE_20 = "20";

    /*签名码*/
    public static final String SIGN_PWD_SAFE_NUM = "SIGN_PWD_SAFE_NUM";
    /*私密空间密码*/
    public static final String SP_INFO_YH = "SP_INFO_YH";//保存信息的文件名
    public static final String SPKEY_PWD = "SPKEY_PWD";//保存键
    public static final String SPKEY_HAVE_PWD = "SPKEY_HAVE_PWD";
    public static final String SPKEY_PWD_CONTENT = "SPKEY_PWD_CONTENT"; //密码保存的key
    public static final String SPKEY_DRAW_PWD_CONTENT = "SPKEY_DRAW_PWD_CONTENT"; //手势密码
    public static final String SPKEY_NAV = "SPKEY_NAV";//底部导航记录
    public static final String SPKEY_ISLONGIN = "SPKEY_ISLONGIN";
    public static final String SPKEY_ISNEW_VERSION = "SPKEY_ISNEW_VERSION";//是否是新版本
    public static final String SPKEY_ISREGISTERRECEIVER = "SPKEY_ISREGISTERRECEIVER";
    public static final String SPKEY_REVISE_PWD = "SPKEY_REVISE_PWD";
    public static final String SPKEY_IS_PROOF_SUCCESS = "SPKEY_IS_PROOF_SUCCESS";
    public static final String SPKEY_NEW_PWD_CONTENT = "SPKEY_NEW_PWD_CONTENT";
    public static final String SPKEY_IS_REVISE_PWD = "SPKEY_IS_REVISE_PWD";
    public static final String SPKEY_ISCHECKED_ADDAPP = "SPKEY_ISCHECKED_ADDAPP"; //判断是不是首次进入分身应用页面
    public static final String SPKEY_ISCHECKED_ALL_GUIDE = "SPKEY_ISCHECKED_ALL_GUIDE";//新用户引导页面
    public static final String SPKEY_NEWUSER_CREATETIME = "SPKEY_NEWUSER_CREATETIME";
    public static final String SPKEY_IS_NEWUSER = "SPKEY_IS_NEWUSER";
    public static final String SPKEY_IS_NEWUSER_JS = "SPKEY_IS_NEWUSER_JS";

    public static final String SHOWACTIVITY_CLASS = "SHOWACTIVITY_CLASS"; //展示的界面class
    public static final String SHOWACTIVITY_BUNDLE = "SHOWACTIVITY_BUNDLE"; //展示界面的数据
    public static final String TOOLBAR_NAME = "TOOLBAR_NAME"; //展示的标题头

    public static final String CURRENTTIME = "CURRENTTIME"; //当前时间
    public static final String TJEVERYDAYACTIVE_SUCCESSTIME = "TJEVERYDAYACTIVE_SUCCESSTIME"; //提交每日活跃成功的时间

    public static final String FIRSTINSTALL_VERSION = "FIRSTINSTALL_VERSION"; //首次安装应用的版本号
    public static final String SPKEY_AD_SHOWTYPE1 = "SPKEY_AD_SHOWTYPE1"; //广告显示类型(美升智投,联合广告)
    public static final String SPKEY_AD_SHOWTYPE2 = "SPKEY_AD_SHOWTYPE2"; //广告显示类型(直接广告)
    public static final String SPKEY_AD_SHOWTYPE3 = "SPKEY_AD_SHOWTYPE3"; //广告显示类型(头条广告)
    public static final String SPKEY_AD_SHOWTYPE18 = "SPKEY_AD_SHOWTYPE18"; //广告显示类型(插屏广告)
    public static final String SPKEY_AD_SHOWTYPE19 = "SPKEY_AD_SHOWTYPE19"; //广告显示类型(四合一大图广告)
    /**
     * The position keys and the show-count keys share the same fourteen suffixes: 1 to 4, 8 to 11,
     * 13, 14, 18, 19, 21 and 22. The AD_TYPE codes above form a different set: 1, 4, 5, 7, 18, 19
     * and 20.
     */
    public static final String SPKEY_ADLIST_POSITION1 = "SPKEY_ADLIST_POSITION1"; //移动到广告数组对应position
    public static final String SPKEY_ADLIST_POSITION2 = "SPKEY_ADLIST_POSITION2"; //移动到广告数组对应position
    public static final String SPKEY_ADLIST_POSITION3 = "SPKEY_ADLIST_POSITION3"; //移动到广告数组对应position
    public static final String SPKEY_ADLIST_POSITION4 = "SPKEY_ADLIST_POSITION4"; //移动到广告数组对应position
    public static final String SPKEY_ADLIST_POSITION8 = "SPKEY_ADLIST_POSITION8"; //移动到广告数组对应position
    public static final String SPKEY_ADLIST_POSITION9 = "SPKEY_ADLIST_POSITION9"; //移动到广告数组对应position
    public static final String SPKEY_ADLIST_POSITION10 = "SPKEY_ADLIST_POSITION10"; //移动到广告数组对应position
    public static final String SPKEY_ADLIST_POSITION11 = "SPKEY_ADLIST_POSITION11"; //移动到广告数组对应position
    public static final String SPKEY_ADLIST_POSITION13 = "SPKEY_ADLIST_POSITION13"; //移动到广告数组对应position
    public static final String SPKEY_ADLIST_POSITION14 = "SPKEY_ADLIST_POSITION14"; //移动到广告数组对应position
    public static final String SPKEY_ADLIST_POSITION18 = "SPKEY_ADLIST_POSITION18"; //移动到广告数组对应position
    public static final String SPKEY_ADLIST_POSITION19 = "SPKEY_ADLIST_POSITION19"; //移动到广告数组对应position
    public static final String SPKEY_ADLIST_POSITION21 = "SPKEY_ADLIST_POSITION21"; //移动到广告数组对应position
    public static final String SPKEY_ADLIST_POSITION22 = "SPKEY_ADLIST_POSITION22"; //移动到广告数组对应position
    public static final String SPKEY_AD_SHOW_COUNT1 = "SPKEY_AD_SHOW_COUNT1"; //广告显示的次数(美升智投,联合广告)
    public static final String SPKEY_AD_SHOW_COUNT2 = "SPKEY_AD_SHOW_COUNT2"; //广告显示的次数(直接广告)
    public static final String SPKEY_AD_SHOW_COUNT3 = "SPKEY_AD_SHOW_COUNT3"; //广告显示的次数(头条广告)
    public static final String SPKEY_AD_SHOW_COUNT4 = "SPKEY_AD_SHOW_COUNT4"; //广告显示的次数(穿山甲广告)
    public static final String SPKEY_AD_SHOW_COUNT8 = "SPKEY_AD_SHOW_COUNT8";
    public static final String SPKEY_AD_SHOW_COUNT9 = "SPKEY_AD_SHOW_COUNT9";
    public static final String SPKEY_AD_SHOW_COUNT10 = "SPKEY_AD_SHOW_COUNT10";
    public static final String SPKEY_AD_SHOW_COUNT11 = "SPKEY_AD_SHOW_COUNT11";
    public static final String SPKEY_AD_SHOW_COUNT13 = "SPKEY_AD_SHOW_COUNT13";
    public static final String SPKEY_AD_SHOW_COUNT14 = "SPKEY_AD_SHOW_COUNT14";
    public static final String SPKEY_AD_SHOW_COUNT18 = "SPKEY_AD_SHOW_COUNT18";
    public static final String SPKEY_AD_SHOW_COUNT19 = "SPKEY_AD_SHOW_COUNT19";
    public static final String SPKEY_AD_SHOW_COUNT21 = "SPKEY_AD_SHOW_COUNT21";
    public static final String SPKEY_AD_SHOW_COUNT22 = "SPKEY_AD_SHOW_COUNT22";

    public static final String SPKEY_AD_BADGE_MAX_SHOWCOUNT = "SPKEY_AD_BADGE_MAX_SHOWCOUNT"; //广告标志显示的最大次数
    public static final String SPKEY_AD_BADGE_SHOWCOUNT = "SPKEY_AD_BADGE_SHOWCOUNT"; //广告标志显示的次数
    public static final String SPKEY_ISSHOW_TELDIALOG = "SPKEY_ISSHOW_TELDIALOG";

    public static final String SPKEY_FB_CONTACT = "SPKEY_FB_CONTACT";
    public static final String SPKEY_REMOVE_AD_ITEM = "SPKEY_REMOVE_AD_ITEM"; //是否删除某个广告
    public static final String SPKEY_REMOVE_AD_ITEM_TIME = "SPKEY_REMOVE_AD_ITEM_TIME";
    public static final String SPKEY_DISC_RED_SHOW_TIME = "SPKEY_DISC_RED_SHOW_TIME";//小喇叭红点显示时间
    public static final String SPKEY_ACTIVITY_RED_SHOW_TIME = "SPKEY_ACTIVITY_RED_SHOW_TIME";//活动里的红点显示时间
    public static final String SPKEY_RIGHT_TOP_AD_RED_SHOW_TIME = "SPKEY_RIGHT_TOP_AD_RED_SHOW_TIME";//首页头像下面的广告红点显示时间
    public static final String SPKEY_DISC_RIGHT_TOP_AD_RED_SHOW_TIME = "SPKEY_DISC_RIGHT_TOP_AD_RED_SHOW_TIME";//小喇叭右上角广告红点显示时间
    public static final String SPKEY_GETSKINFO_ONLY_ONCE = "SPKEY_GETSKINFO_ONLY_ONCE"; // 每天只获取一次

    public static final String SPKEY_GUIDE_ANIM = "SPKEY_GUIDE_ANIM"; //引导信息动画
    public static final String SPKEY_ISSETTING_SAFE_PWD = "SPKEY_ISSETTING_SAFE_PWD"; //是否设置了安全密码
    public static final String SPKEY_SAFE_LOCK_PWD = "SPKEY_SAFE_LOCK_PWD"; //设置安全锁密码
    public static final String SPKEY_SAFE_LOCK_PHONENUM = "SPKEY_SAFE_LOCK_PHONENUM"; //设置安全锁手机号码
    public static final String SPKEY_ACTIVITY_URL = "SPKEY_ACTIVITY_URL"; /*下载活动地址*/
    public static final String SPKEY_ACTIVITY_TYPE = "SPKEY_ACTIVITY_TYPE"; /*下载活动弹框显示类型*/
    public static final String SPKEY_NEWS_URL = "SPKEY_NEWS_URL"; /*跳转动态页地址*/
    public static final String SPKEY_NEWS_TYPE = "SPKEY_NEWS_TYPE"; /*动态最新信息*/
    public static final String SPKEY_ADD_MODULE_GUIDE = "SPKEY_ADD_MODULE_GUIDE"; //分身引导页
    public static final String SPKEY_TJ_MAKE_PRIVSPAC = "SPKEY_TJ_MAKE_PRIVSPAC"; //提交是否制作关闭私密空间
    public static final String SPKEY_TJ_MAKE_MANY_OPEN_APP = "SPKEY_TJ_MAKE_MANY_OPEN_APP"; //提交多开应用成功的次数
    public static final String SPKEY_ISLOOK_PRIV_SPAC_GUIDE = "SPKEY_ISLOOK_PRIV_SPAC_GUIDE"; //是否查看了私密空间对话框
    public static final String SPKEY_ISBACK_TABLEMAIN = "SPKEY_ISBACK_TABLEMAIN"; //是否后台宝修复首页标签主动跳转到分身应用首页
    public static final String SPKEY_ISSELECTED_NOHINT = "SPKEY_ISSELECTED_NOHINT";
    public static final String SPKEY_NOTE_PWD = "SPKEY_NOTE_PWD";
    public static final String SPKEY_COUNTER_PWD = "SPKEY_COUNTER_PWD";
    public static final String SPKEY_ISCLICK_SKAPP = "SPKEY_ISCLICK_SKAPP"; //是否点击了送券客户端入口

    public static final String SK_NATIVE_INFO = "skNativeInfo";
    public static final String SPKEY_CLOSED_STATE = "SPKEY_CLOSED_STATE";
    public static final String SPKEY_FOUR_AD_SWITCH = "SPKEY_FOUR_AD_SWITCH"; //下方四个广告开关
    public static final String SPKEY_BANNER_MODULE_SWITCH = "SPKEY_BANNER_MODULE_SWITCH"; //首页中部广告开关
    public static final String SPKEY_TWOAD_MODULE_SWITCH = "SPKEY_TWOAD_MODULE_SWITCH"; //底部广告开关
    public static final String SPKEY_NEWS_MODULE_SWITCH = "SPKEY_NEWS_MODULE_SWITCH";

    public static final String SPKEY_ISCLICK_BANNER_MODULE_SWITCH = "SPKEY_ISCLICK_BANNER_MODULE_SWITCH";
    public static final String SPKEY_ISCLICK_TWOAD_MODULE_SWITCH = "SPKEY_ISCLICK_TWOAD_MODULE_SWITCH"; //是否点击底部广告模块
    public static final String SPKEY_ISCLICK_NEWS_MODULE_SWITCH = "SPKEY_ISCLICK_NEWS_MODULE_SWITCH";
    public static final String SPKEY_MODULE_ACT_GUIDE = "SPKEY_MODULE_ACT_GUIDE"; //分身应用引导

    public static final String SPKEY_SHOW_AUTHORITY_HINT_COUNT = "SPKEY_SHOW_AUTHORITY_HINT_COUNT"; //应用授权页面显示的次数
    public static final String SPKEY_JPUSH_ALIAS_DEFAULT = "SPKEY_JPUSH_ALIAS_DEFAULT"; //jpush默认别名
    public static final String SPKEY_JPUSH_TAGS_DEFAULT = "SPKEY_JPUSH_TAGS_DEFAULT";
    public static final String SPKEY_JPUSH_ALIAS_SET_SUCCESS = "SPKEY_JPUSH_ALIAS_SET_SUCCESS"; //jpush默认别名设置success
    public static final String SPKEY_JPUSH_TAGS_SET_SUCCESS = "SPKEY_JPUSH_TAGS_SET_SUCCESS";

    public static final String SPKEY_ISSHOW_DAKA_ACTIVITY_DIALOG = "SPKEY_ISSHOW_DAKA_ACTIVITY_DIALOG"; //是否可以继续显示打卡活动的弹窗
    /**
     * The stored text is "MSG_INDENTIFY_CODE", spelled differently from the constant name, so code
     * reading this value must use this constant or that exact text.
     */
    public static final String MSG_IDENTIFY_CODE = "MSG_INDENTIFY_CODE"; //短信中的验证码正则
    public static final String MSG_CODE_PREFIX = "MSG_CODE_"; //验证码
    public static final String MSG_TIME_PREFIX = "MSG_TIME_"; //验证码时间
    public static final String SPKEY_SHOW_PRIVACY_DIALOG = "SPKEY_SHOW_PRIVACY_DIALOG"; //是否显示了隐私协议对话框


    public static final String PRIVACY_SETTING_STATUS = "privacy_setting_status";
    /**
     * DOMAIN is a plain literal, so it keeps this value even when app.server redirects the hosts
     * above, and as an inlined constant a change reaches callers only after they are recompiled.
     */
    public static final String DOMAIN = "app-service.example";

}
