/*
 * Holds shared constants for the game host: default server addresses and ids, intent extra keys,
 * resource names, and integer codes for handler messages and for download or launch actions.
 */
package com.zenlalio.game;

//常量定义类
public class GameConstants {

	// 默认游戏ID
	public static final String DEF_GAMEID = "20000";

	// 平台地址
	public static final String PLAT_URL_DEFAULT = "http://folder.gamehost.example";
	/**
	 * PLAT_URL and GAME_URL start at their defaults but are non-final, so they can be reassigned
	 * at run time while the defaults stay available.
	 */
	public static String PLAT_URL = PLAT_URL_DEFAULT;
	public static final String PLAT_URL_PREFIX = "http://folder.";
	public static final String APK_SUFFIX = ".jar";
	public static final String APK_SUFFIX_NEW = ".apk";
	/**
	 * Shown while loading. Like gameUrl and gameTips below, it is non-final, and those two start
	 * empty.
	 */
	public static String loadingStr = "加载中...";
	public static final String LB_EXTRA = "lbExtra";
	public static final String LB_EXTRA_NAME = "lbExtraName";
	public static final String LB_RESOURCE = "dygameres.apps";
	public static final String DOMAIN_NAME = "gamehost.example";

	// 游戏地址
	public static final String GAME_URL_DEFAULT = "http://folder.gamehost.example";
	public static String GAME_URL = GAME_URL_DEFAULT;
	public static final String GAME_URL_PREFIX = "http://folder.";
	public static String gameUrl = "";
	public static String gameTips = "";

	// 消息类型
	public static final int MSG_ADD_LOADING = 1;
	public static final int MSG_DIS_LOADING = 2;
	public static final int MSG_SHOW_TIPS = 3;
	public static final int MSG_EXIT_GAME = 4;
	public static final int MSG_DOWNLOAD_APK = 5;
	public static final int MSG_BUY_SHOP = 6;
	public static final int MSG_SET_BRIGHT = 7;
	public static final int MSG_OPEN_URL = 8;
	public static final int MSG_OPEN_PHONE_DIALOG = 9;
	public static final int MSG_THIRD_PARTY_PAY = 10; //第三方支付.
	public static final int MSG_UPDATE_PROGRESS = 11; //更新进度
	public static final int MSG_SHOW_PROGRESS_WAITING = 12; //显示等待
	public static final int MSG_DIS_PROGRESS_WAITING = 13; //结束等待
	public static final int MSG_DOWNLOAD_PAYPLATFORM = 14; //下载支付平台
	public static final int MSG_THIRD_PARTY_LOGIN = 15; //第三方登录
	public static final int MSG_DOWNLOAD_MAIN_RES = 16; //下载主游戏资源文件
	public static final int MSG_GET_CUSTOM_HEAD_ICON = 17; //获取自定义头像
	public static final int MSG_SET_GAMER_INFO = 18; //设置游戏玩家信息
	public static final int MSG_THIRD_PARTY_PAY_PLAT = 19; //启动平台支付

	public static final int MSG_NOT_ENOUGH_SPACE = 20; //磁盘空间不足
	public static final int MSG_START_AFTER_PLATFORM_UPDATE = 21; //平台更新后启动
	public static final int MSG_FIRST_START_PROGRESS = 22; //平台第一次启动时 初始化进度条显示进度。
	public static final int MSG_FIRST_START_PROGRESS_STOP = 23; //平台第一次启动时 初始化进度条显示完成。

	// 下载与应用的动作
	public final static int ACTION_DL_START = 1;
	public final static int ACTION_DL_FINISH = 2;
	public final static int ACTION_DL_PROGRESS = 3;
	public final static int ACTION_APP_LAUNCH = 4;
	public final static int ACTION_APP_IO = 5;

	/**
	 * Its value 5 equals ACTION_APP_IO and MSG_DOWNLOAD_APK, so it is told apart only by the place
	 * where it is used.
	 */
	public final static int ALARM_ID_CHK_DLOADCOMP = 5;
	// 功能控制变量
	public static final boolean ENABLE_FEATURE_SHARE = true; // 分享开关
	

}
