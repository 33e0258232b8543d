/*
 * Detects whether the device reports the Harmony OS brand and whether an installed app ships .hap
 * files beside its APK. isHarmonyOs reads the brand by reflection. isHarmonyApp and getOsName
 * combine it with DeviceChecks.isUnknownDevice, and isHarmonyApp then scans the package's install
 * directory through hasHapFile. getHarmonyAppHapPath returns the first .hap file found in a given
 * directory.
 */
package com.zenlalio.yljt.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.zenlalio.yljt.ara40lhg.config.DeviceChecks;
import com.zenlalio.game.App;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;

public class HarmonyUtil {

    private static final String LOG_TAG = "HarmonyOSUtile";

    public static final String BRAND_HARMONY = "harmony";
    public static final String HAP_EXTENSION = ".hap";



    /**
     * Calls the static getOsBrand on the vendor BuildEx class through reflection and compares the
     * result with BRAND_HARMONY; a missing class or method, or a failed invocation, gives false.
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildExClass.getMethod("getOsBrand");
            ClassLoader classLoader = buildExClass.getClassLoader();
            // Goes on only when BuildEx's loader has no parent, as with Android's boot class
            // loader, so a same-named class loaded by an app's own child loader returns false.
            if (classLoader != null && classLoader.getParent() == null) {
                return HarmonyUtil.BRAND_HARMONY.equals(getOsBrand.invoke(buildExClass));
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 检测 app 安装目录下是否有 hap 文件
     */
    public static boolean hasHapFile(ApplicationInfo info) {
        // Looks only at regular files directly inside the folder holding sourceDir, not in
        // subfolders; for example, /data/app/x/base.apk beside /data/app/x/entry.hap gives true.
        if (info == null||TextUtils.isEmpty(info.sourceDir)){
            return false;
        }
        File sourceApk = new File(info.sourceDir);
        if (!sourceApk.exists()){
            return false ;
        }
        File apkDir = sourceApk.getParentFile();
        if (apkDir == null||!apkDir.exists()||!apkDir.isDirectory()){
            return false ;
        }
        File[] files = apkDir.listFiles();
        if(files == null || files.length <= 0 ){
            return false ;
        }
        for( int i = 0 ; i < files.length ; i++ ){
            if (!files[i].isDirectory()&&files[i].getName().endsWith(HAP_EXTENSION)){
                return true ;
            }
        }
        return false ;
    }

    public static String getHarmonyAppHapPath(String path) {
        // Returns null for an empty path, a missing path or a plain file. Otherwise it returns the
        // first .hap entry listFiles gives, whose order is not defined, so with several .hap files
        // any one of them may come back.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File dir = new File(path);
        if (!dir.exists() || dir.isFile()) {
            return null;
        }

        String r = null;

        File[] file = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(HAP_EXTENSION);
            }
        });

        if (file != null && file.length > 0 ) {
            r =file[0].getAbsolutePath();
        }
        Log.d(LOG_TAG, "getHarmonyAppHapPath: " + r);
        return r;
    }

    /**
     * 通过包名检测已安装的应用是否带有 hap 包
     */
    public static boolean isHarmonyApp(Context context ,String packageName) {
        // A null context falls back to App.context.
        if (context == null){
            context = App.context;
        }
        boolean result = false;

        // The package is checked only when both isUnknownDevice and isHarmonyOs hold; elsewhere,
        // and when the package is not installed, the result is false.
        if (DeviceChecks.isUnknownDevice() && isHarmonyOs()) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,0);
                result =  hasHapFile(applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e ){
                e.printStackTrace();
            }
        }
        Log.d(LOG_TAG, "isHarmonyApp: " + result +", " + packageName);
        return result;
    }


    /**
     * Reports "harmony" under the same two device checks as isHarmonyApp, and "android" otherwise.
     */
    public static String getOsName(){
        String result = "android";
        if (DeviceChecks.isUnknownDevice() && isHarmonyOs()){
            result = "harmony";
        }
        return result ;
    }



}
