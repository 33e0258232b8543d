package com.galtenor.kxqp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenlalio.game.App;
import com.zenlalio.yljt.GameUtilExt;
import com.zenlalio.yljt.addgame.AppConfig;
import com.zenlalio.yljt.addgame.UserInfoUtil;
import com.zenlalio.yljt.download.StatisticsSdkHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Build and channel information of this package, the ids the statistics report, and the start of
 * the statistics in the main process.
 */
public class GameUtilBuild {

    private static final int PRODUCT_ID = 5000;
    private static GameUtilBuild instance;

    public static GameUtilBuild getIntance() {
        if (instance == null) {
            instance = new GameUtilBuild();
        }
        return instance;
    }

    /**
     * Starts the statistics once consent is given; only the main process reports.
     */
    public void initStatitics(Context context, String processName) {
        if (!TextUtils.isEmpty(processName) && !processName.equals(context.getPackageName())) {
            return;
        }
        StatisticsSdkHelper.getInstance(context.getApplicationContext()).initStatistics(
                AppConfig.statisHost, AppConfig.statisHost, AppConfig.multiAdCtrlUrl, PRODUCT_ID);
    }

    public String getCurProcessName() {
        return UserInfoUtil.getProcessName(App.context);
    }

    /**
     * A random id made on first use and kept in this app's preferences.
     */
    public String getUqID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("game_util_build", Context.MODE_PRIVATE);
        String uqid = sp.getString("uqid", "");
        if (TextUtils.isEmpty(uqid)) {
            uqid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("uqid", uqid).apply();
        }
        return uqid;
    }

    public String getClientID(Context context) {
        return UserInfoUtil.getAndroidId(context);
    }

    public static String getAppRootDir(Context context) {
        return GameUtilExt.getAppRootDir(context);
    }

    /**
     * Version and channel values from the manifest: versionName and the meta-data MainChId,
     * SubChId, OTAVersion, CompVersion, MainVersion; absent numbers are "0".
     */
    public static Map<String, String> getAllInfos(Context context) {
        Map<String, String> infos = new HashMap<>();
        String versionName = "";
        Bundle meta = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            meta = ai.metaData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (meta == null) {
            meta = new Bundle();
        }
        String mainCh = String.valueOf(meta.getInt("MainChId", 0));
        String subCh = String.valueOf(meta.getInt("SubChId", 0));
        String compVer = String.valueOf(meta.getInt("CompVersion", 0));
        String mainVer = String.valueOf(meta.getInt("MainVersion", 0));
        infos.put("vername", versionName == null ? "" : versionName);
        infos.put("mainch", mainCh);
        infos.put("subch", subCh);
        infos.put("apkmainch", mainCh);
        infos.put("apksubch", subCh);
        infos.put("otaver", String.valueOf(meta.getInt("OTAVersion", 0)));
        infos.put("defaultpay", "com.torsarix.nui.pay.GaltenorPayPlatform");
        infos.put("compver", compVer);
        infos.put("currcompver", compVer);
        infos.put("platform", "19");
        infos.put("currmainver", mainVer);
        infos.put("mainver", mainVer);
        return infos;
    }
}
