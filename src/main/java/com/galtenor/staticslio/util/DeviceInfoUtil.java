package com.galtenor.staticslio.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenlalio.yljt.addgame.DeviceInfo;
import com.zenlalio.yljt.addgame.UserInfoUtil;
import com.zenlalio.yljt.download.PayRequestUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfoUtil {

    /**
     * Codes returned by getNetworkType2.
     */
    public static final int NET_NONE = 0;
    public static final int NET_ERROR = -1;
    public static final int NET_2G = 1;
    public static final int NET_3G = 2;
    public static final int NET_4G = 3;
    public static final int NET_WIFI = 4;
    /**
     * Values cached in rootStatus. STATE_UNKNOWN means not yet checked.
     */
    private static final int STATE_UNKNOWN = -1;
    private static final int STATE_NO = 0;
    private static final int STATE_YES = 1;
    private static int rootStatus = STATE_UNKNOWN;
    /**
     * Cache for isLargeScreen, filled on the first call.
     */
    private static boolean screenChecked;
    private static boolean screenLarge;

    /**
     * 获取sim卡运营商代码（MCC+MNC）
     */
    public static String getSimOperator2(Context paramContext) {
        String operator = "";
        try {
            TelephonyManager tm = (TelephonyManager) paramContext.getSystemService(Context.TELEPHONY_SERVICE);
            operator = tm.getSimOperator();
        } catch (Exception e) {
        }
        return operator;
    }

    /**
     * 获取sim卡国家代码
     */
    public static String getSimCountry(Context paramContext) {
        String country = "";

        // 注意：可能包含多个以逗号分隔的值
        try {
            TelephonyManager tm = (TelephonyManager) paramContext.getSystemService(Context.TELEPHONY_SERVICE);
            country = tm.getSimCountryIso();
        } catch (Exception e) {
        }

        // Null or blank SIM country falls back to the default locale country.
        if (country == null || country.trim().equals("")) {
            return getCountryCode(paramContext);
        }

        // With several comma-separated codes, the first non-blank of the first two wins. If both
        // are blank, the locale is used.
        if (country.contains(",")) {
            String codes[] = country.split(",");
            if (codes != null && codes.length > 1) {
                if (codes[0] != null && !codes[0].trim().equals("")) {
                    return codes[0];
                } else if (codes[1] != null && !codes[1].trim().equals("")) {
                    return codes[1];
                } else {
                    return getCountryCode(paramContext);
                }
            }
        }

        return country;
    }

    private static boolean computeLargeScreen() {
        // 密度小于1.5且分辨率大于800x480时视为大屏
        if (!(DisplayInfo.density >= 1.5) && !(DisplayInfo.density <= 0.0f)) {
            if (DisplayInfo.screenWidth < DisplayInfo.screenHeight) {
                if (DisplayInfo.screenWidth > 480 && DisplayInfo.screenHeight > 800) {
                    return true;
                }
            } else {
                if (DisplayInfo.screenWidth > 800 && DisplayInfo.screenHeight > 480) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Computed once per process. The context is not used, and later changes to DisplayInfo are not
     * seen.
     */
    public static boolean isLargeScreen(Context paramContext) {
        if (screenChecked) {
            return screenLarge;
        } else {
            screenChecked = true;
            screenLarge = computeLargeScreen();
            return screenLarge;
        }
    }

    public static int getNetworkType2(Context paramContext) {
        String typeName;
        // NET_ERROR is returned for a null context, no connection, an exception, or an active type
        // other than WIFI or MOBILE. NET_NONE and NET_4G are never returned here.
        int networkType = NET_ERROR;
        if (paramContext != null) {
            try {
                ConnectivityManager connManager = (ConnectivityManager) paramContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connManager != null) {
                    NetworkInfo activeNet = connManager.getActiveNetworkInfo();
                    if (activeNet != null && activeNet.isConnected()) {
                        typeName = activeNet.getTypeName();
                        if (typeName.equalsIgnoreCase("WIFI")) {
                            networkType = NET_WIFI;
                        } else if (typeName.equalsIgnoreCase("MOBILE")) {
                            // Any fast type, LTE included, reports NET_3G.
                            if (isFastMobileNetwork(paramContext)) {
                                networkType = NET_3G;
                            } else {
                                networkType = NET_2G;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return networkType;
    }

    /**
     * 当前移动网络类型是否为3G及以上
     */
    private static boolean isFastMobileNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return false;
        }
    }

    public static long getDataAvailableSize() {
        long size;
        long availSize;
        long blockSize;
        // StatFs errors are not caught in these size methods and reach the caller.
        File dir = Environment.getDataDirectory();
        StatFs status = new StatFs(dir.getPath());
        blockSize = status.getBlockSize();
        // blockSize is a long, so the product is computed in 64 bits and sizes above 2 GB do not
        // overflow.
        availSize = blockSize * status.getAvailableBlocks();
        size = availSize;
        return size;
    }

    public static long getDataTotalSize() {
        long size;
        long totalSize;
        long blockSize;
        File dir = Environment.getDataDirectory();
        StatFs status = new StatFs(dir.getPath());
        blockSize = status.getBlockSize();
        totalSize = blockSize * status.getBlockCount();

        size = totalSize;
        return size;
    }

    public static long getExternalAvailableSize() {
        long size;
        long availSize;
        long blockSize;
        File dir = Environment.getExternalStorageDirectory();
        StatFs status = new StatFs(dir.getPath());
        blockSize = status.getBlockSize();
        availSize = blockSize * status.getAvailableBlocks();

        size = availSize;
        return size;
    }

    public static long getExternalTotalSize() {
        long size;
        long totalSize;
        long blockSize;
        File dir = Environment.getExternalStorageDirectory();
        StatFs status = new StatFs(dir.getPath());
        blockSize = status.getBlockSize();
        totalSize = blockSize * status.getBlockCount();
        size = totalSize;
        return size;
    }

    public static boolean isExternalStorageMounted() {
        boolean isMounted;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            isMounted = true;
        } else {
            isMounted = false;
        }
        return isMounted;
    }

    /**
     * 获取当前语言
     */
    public static String getLanguage(Context context) {
        String language = null;
        // This uses the resources' configuration locale, which can differ from Locale.getDefault
        // used by getCountryCode.
        language = context.getResources().getConfiguration().locale.getLanguage();
        return language;
    }

    /**
     * 获取国家的编码
     */
    public static String getCountryCode(Context mContext) {
        return Locale.getDefault().getCountry().toLowerCase();
    }

    /**
     * 判断该package是否是top Activity
     * 检测当前程序是否在前端显示
     *
     * @param context 当前activity对象
     * @param act     要检测的包名
     * @return 1表示在前端显示，0表示不在，-1表示出错
     */
    public static int isTopActivity(final Context context, String act) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is fetched. From API 21 this list holds only the caller's own
            // tasks.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

            if (taskInfo.size() > 0 && act.equals(taskInfo.get(0).topActivity.getPackageName())) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            return -1;
        }

    }

    /*************************************************
     *
     * Device Info
     *
     *************************************************/

    /**
     * 获取设备ID
     */
    public static String getDeviceUid(Context context) {
        return DeviceInfo.getMainApkImei(context);
    }

    /**
     * 获取用户id
     */
    public static String getUid(Context context) {
        String userId = "";

        // MODE_MULTI_PROCESS exists from API 11 and makes the file be reread, so writes from other
        // processes are seen.
        SharedPreferences userInfoSp = context.getSharedPreferences(
                "userInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        userId = userInfoSp.getString("uid", "");

        return userId;
    }

    /**
     * 获取客户端id,如果本地文件已生成则取该文件的值，否则用设备标识加系统时间生成一个值
     */
    public static String getSdCardIdentify(Context context) {
        String cardIdentify = "";
        SharedPreferences userInfoSp = context.getSharedPreferences(
                "userInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String identify = userInfoSp.getString("sdCardIdentify", null);
        //如果sp中有，需要判断本地卡文件是否存在（升级遗留数据）
        try {
            String filePath = getIdentifyFilePath(context);
            File file = new File(filePath);
            // A value in SharedPreferences wins over the file. The file is written only when it is
            // missing, never compared or overwritten.
            if (identify != null) {
                if (!file.exists()) {
                    //本地没有存储到卡文件，现在进行保存（sp中的值是加密值）
                    saveSdCardIdentify(context, identify.trim());
                }
                cardIdentify = PayRequestUtil.xorDecode(identify.trim(), "utf-8");
            } else if (!file.exists()) {
                //如果没有本地文件，创建新的identify，并加密保存到本地文件
                cardIdentify = getCachePath(context) + System.currentTimeMillis();
                // The encoded value is kept in SharedPreferences as well as the file, so later
                // calls return the same id even if the file cannot be written.
                String encoded = PayRequestUtil.xorEncode(cardIdentify.trim());
                userInfoSp.edit().putString("sdCardIdentify", encoded).commit();
                saveSdCardIdentify(context, encoded);
            } else {
                //本地文件存在，读取，并找回原值（加密值）
                StringBuilder stringBuilder = new StringBuilder();
                // Lines are joined with no separator, so a stored value split across lines is read
                // back as one string.
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String aLine;
                while ((aLine = reader.readLine()) != null) {
                    stringBuilder.append(aLine);
                }
                reader.close();
                //这个时候finalIdentify是加密值
                String finalIdentify = stringBuilder.toString();
                if (!TextUtils.isEmpty(finalIdentify)) {
                    //更新sp中的值
                    userInfoSp.edit().putString("sdCardIdentify", finalIdentify.trim()).commit();
                    //获得原值
                    cardIdentify = PayRequestUtil.xorDecode(finalIdentify.trim(), "utf-8");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cardIdentify;
    }

    /**
     * 保存客户端id到本地文件中
     */
    public static void saveSdCardIdentify(Context context, String identify) {
        // Empty or null ids are never written. Write errors are printed and not rethrown.
        if (TextUtils.isEmpty(identify)) {
            return;
        }

        String filePath = getIdentifyFilePath(context);

        File file = new File(filePath);
        try {
            // Parent directories are created only for a new file. An existing file is deleted and
            // recreated so its whole content is replaced.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            } else {
                file.delete();
            }
            file.createNewFile();
            OutputStreamWriter oStreamWriter = new OutputStreamWriter(new FileOutputStream(
                    file), "UTF-8");
            BufferedWriter writer = new BufferedWriter(oStreamWriter);
            writer.write(identify.toString());
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The path depends on the mount state at call time. With external storage unmounted, the file
     * under the app data directory is used instead, so getSdCardIdentify may see a different file
     * or none.
     */
    public static String getIdentifyFilePath(Context context) {
        String path = "";
        String pName = context.getPackageName();
        if ((Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED))) {
            File sdDir = Environment.getExternalStorageDirectory();
            path = sdDir.toString() + "/.android/.systems/" + ".idcard";
        } else {
            path = "/data/data/" + pName + "/" + ".idcard";
        }
        return path;
    }

    /*************************************************
     *
     * Device Id
     *
     *************************************************/

    /**
     * 获取双卡IMEI，涉及隐私数据
     */
    public static List<String> getDeviceIds(Context context) {
        // Falls back to 2 slots when the count cannot be read.
        int count = getPhoneCount(context);
        List<String> deviceIds = new ArrayList<String>();
        if (DeviceInfo.skipImeiLookup) {//跳过所有的api，返回我们自己的imei码
            deviceIds.add(DeviceInfo.getMainApkImei(context));
            return deviceIds;
        }

        // 不管如何，先把mainapk的id加进去
        String mainImei = getDeviceUid(context);
        if (!TextUtils.isEmpty(mainImei)) {
            deviceIds.add(mainImei);
        }

        // From API 21 the per-slot getDeviceId(int) is tried. The loop stops at the first slot
        // that throws and keeps the ids found so far.
        if (Build.VERSION.SDK_INT > 20) {
            for (int i = 0; i < count; i++) {
                try {
                    String deviceId = invokeTelephonyMethod(context, "getDeviceId", i);
                    addUniqueDeviceId(deviceId, deviceIds);
                } catch (Exception e) {
                    break;
                }

            }
        } else {
            try {
                // 通过反射来获取设备id
                String imsi = invokeTelephonyMethod(context, "getDeviceIdGemini", 0);
                addUniqueDeviceId(imsi, deviceIds);
                String imsi2 = invokeTelephonyMethod(context, "getDeviceIdGemini", 1);
                addUniqueDeviceId(imsi2, deviceIds);
            } catch (Exception e) {
                // Gemini方法不可用时逐个卡槽获取
                for (int i = 0; i < count; i++) {
                    try {
                        String deviceId = invokeTelephonyMethod(context, "getDeviceId", i);
                        addUniqueDeviceId(deviceId, deviceIds);
                    } catch (Exception e1) {
                        break;
                    }

                }
            }
        }

        return deviceIds;
    }

    /**
     * 获取手机卡的数目
     */
    private static int getPhoneCount(Context context) {
        // Reflection failure leaves 2. Larger counts are capped at 3, and 0 means no slot is
        // queried.
        int count = 2;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> clazz = Class.forName(tm.getClass().getName());
            Method method = clazz.getMethod("getPhoneCount");
            String result = method.invoke(tm).toString();
            count = Integer.parseInt(result);
            if (count > 3) {
                count = 3;
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Null or empty ids are skipped. Duplicates are found by trimmed comparison, but the id is
     * stored as given. The same list is returned.
     */
    private static List<String> addUniqueDeviceId(String deviceId, List<String> deviceIds) {
        if (TextUtils.isEmpty(deviceId)) {
            return deviceIds;
        }
        boolean hasSimular = false;
        for (String tmp : deviceIds) {
            if (deviceId.trim().equals(tmp.trim())) {
                hasSimular = true;
                break;
            }
        }
        if (hasSimular) {
            return deviceIds;
        } else {
            deviceIds.add(deviceId);
            return deviceIds;
        }
    }

    /**
     * Only a public method with a single int parameter on the runtime class is found. Lookup or
     * call failures are thrown to the caller, and a null return gives null.
     */
    private static String invokeTelephonyMethod(Context context, String predictedMethodName, int slotID) throws Exception {

        String result = null;

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        Class<?> telephonyClass = Class.forName(telephony.getClass().getName());

        Class<?>[] parameter = new Class[1];
        parameter[0] = int.class;
        Method getSimID = telephonyClass.getMethod(predictedMethodName, parameter);

        Object obs = getSimID.invoke(telephony, slotID);
        if (obs != null) {
            result = obs.toString();
        }

        return result;
    }

    public static String getCachePath(Context mContext) {
        // Null when the context is null.
        String imei = mContext != null ? DeviceInfo.getImeiAuto(mContext) : null;
        return imei;
    }

    /**
     * <pre>
     * 用来检测手机是否已经是root。root代表最高权限。
     * 可用来判断是不是已经ROOT
     * </pre>
     */
    public static int checkRootStatus() {

        // The result is cached for the life of the process, so a su binary added or removed later
        // is not seen. Callers only ever get STATE_YES or STATE_NO.
        if (rootStatus == STATE_YES) {
            return STATE_YES;
        }
        if (rootStatus == STATE_NO) {
            return STATE_NO;
        }

        String binPathList[] = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/",
                "/vendor/bin/"};
        try {
            for (String path : binPathList) {
                File file = new File(path + "su");
                if (file.exists()) {
                    rootStatus = STATE_YES;
                    return rootStatus;
                }
            }
        } catch (Exception ex) {
        }
        rootStatus = STATE_NO;
        return rootStatus;
    }

    /**
     * @Des 是否在大陆
     */
    public static boolean isInChina(Context context) {
        if (context != null) {
            TelephonyManager instance = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            boolean noSimCard = instance.getSimState() != TelephonyManager.SIM_STATE_READY;
            String networkCode = instance.getSimOperator();
            // A ready SIM with an operator code decides alone: codes starting with "460" count as
            // mainland. Otherwise the default locale country must contain "CN". A null context
            // gives false.
            if ((!noSimCard && !TextUtils.isEmpty(networkCode))) {
                return networkCode.startsWith("460");
            } else {
                String sys = Locale.getDefault().getCountry();
                if (sys != null) {
                    if (sys.contains("CN")) {
                        return true;
                    }
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * @return 0:总大小 1:可用大小
     */
    public static long[] getExternalStorageSizes() {
        // Both entries stay 0 when storage is unmounted or StatFs fails.
        long sizes[] = new long[2];
        try {
            if ("mounted".equals(Environment.getExternalStorageState())) {
                File file = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(file.getPath());
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                long availCount = sf.getAvailableBlocks();
                // 获取sd卡总大小
                long totalSize = blockSize * blockCount;
                // 获取sd卡可用大小
                long availSize = blockSize * availCount;
                sizes[0] = totalSize;
                sizes[1] = availSize;
            }
        } catch (Exception e) {
            sizes[0] = 0;
            sizes[1] = 0;
        }

        return sizes;
    }

    /**
     * 获得data分区大小【总大小，可用大小】
     */
    public static String getDataStorageInfo() {
        long blockCount = 0;
        long blockSize = 0;
        long availCount = 0;
        try {
            String path = Environment.getDataDirectory().getPath();
            StatFs sf = new StatFs(path);
            blockSize = sf.getBlockSize();
            blockCount = sf.getBlockCount();
            availCount = sf.getAvailableBlocks();
        } catch (Exception e) {

        }
        // If StatFs fails, all counts stay 0 and the result is "0,0". The format is total then
        // available, for example "4GB,1GB".
        long availasize = blockSize * availCount;
        long usedSize = blockSize * (blockCount - availCount);
        long totalSize = blockSize * blockCount;
        String[] availaSizes = DeviceInfoUtil.formatSize(availasize);
        String[] totalSizes = DeviceInfoUtil.formatSize(totalSize);
        String[] usedSizes = DeviceInfoUtil.formatSize(usedSize);
        return totalSizes[0] + totalSizes[1] + "," + availaSizes[0] + availaSizes[1];
    }

    /**
     * <p>把大小数字转化为字符串 [数值, 单位(KB/MB/GB，不足1KB时为空)]
     */
    public static String[] formatSize(long size) {
        String suffix = "";
        // Each step divides by 1024 and truncates. For example, 5,000,000,000 bytes gives
        // 4,882,812 KB, then 4,768 MB, then "4" "GB". Below 1024 the suffix is empty, and negative
        // sizes keep an empty suffix.
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
                if (size >= 1024) {
                    suffix = "GB";
                    size /= 1024;
                }
            }
        }
        // Grouping follows the default locale and GB is the largest unit, so 5 TB gives "5,120"
        // and "GB" in an English locale.
        DecimalFormat df = new DecimalFormat();
        df.setGroupingSize(3);

        return new String[]{df.format(size), suffix};
    }

    public static String getChannelId(Context context) {
        return UserInfoUtil.getProcessName(context);
    }

    /**
     * 获得包的信息
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageManager pckManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pckManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * 处理国家参数
     *
     * @param country 国家参数为null时，优先使用sim卡国家代码（两位字母），否则使用系统国家；不为null时使用系统国家
     * @param context 获取sim卡国家代码所需上下文context
     */
    public static String resolveCountry(String country, Context context) {
        // A non-null country argument is ignored and the locale country is used. Only a SIM ISO
        // that lowercases to exactly two letters is used, so "us,cn" or "usa" fall back to the
        // locale.
        if (country == null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String simCountry = telephonyManager.getSimCountryIso();
                if (TextUtils.isEmpty(simCountry)) {
                    simCountry = Locale.getDefault().getCountry();
                    country = simCountry.toLowerCase();
                } else {
                    simCountry = simCountry.toLowerCase();
                    Pattern p = Pattern.compile("^[a-z]{2}$");
                    Matcher m = p.matcher(simCountry);
                    if (m.matches()) {
                        country = simCountry;
                    } else {
                        simCountry = Locale.getDefault().getCountry();
                        country = simCountry.toLowerCase();
                    }
                }
            } else {
                country = Locale.getDefault().getCountry().toLowerCase();
            }
        } else {
            country = Locale.getDefault().getCountry().toLowerCase();
        }
        return country;
    }
}
