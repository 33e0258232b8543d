package com.zenlalio.yljt.addgame;

import java.util.Arrays;
import java.util.List;

public class AppPackageLists {

    public static final String QIANNIU_PKG = "com.taobao.qianniu";
    public static final String FTALK_PKG = "com.ifreetalk.ftalk";
    public static final String PLAY_STORE_PKG = "com.android.vending";
    public static final String CRYCX_MESSENGER_PKG = "org.crycx.messenger";
    public static final String EYOU_EYGY_PKG = "com.tencent.tmgp.eyou.eygy";
    public static final String SKY_MI_PKG = "com.netease.sky.mi";
    public static final String TGC_SKY_TEST_GOLD_PKG = "com.tgc.sky.android.test.gold";
    public static final String SKY_VIVO_PKG = "com.netease.sky.vivo";
    public static final String SKY_PKG = "com.netease.sky";
    public static final String MILEVIDEO_PKG = "com.milecn.milevideo";
    public static final String PINDUODUO_PKG = "com.xunmeng.pinduoduo";
    public static final String XIAOMI_GAMECENTER_SERVICE_PKG = "com.xiaomi.gamecenter.sdk.service";
    public static final String VIVO_SDKPLUGIN_PKG = "com.vivo.sdkplugin";
    public static final String SKY_NEARME_GAMECENTER_PKG = "com.netease.sky.nearme.gamecenter";
    public static final String OPPO_USERCENTER_PKG = "com.oppo.usercenter";
    public static final String JOYTOK_PKG = "com.hxrf.joyTok";
    
    
    /**
     * Declaring an array final only fixes the reference. Its elements can still be overwritten at
     * runtime, and the same holds for the other final arrays in this class.
     */
    public static final String[] PLAY_STORE_PACKAGES = {PLAY_STORE_PKG, "com.google.android.play.games"};
    /**
     * The first two entries equal QQ_PKG and DINGTALK_PKG, written as literals.
     */
    public static final String[] MILEVIDEO_QQ_DINGTALK_PACKAGES = {"com.tencent.mobileqq", "com.alibaba.android.rimet", MILEVIDEO_PKG};
    /**
     * The first entry has the same value as FREE_FIRE_PKG, written as a literal.
     */
    public static final String[] SKY_AND_FREE_FIRE_PACKAGES = {"com.dts.freefireth", SKY_MI_PKG, SKY_VIVO_PKG, SKY_NEARME_GAMECENTER_PKG};

    /**
     * This list is fixed-size like every Arrays.asList list here. It holds the same two values as
     * NEBULA_PKG and GZCARMI_PKG, written out as literals.
     */
    public static final List<String> NEBULA_AND_GZCARMI_PACKAGES = Arrays.asList(
            "com.kuaishou.nebula", 
            "com.gzcarmi"
    );

    /**
     * "com.tencent.tmgp.pubgmhd" is the first entry here, although the field name suggests
     * otherwise. Lookups against this array therefore also match PUBG_MOBILE_PKG.
     */
    public static final String[] ALIBABA_RELATED_PACKAGES = {
            "com.tencent.tmgp.pubgmhd",
            "com.taobao.idlefish",
            "com.taobao.litetao",
            "com.cainiao.wireless",
            "com.taobao.movie.android",
            "com.tmall.wireless",
            "com.taobao.trip",
            "com.taobao.qianniu",
            "com.alibaba.wireless",
            "com.taobao.etao",
            "com.aitaobao",
            "com.aliyun.alink",
            "com.alicom.smartdail",
            "com.alibaba.aliyun",
            "com.alibaba.wireless.lstretailer",
            "com.citic21.user",
            "com.alibaba.cloudmail",
            "com.taobao.newjob",
            "com.taobao.wwseller",
            "com.taobao.trip.merchant",
            "com.imoetao.cmc",
            "com.alibaba.mobileim"
    };
    
    
    
    /**
     * This field is not final, so any caller can replace the whole array as well as change its
     * entries. Code that reads it sees whatever array was stored last. The list also has
     * "com.qihoo.magic", "com.lbe.parallel", "com.godinsec.godinsec_private_space",
     * "com.svm.proteinbox" and "com.bly.dkplat" in common with MULTI_OPEN_PACKAGES.
     */
    public static String[] DUAL_SPACE_PACKAGES = {
    		"com.lbe.parallel", 
    		"com.bly.dkplat", 
    		"com.godinsec.godinsec_private_space", 
    		"com.qihoo.magic", 
    		"com.qihoo.magicmutiple",
    		"com.rinzz.avatar", 
    		"com.svm.proteinbox", 
    		"com.felix.wxmultopen",
    		"com.vmos.app", 
    		"com.cxab.magicbox", 
    		"com.sheep2.dkfs", 
    		"com.deniu.multi",
    		"com.qihoo.magic.xposed", 
    		"com.tyzhzxl.duokai", 
    		"com.geetol_fenshen",
    		"com.sheep2.xyfs", 
    		"com.qqkj66.virtualapp", 
    		"com.jtjsb.yingyongfenshen",
    		"com.excean.masteraid", 
    		"com.ziyi18.virtualapp_9", 
    		"com.excean.maid",
    		"com.doubleopen.wxfssk", 
    		"com.tools.vaclone", 
    		"com.excean.multiaid",
    		"com.excean.dualaid", 
    		"com.qihoo360.mobilesafe", 
    		"bin.mt.plus.canary",
    		"bin.mt.plus", "bin.mt.plus.Main"
    };
    

    /**
     * This field is also not final, so it can be reassigned. Its entries match PUBG_MOBILE_PKG,
     * TAOBAO_PKG and WEIBO_PKG.
     */
    public static String[] TAOBAO_WEIBO_PUBG_PACKAGES = {
            "com.tencent.tmgp.pubgmhd",
            "com.taobao.taobao",
            "com.sina.weibo"
    };
    
    
    public static final String WECHAT_PKG = "com.tencent.mm";
    public static final String PUBG_MOBILE_PKG = "com.tencent.tmgp.pubgmhd";
    public static final String DOUYIN_PKG = "com.ss.android.ugc.aweme";
    public static final String QQ_PKG = "com.tencent.mobileqq";
    
    public static final String DINGTALK_PKG = "com.alibaba.android.rimet";
    public static final String QQ_LITE_PKG = "com.tencent.qqlite";
    public static final String LIANXIN_PKG = "cn.quarkblockchain.lianxin";
    public static final String SAY_QUYUNDONG_PKG = "com.quyundong.say";
    public static final String SAY_NINESIXSHOP_PKG = "com.ninesixshop.say";
    public static final String ZAR_PKG = "com.y100824710.zar";

    public static final String QIHOO_MAGIC_PKG = "com.qihoo.magic";
    public static final String WXSKZS_PKG = "com.doubleopen.wxskzs";
    
    public static final String FREE_FIRE_PKG = "com.dts.freefireth";
    
    public static final String WHATSAPP_PKG = "com.whatsapp";
    public static final String FACEBOOK_PKG = "com.facebook.katana";
    public static final String TAOBAO_PKG = "com.taobao.taobao";
    
    public static final String HUAWEI_SYSTEMMANAGER_PKG = "com.huawei.systemmanager";
    
    
    public static final String GIFMAKER_PKG = "com.smile.gifmaker";
    public static final String KARAOKE_PKG = "com.tencent.karaoke";
    public static final String UNIONPAY_PKG = "com.unionpay";
    
    public static final String NEBULA_PKG = "com.kuaishou.nebula";
    public static final String GZCARMI_PKG = "com.gzcarmi";
    
    

    /**
     * This holds the same value as QQ_PKG, so comparing against either constant gives the same
     * result.
     */
    public static final String QQ_CLIENT_PKG = "com.tencent.mobileqq";
    public static final String WEIBO_PKG = "com.sina.weibo";
    public static final String BILIBILI_PKG = "tv.danmaku.bili";
    public static final String CTRIP_PKG = "ctrip.android.view";
    
    /**
     * This comes from Arrays.asList, so the list has a fixed size. add and remove throw
     * UnsupportedOperationException, but set still writes through to the backing array. The field
     * is not final, so it can also be reassigned. Entries mix constants with literals that repeat
     * their values: "com.kuaishou.nebula" equals NEBULA_PKG, "com.smile.gifmaker" equals
     * GIFMAKER_PKG, and "ctrip.android.view" equals CTRIP_PKG. A rename must update both forms.
     */
    public static List<String> POPULAR_APPS_PACKAGES = Arrays.asList(
    		FTALK_PKG,
            "com.taobao.idlefish",
            UNIONPAY_PKG,
            "com.immomo.momo",
            
            "com.kuaishou.nebula",

            "com.picsart.studio",
            "com.facebook.katana",
            "com.google.android.googlequicksearchbox",
            "ru.zdevs.zarchiver",
            
            "com.ss.android.article.news",
            "com.facebook.orca",
            "com.lazada.android",
            "com.bandainamcogames.dbzdokkanww",
            "com.nhn.android.search",

            "com.yitantech.gaigai",
            PUBG_MOBILE_PKG,
            "com.jingdong.app.mall",
            "org.telegram.messenger",
            "com.whatsapp",

            "com.viber.voip",
            "com.mobile.legends",
            "jp.naver.line.android",
            "com.supercell.clashofclans",
            "com.qiyi.video",

            WEIBO_PKG,
            BILIBILI_PKG,
            "com.smile.gifmaker",
            "ctrip.android.view",
            QIANNIU_PKG,

            TAOBAO_PKG,
            DOUYIN_PKG,
            WECHAT_PKG,
            QQ_PKG
    );

    /**
     * This list is not final and has a fixed size. Its two entries are WHATSAPP_PKG and
     * FACEBOOK_PKG.
     */
    public static List<String> MESSENGER_PACKAGES = Arrays.asList(
            WHATSAPP_PKG,
            FACEBOOK_PKG
    );
    /**
     * "com.jingdong.app.mall" appears here and in POPULAR_APPS_PACKAGES, and FTALK_PKG appears in
     * both as well. Membership tests on either collection can match the same package.
     */
    public static final String[] OTHER_APPS_PACKAGES = {
    		"com.jingdong.app.mall",
    		"com.tencent.tmgp.wksg",
    		FTALK_PKG,
    		"com.buli",
    		"com.yijiupi.shopmall",
    		"uni.UNI63344FD",
    		"com.zxwysh",
    		"com.imaginer.yunji",
    		"com.whwy.equchong",
    		"me.ele",
    		PINDUODUO_PKG,
    		"com.x7game",
    		"com.blsm.toolbox",
    		"com.quyum.store",
    		CRYCX_MESSENGER_PKG,
    		"com.dcloud.BGNHQPDOXDG",
    		"com.dcloud.EBRIOJYGVS",
    		"com.chinatelecom.bestpayclient",
    		"com.duomi.jlbb.nearme.gamecenter"
    		
    };

    // 多开软件包名
    public static final List<String> MULTI_OPEN_PACKAGES = Arrays.asList(
            "com.qihoo.magic",
            "com.doubleopen.wxskzs",
            
            "com.lbe.parallel",
            
            "com.godinsec.godinsec_private_space",
            
            "com.svm.proteinbox",
            "com.svm.proteinbox_multi",
            
            "c.l.a",
            "com.xunrui.duokai_box",
            "com.bly.dkplat",
            "com.kuihua.wxsk"
    );

    /**
     * This list is written partly as literals and partly as constants. "com.netease.sky" equals
     * SKY_PKG, so changing SKY_PKG alone does not update this entry.
     */
    public static final List<String> NETEASE_SKY_PACKAGES = Arrays.asList(
            "com.netease.sky",
            "com.netease.sky.bilibili",
            SKY_VIVO_PKG,
            "com.netease.sky.huawei",

            SKY_NEARME_GAMECENTER_PKG,
            SKY_MI_PKG,
            EYOU_EYGY_PKG,
            "com.netease.sky.aligames",

            "com.tgc.sky.android",
            TGC_SKY_TEST_GOLD_PKG
    );

    public static final List<String> SAY_MILEVIDEO_PACKAGES = Arrays.asList(
            SAY_QUYUNDONG_PKG,
            MILEVIDEO_PKG,
            SAY_NINESIXSHOP_PKG
    );

    public static final List<String> PUBG_TAOBAO_PINDUODUO_PACKAGES = Arrays.asList(
            PUBG_MOBILE_PKG,
            TAOBAO_PKG,
            PINDUODUO_PKG
    );

    /**
     * This list is fixed-size. Its values are UNIONPAY_PKG and PLAY_STORE_PKG, the latter also
     * being the first entry of PLAY_STORE_PACKAGES.
     */
    public static final List<String> UNIONPAY_PLAY_STORE_PACKAGES = Arrays.asList(
            UNIONPAY_PKG,
            PLAY_STORE_PKG
    );
}
