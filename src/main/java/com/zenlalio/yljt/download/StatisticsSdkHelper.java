/*
 * Lazily created singleton that configures StatisticsManager once from a stored Context.
 * initStatistics reads two device identifiers, disables logging and file saving, sets the product
 * id, timing values and upload and control URLs, calls initBasicInfo, and finally attaches the
 * identifiers as common info.
 */
package com.zenlalio.yljt.download;

import android.content.Context;

import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.staticslio.StatisticsManager;
import com.zenlalio.yljt.addgame.AppConfig;
import com.zenlalio.yljt.ara40lhg.log.LogUtil;

public class StatisticsSdkHelper {
    private Context context;
    private static final String TAG_STATIC_SDK = "StaticSdk";
    private static final int PRODUCT_ID = 5000;
    public static StatisticsSdkHelper instance;



    public StatisticsSdkHelper(Context context) {
        this.context = context;
    }

    public static StatisticsSdkHelper getInstance(Context contx) {
        // Not synchronized; the first Context passed is kept and later ones are ignored.
        if (instance == null) {
            instance = new StatisticsSdkHelper(contx);
        }
        return instance;
    }

    public void initStatistics(String basicHost, String statisHost, String multiAdControlurl,
                               int pid) {
        String uqid = GameUtilBuild.getIntance().getUqID(context);
        String cqid = GameUtilBuild.getIntance().getClientID(context);

        // Logging is switched off before the manager is created so its setup produces no log
        // output.
        LogUtil.enabled = false;
        StatisticsManager.getInstance(context);
        StatisticsManager.setProductId(PRODUCT_ID);
        StatisticsManager.enableLog(false);
        StatisticsManager.saveToFile(false);

        // Ten days in milliseconds: 1000 * 3600 * 24 * 10 = 864,000,000, which still fits in an
        // int.
        StatisticsManager.setNewUserValidTime(1000 * 3600 * 24 * 10);
        // 1000 * 30 * 6 = 180,000 ms, three minutes.
        StatisticsManager.setCheckPeriod((1000 * 30) * 6, 2);
        // These URLs come from AppConfig fields, while the method parameters go only to
        // initBasicInfo below.
        StatisticsManager.updateUploadDomainNameOfAll(AppConfig.statisHost);
        StatisticsManager.setAdvCtrlInfoUrl(AppConfig.multiAdCtrlUrl);

        StatisticsManager.setCtrlUrl(AppConfig.getCtrlUrl);

        StatisticsManager.setBasicDataUrl(AppConfig.newUserDataUrl);//基础信息上传

        StatisticsManager.initBasicInfo(basicHost, statisHost, multiAdControlurl, pid);
        StatisticsManager.getInstance(context).putExtra_common_info("uqid",uqid);
        StatisticsManager.getInstance(context).putExtra_common_info("cqid",cqid);

    }

}
