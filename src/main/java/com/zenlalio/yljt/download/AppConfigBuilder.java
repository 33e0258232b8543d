/*
 * Builds the JSON description of a package used for its clone and gathers related package data.
 * getDualaidAppConfig reads the installed package's version, ABI flag and hashed signature. It
 * raises the version to that of a previously saved inner APK when that one is newer, and returns a
 * one-element JSON array. getMultiAppList and getMultiPkgList collect clone app lists from
 * AppListManager across the main lists and every extra user, and getSha1Signature formats a
 * package's first signing certificate as a colon-separated SHA-1 fingerprint.
 */
package com.zenlalio.yljt.download;

import com.zenlalio.yljt.applist.AppListManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.torsarix.nui.yhsuper.bean.UploadAppBean;
import com.zenlalio.yljt.addgame.Arm64Utils;
import com.zenlalio.yljt.addgame.Md5Util;
import com.zenlalio.game.UserUtils;
import com.zenlalio.yljt.ChannelInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.zenlalio.yljt.ara40lhg.log.LogUtil;

public class AppConfigBuilder {

    private static final String TAG = "AppUploadUtil";

    private static final List<String> KNOWN_PACKAGES = Arrays.asList("com.tencent.mm",
            "com.ninesixshop.say",
            "com.taobao.taobao",
            "com.tencent.tmgp.pubgmhd",
            "com.ifreetalk.ftalk",
            "com.jingdong.app.mall",
            "com.yicong.ants",
            "com.kuaishou.nebula",
            "com.jd.pingou",
            "com.ss.android.ugc.aweme",
            "com.xunmeng.pinduoduo",
            "com.taobao.idlefish",
            "com.taobao.litetao",
            "com.tencent.mobileqq",
            "com.huijiemeng.nationalhotspot",
            "com.smile.gifmaker",
            "com.earn.zysx",
            "com.sina.weibo",
            "com.sankuai.meituan.meituanwaimaibusiness",
            "com.blockchainvault",
            "com.unionpay",
            "com.ss.android.ugc.aweme.lite",
            "com.tencent.wework",
            "cn.xuexi.android",
            "com.yiyou.ga",
            "com.jd.jdlite",
            "com.buli",
            "com.immomo.momo",
            "com.bogokjvideo.videoline",
            "com.microsight.kuaibu",
            "com.pggcn.pggvideo",
            "com.zhilingshenghuo.app",
            "cn.com.xinwei.zhongye",
            "com.sankuai.meituan",
            "com.tencent.ig",
            "com.pingan.lifeinsurance",
            "com.example.csc",
            "com.shengshihaotong.dcz",
            "me.ele.napos",
            "com.points.news",
            "cn.longmaster.pengpeng",
            "com.whwy.equchong",
            "com.cat.esp",
            "com.alibaba.android.rimet",
            "com.example.jyac",
            "com.gbits.atm.leiting",
            "com.tencent.karaoke",
            "jp.naver.line.android",
            "cn.soulapp.android",
            "com.xunmeng.merchant"
    );

    private static Map<String, UploadAppBean> APP_BEAN_CACHE = new Hashtable<>();


    /**
     * Returns a non-empty JSON array string. When the package is found, it holds one object with
     * pkg, abi, sign (the MD5 of the signature string) and vc. Otherwise it holds an object with
     * only a fixed fallback package name. A missing package makes getApplicationInfo throw
     * NameNotFoundException, which the generic catch takes, leaving the array empty until the
     * fallback below.
     */
    public static String getDualaidAppConfig(Context context, String pkg) {
        Log.d(TAG, "getDualaidAppConfig: ");
        JSONArray appList = new JSONArray();
        LogUtil.debug(TAG, "getDualaidAppConfig: pkg = " + pkg);
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            applicationInfo = pm.getApplicationInfo(pkg, 0);

            LogUtil.debug(TAG, "getDualaidAppConfig: applicationInfo = " + applicationInfo);
            if (applicationInfo != null) {
                int versionCode = ChannelInfo.getVersionCode(context, pkg);
                int abiFlag = Arm64Utils.checkArmType(context, pkg, null);
                String signMd5 = ChannelInfo.getAppSignature(context, pkg);
                signMd5 = Md5Util.hashString(signMd5);
                LogUtil.debug(TAG, "getDualaidAppConfig: md5Sign = " + signMd5 + ", " + pkg);


                // 通过之前保存的分身apk地址获取分身大版本号
                String dualaidApkPath = Arm64Utils.getLastInnerApkPath(context, pkg);
                if (!TextUtils.isEmpty(dualaidApkPath) && new File(dualaidApkPath).exists()) {
                    int vs = ChannelInfo.getApkVersionCodeByPath(context, dualaidApkPath);

                    // The vc sent is the larger of the installed version code and the saved inner
                    // APK's code. For example, installed 800 with inner 900 gives 900, while
                    // installed 900 with inner 800 keeps 900.
                    if (vs > versionCode) {
                        versionCode = vs;
                        Log.d(TAG, "getDualaidAppConfig: inner apk " + versionCode + ", " + ChannelInfo.getApkVersionName(context, dualaidApkPath));
                    }
                }


                JSONObject pkgJson = new JSONObject();
                pkgJson.put("pkg", pkg);
                pkgJson.put("abi", abiFlag);
                pkgJson.put("sign", signMd5);
                pkgJson.put("vc", versionCode);
                // The object is appended only here at the end, so if any step above throws,
                // nothing partial is added.
                appList.put(pkgJson);
            } else {
                JSONObject pkgJson = new JSONObject();
                pkgJson.put("pkg", "com.tencent.mm");
                appList.put(pkgJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when an exception skipped both branches, so callers still get a fallback entry.
        if (appList.length() == 0) {
            try {
                JSONObject small = new JSONObject();
                small.put("pkg", "com.tencent.mm");
                appList.put(small);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogUtil.debug(TAG, "getDualaidAppConfig: " + appList.toString());
        return appList.toString();
    }

    /**
     * Returns the package names of all clone entries in first-seen order, with duplicates across
     * lists and users removed; the list is empty when getMultiAppList finds nothing.
     */
    private static List<String> getMultiPkgList(Context context) {
        List<String> r = new ArrayList<>();

        // 获取所有分身应用的list
        List<AppInfo> multiList = getMultiAppList(context);
        Log.d("AppUploadUtil", "getMultiPkgList: " + (multiList != null ? multiList.size() : null));

        if (multiList != null && !multiList.isEmpty()) {
            for (AppInfo appInfo : multiList) {
                if (!r.contains(appInfo.getAppPackageName())) {
                    r.add(appInfo.getAppPackageName());
                }
            }
        }
        return r;
    }

    /**
     * Concatenates the type -1 and type 1 lists, then the cid -1 list for each user ID from 1
     * through getUserCount inclusive; a count of 2 adds users 1 and 2. Duplicates are kept.
     */
    public static List<AppInfo> getMultiAppList(Context context) {
        List<AppInfo> result = new ArrayList<AppInfo>();

        ArrayList<AppInfo> appListOver = AppListManager.getInstance(context).loadAppListByType(-1);
        ArrayList<AppInfo> appListSelf = AppListManager.getInstance(context).loadAppListByType(1);

        result.addAll(appListOver);
        result.addAll(appListSelf);


        int mbUserCount = UserUtils.getUserCount(context);
        int userID;
        for (userID = 1; userID <= mbUserCount; userID++) {
            List<AppInfo> appListGuest = AppListManager.getInstance(context).loadAppListByCid(-1, userID);
            result.addAll(appListGuest);
        }

        return result;
    }


    // 获取apk 签名sha1
    public static String getSha1Signature(Context mContext, String mPackageName) {
        // Returns null when the package is not installed or any certificate step fails. Only
        // signatures[0] is hashed, so with several signers the first one decides.
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(mPackageName, PackageManager.GET_SIGNATURES);
        }  catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // The signature bytes are the DER encoding of the signing certificate, which the X.509
        // factory decodes below.
        byte[] certArr = pi.signatures[0].toByteArray();

        InputStream inputStream = new ByteArrayInputStream(certArr);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }

        X509Certificate cert = null;
        try {
            cert = (X509Certificate) cf.generateCertificate(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String myStr = null;
        try {
            // If the factory or the certificate decode failed above, cert is null; the exception
            // raised here is caught below and the method returns null.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert.getEncoded());
            myStr = byte2hex(publicKey);
            return myStr;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats bytes as two uppercase hex digits joined by colons, e.g. {0x0A, 0xF3} gives "0A:F3".
     * Bytes are sign-extended to int, so a negative byte has eight hex digits and only the last
     * two are kept: -13 gives "fffffff3", trimmed to "F3".
     */
    private static String byte2hex(final byte[] b) {
        final StringBuilder hs = new StringBuilder(b.length * 2);
        for (int n = 0; n < b.length; n++) {
            String stmp;
            final int v = b[n];
            stmp = Integer.toHexString(v);
            final int p = stmp.length();
            // Values below 16 produce one digit and are zero-padded.
            if (p == 1) {
                stmp = "0" + stmp;
            }
            if (p > 2) {
                stmp = stmp.substring(p - 2, p);
            }

            hs.append(stmp.toUpperCase());
            // No separator follows the last byte.
            if (n < b.length - 1)
                hs.append(':');
        }
        return hs.toString();
    }
}
