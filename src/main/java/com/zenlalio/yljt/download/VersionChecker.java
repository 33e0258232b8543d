/*
 * Builds a version-check URL from app and device details, fetches it with NetUtils.httpGet, parses
 * the reply with UpdateInfoParser and sends the result to a Handler as a Bundle. A single instance
 * holds the application context. Its helpers read package meta-data, the signature, the uid and
 * device ids to feed buildQueryParams, and both buildCheckUrl forms append that after their own
 * first parameter. checkUpdate blocks on the network, so it must run off the main thread; the
 * Handler then delivers the message on its own looper.
 */
package com.zenlalio.yljt.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenlalio.yljt.GameUtilExt;
import com.zenlalio.yljt.addgame.ApkInfo;
import com.zenlalio.yljt.addgame.AppConfig;
import com.zenlalio.yljt.addgame.UserInfoUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class VersionChecker {

    public static int VERSION_FLAG = 1;
    /**
     * Static, so every caller shares the uid read by getUid, and once it is non-null it is kept
     * for the life of the process.
     */
    private static String cachedUid;

    private static final String TAG = "ApkVersionInfo";

    /**
     * Chosen once when the class loads: a set AppConfig.server is used over plain http, otherwise
     * a fixed https endpoint. Later changes to AppConfig.server do not change it.
     */
    public static String CHECK_VERSION_URL = AppConfig.server != null
            ? "http://" + AppConfig.server + "/chkversion.php" : "https://api.vendor.example/chkversion.php";

    private static VersionChecker instance;
    private Context context;
    private int cachedVersionCode = -1;

    /**
     * Keeps the application context so the singleton does not hold an Activity alive.
     */
    private VersionChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is kept; later calls return the same instance and ignore their
     * context.
     */
    public static VersionChecker getInstance(Context context) {
        if (instance == null) {
            instance = new VersionChecker(context);
        }
        return instance;
    }

    private String packageName;
    private String channelId;
    private String imei;


    /**
     * Returns this app's versionCode, or -1 if the package lookup fails.
     */
    public int getVersionCode(){

        int versionCode = -1;
        try{
            PackageManager manager = context.getPackageManager();
            PackageInfo info =manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Returns null if the lookup fails; getMainChannelId and getSubChannelId dereference the
     * result directly.
     */
    public ApplicationInfo getAppInfo() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * Bundle.getInt gives 0 when MainChId is absent; when the app has no meta-data at all,
     * metaData is null and this throws.
     */
    public int getMainChannelId(){
        return getAppInfo().metaData.getInt("MainChId");
    }

    public int getSubChannelId(){
        return getAppInfo().metaData.getInt("SubChId");
    }

    /**
     * Scans every installed package for this one and returns its first signature as hex
     * characters; returns null if none matches or anything throws.
     */
    public String getSignature() {

        try {
            List<PackageInfo>  appList;
            appList = context.getPackageManager()
                    .getInstalledPackages(PackageManager.GET_SIGNATURES);

            for (PackageInfo packageInfo : appList) {
                String name = packageInfo.packageName;
                if(name.equals(context.getPackageName())){
                    String signature = packageInfo.signatures[0].toCharsString();

                    return  signature;
                }
            }
        } catch (Exception e) {}
        return null;
    }


    /**
     * Formats digest bytes as lowercase hex. Adding 0x100 forces three hex digits, so substring(1)
     * keeps a leading zero: byte 0x0a gives 266, then "10a", then "0a".
     */
    public String getMd5() {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bs = digest.digest();
            StringBuffer buffer = new StringBuffer();
            int len = bs.length;
            for (int i = 0; i < len; i++) {
                buffer.append(Integer.toString((bs[i] & 0xff) + 0x100, 16)
                        .substring(1));
            }
            result = buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * While the cache is null, each call re-reads "uid" from the "userInfo" preferences; a null
     * context, a read error or a missing key leaves null.
     */
    public String getUid(){
        if(cachedUid != null){
            return cachedUid;
        }
        if(context == null ){
            return cachedUid;
        }
        try {
            cachedUid = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getString("uid", null);
        }catch (Exception e){}
        if(cachedUid != null){
            return cachedUid;
        }
        return cachedUid;
    }


    /**
     * Starts the query with placeholder=1 so buildQueryParams, whose pairs all begin with "&", can
     * follow directly.
     */
    public String buildCheckUrl(){
        return CHECK_VERSION_URL + "?placeholder=" + "1" + buildQueryParams();
    }


    public String buildCheckUrl(int placeHolder){
        return CHECK_VERSION_URL + "?ent=" + placeHolder + "&needInfo=1" + buildQueryParams();
    }
    /**
     * Values are appended raw, except model, which goes through urlEncode; null values appear as
     * "null". GameUtilExt is given the context before getIMEI and getModel use it. Exceptions from
     * the channel-id getters propagate to the caller.
     */
    private String buildQueryParams(){
        GameUtilExt mo_Queue = GameUtilExt.getIntance();
        mo_Queue.setContext(context);

        StringBuilder b = new StringBuilder();
        b.append("&issl=");
        b.append("1");

        b.append("&chid=");
        b.append(getMainChannelId());
        b.append("&subchid=");
        b.append(getSubChannelId());


        b.append("&pkg=");
        b.append(getPackageName());

        b.append("&sn=");
        b.append(getSignature());

        b.append("&imei=");
        String deviceId = mo_Queue.getIMEI(context);
        b.append(deviceId);

        b.append("&aid=");
        String mAndroidId =UserInfoUtil.getAndroidId(context);
        b.append(mAndroidId);



        b.append("&uid=");
        b.append(getUid());

        b.append("&api=");
        b.append(Build.VERSION.SDK_INT);
        b.append("&release=");
        b.append(Build.VERSION.RELEASE);

        b.append("&model=");
        String model = urlEncode(mo_Queue.getModel());
        b.append(model);

        b.append("&vc=");
        b.append(ApkInfo.getPackageVersionCode(context, context.getPackageName()));

        return b.toString();
    }

    /**
     * 请求升级信息（buildCheckUrl），解析后以 what 消息交给 handler；
     * 包的 md5 记入 DownloadPrefs "MD5"，供已下载文件的校验。网络或解析失败时不发消息。
     */
    public void checkUpdate(Handler handler, int what) {
        UpdateInfo info = null;
        try {
            // Uses the no-argument buildCheckUrl with 10-second read and connect timeouts; a null
            // reply stands for any failure and ends the method without a message.
            String xml = NetUtils.httpGet(buildCheckUrl(), 10000, 10000);
            if (xml != null) {
                info = UpdateInfoParser.getInstance().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null) {
            return;
        }
        if (info.getMd5() != null) {
            DownloadPrefs.getInstance(context).putString2("MD5", info.getMd5());
        }
        Bundle bundle = new Bundle();
        bundle.putString("serverVersionCode", info.getVc());
        bundle.putString("showDialog", info.getShowDialog());
        try {
            // A null or non-numeric sz falls back to 0; "12.5" gives 12.5f.
            bundle.putFloat("size", Float.parseFloat(info.getSz()));
        } catch (Exception e) {
            bundle.putFloat("size", 0);
        }
        bundle.putString("url", info.getUrl());
        bundle.putString("content", info.getContent());
        bundle.putString("verName", info.getVn());
        // obtainMessage ties the message to handler, so sendMessage delivers it on that handler's
        // thread.
        Message message = handler.obtainMessage(what);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * True only when local is strictly greater than server: isGreater(3, 5) is true, while
     * isGreater(5, 5) and isGreater(5, 3) are false.
     */
    public Boolean isGreater(int server, int local){
        if(local > server){
            return true;
        }else{
            return false;
        }
    }
    public static String urlEncode(String str) {
        return urlEncode(str, "");
    }

    /**
     * A null str becomes defaultStr, or the text "null" when defaultStr is also null, through null
     * + "". The value is then form-encoded as UTF-8 and every "+" becomes "%20". A literal "+" in
     * the input was already encoded as %2B, so only spaces change: "Pixel 7" gives "Pixel%207".
     * Returns "" if UTF-8 were unsupported.
     */
    public static String urlEncode(String str, String defaultStr) {
        String result = str;
        if (result == null) { // 如果没有数据就设置为默认数据
            result = (defaultStr == null) ? result + "" : defaultStr;
        }

        try {
            result = URLEncoder.encode(result, "UTF-8");
            result = result.replaceAll("\\+", "%20"); // 空格替换
        } catch (UnsupportedEncodingException e) {
            result = "";
            e.printStackTrace();
        }

        return result;
    }


}
