/*
 * Gathers a wide set of Android helpers behind one lazily created singleton: device and network
 * facts, channel and version values, file and zip handling, icon bitmaps, process lookup and
 * killing through ps output, foreground-app detection, launcher shortcut queries and plugin
 * installation from installed APKs. Instance methods rely on appContext and configStore, which
 * exist only after init or initFromActivity has run, while the static methods take a Context on
 * each call. Channel and version getters share the static channelInfo map, which
 * refreshChannelInfo fills from GameUtilBuild and which some getters force to reload. Provider
 * authorities and rounded icons are also held in static maps for the life of the process.
 */
package com.zenlalio.yljt;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galtenor.kxqp.GameUtilBuild;
import com.zenlalio.game.PluginResources;
import com.zenlalio.game.UserUtils;
import com.zenlalio.game.VersionManager;
import com.zenlalio.yljt.download.ApkRestorer;
import com.zenlalio.yljt.download.AppInfo;
import com.zenlalio.yljt.download.Codec;
import com.zenlalio.yljt.addgame.AppPackageLists;
import com.zenlalio.yljt.addgame.Arm64Utils;
import com.zenlalio.yljt.addgame.DeviceInfo;
import com.zenlalio.yljt.addgame.SpManager;
import com.zenlalio.yljt.ara40lhg.log.LogUtil;

import dalvik.system.DexFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInfo {
    private final int PRIMARY_TYPE = 1;
    private final int SECONDARY_TYPE = 2;    
    private String logId = null;
    private String cachedValue = null;

    private static final String TAG = "GameUtil"; 
    /**
     * Process-wide cache of the key/value pairs from GameUtilBuild.getAllInfos, such as "compver",
     * "mainch" or "otaver". It stays null until refreshChannelInfo runs with a non-null Context,
     * and every channel or version getter reads it through that method.
     */
    private static Map<String, String> channelInfo;
    
    public static final Object LOCK = new Object();
    
    private static final String GMS_VERSION_KEY = "com.google.android.gms.version";
   
    public static final String TMP_DIR_NAME = "tmp";
    /**
     * Maps a provider read or write permission to the authorities of every installed provider
     * declaring it. It is filled on the first lookup by getProviderAuthorities and kept while it
     * has any entry.
     */
    private static Map<String,List<String>> providerAuthorities = new HashMap<String,List<String>>();
	private boolean ready = false;
	private int primaryIndex;
	private int secondaryIndex;
	private Activity activity;
	private Context appContext = null;
	
	/**
	 * Singleton set by getInstance on first use. Instance state such as appContext and configStore
	 * lives here, so init must run on this object before the context-based instance methods are
	 * used.
	 */
	public static ChannelInfo instance;
	private VersionManager configStore;
	public final static boolean LOG_ENABLED = true;
	
	public final static int MODE_0 = 0;
	public final static int MODE_1 = 1;
	public final static int MODE_2 = 2;
	public final static int MODE_3 = 3;
	
	 /**
	  * Creates the instance on the first call and returns the same object afterwards. The
	  * constructor does nothing, so the object is not usable for context-based work until init is
	  * called.
	  */
	 public static ChannelInfo getInstance() {
		if (instance == null) {
			instance = new ChannelInfo();
		}
		return instance;
	}
	 
	 private ChannelInfo() {
		
	}
	
	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void initFromActivity(Activity activity) {
		init(activity);
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Stores the application context, not the passed one, so a short-lived Activity is not
	 * retained through appContext. A null context is ignored and leaves appContext and configStore
	 * as they were, which keeps later instance calls such as setDomain or getUid failing on null
	 * fields.
	 */
	public void init(Context context) {
		if (context == null) return;

		this.appContext = context.getApplicationContext();
		configStore = VersionManager.getInstance(context);
	}
	
	public Context getAppContext() {
		return appContext;
	}
		
	public Activity getActivity() {
		return activity;
	}

	public void setPrimaryIndex(int index) {
		this.primaryIndex = index;
	}
	
	public int getPrimaryIndex() {
		return primaryIndex;
	}

	public void setSecondaryIndex(int index) {
		this.secondaryIndex = index;
	}
	
	public int getSecondaryIndex() {
		return secondaryIndex;
	}
	
	/**
	 * Lazily reads the first line of the "logid" asset from the plugin resources and caches it. If
	 * reading fails, or appContext is not yet set, logId stays null, so the next call tries again
	 * rather than caching a failure.
	 */
	public String getLogId() {
		if (logId == null && appContext != null) {
            try {
        		InputStreamReader isr = new InputStreamReader(PluginResources.getApkResources(appContext).getAssets().open("logid"));
                BufferedReader br = new BufferedReader(isr);
                logId = br.readLine();
                br.close();
            } catch (Exception e) {
            	Log.d(TAG, "getLogId:" + e);
            }
        }
		return logId;
	}
	
	/**
	 * 获取Phone物理内存
	 */
	public String getTotalMemory() {
	    // Starts at 0, so any read or parse failure yields "0KB" instead of an exception.
	    long totalMemory = 0;
	    String str1 = "/proc/meminfo";
	    String str2;

	    try {
	        FileReader fr = new FileReader(str1);
	        BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
	        str2 = localBufferedReader.readLine();
	        // The first line of /proc/meminfo has the form "MemTotal:   3842176 kB"; splitting on
	        // runs of whitespace puts the number at index 1, in kilobytes.
	        String[] arrayOfString = str2.split("\\s+");
	        totalMemory = Long.valueOf(arrayOfString[1]).longValue();
	        localBufferedReader.close();

	    } catch (Exception e) {
	    }

	    // The value is in KB, so the unit steps are 1024 for MB and 1024*1024 for GB. Example:
	    // 3842176 KB is not below 1048576, so it becomes 3842176 / 1048576 ≈ 3.66 and is formatted
	    // as "3.66GB"; Locale.ENGLISH keeps the decimal point a dot.
	    if (totalMemory < 1024) {
	    	return String.valueOf(totalMemory) + "KB";
	    }

	    if (totalMemory < 1024 * 1024) {
	        return String.valueOf(totalMemory / 1024)  + "MB";
	    }
	    float total = totalMemory / (1024.0f * 1024.0f);
	    String ret = String.format(Locale.ENGLISH, "%.2fGB", total);
	    return ret;
	}
	
	/**
	 * 检测是否连接网络
	 */
	public boolean isNetworkConnected(Context context) {
	  	// Returns false for a null context or when there is no active network, and otherwise
	  	// reports whether the active network is connected.
	  	if (context != null) {
	    	ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo netInfo = conn.getActiveNetworkInfo();
	    	if (netInfo != null) {
	    		return netInfo.isConnected();
	    	}
	    }
	    return false;
	}
	
	/**
	 * 解压到一个后台线程
	 */
	public void unzipInBackground(String taskId, String zipPath, String zipOutPath) {
		// Returns at once; the outcome is reported only through LocaleUtil.reportTaskStatus from
		// the worker thread, keyed by taskId.
		UnzipThread unzipThread = new UnzipThread(taskId, zipPath, zipOutPath);
		unzipThread.start();
	}
	
	
	/**
	 * One-shot worker that unzips a single archive and reports the result. Inner, not static,
	 * because run calls the outer unzipFile.
	 */
	private class UnzipThread extends Thread {

		private String taskId;
		private String zipPath;
		private String destDir;

		public UnzipThread(String taskId, String zipPath, String destDir) {
			this.taskId = taskId;
			this.zipPath = zipPath;
			this.destDir = destDir;
		}
		
		@Override
		public void run() {
			// Lowers this thread's priority so extraction competes less with the UI thread.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);			
			try {
				File f = new File(zipPath);
				unzipFile(f, destDir);
				// The second argument is 2 in both calls; the third is 1 after a complete unzip
				// and 0 when any exception ends it, including an entry rejected by
				// resolveZipEntry.
				LocaleUtil.reportTaskStatus(taskId, 2, 1); 
			} catch (Exception e) {
				Log.d(TAG, "Exception caught in unzip");
				e.printStackTrace();
				LocaleUtil.reportTaskStatus(taskId, 2, 0); 
			}
		}
	}
	
	
	public void handleMessage(Message msg) {
	}
	
	public static boolean hasExternalStorage(Context context) {
		return hasExternalStorage(context, true);
	}
	
	/**
	 * 判断外部存储是否可用(Android 6.0及以上需检查存储权限)
	 */
	public static boolean hasExternalStorage(Context context, boolean ignoreMediaLocation) {
		// On API 23+ with a target SDK of 23+, storage counts as usable only when write permission
		// is granted and the media is mounted. With ignoreMediaLocation false on API 29+, media
		// location permission is required as well. Older devices or targets only check that the
		// state is mounted.
		if (context != null && Build.VERSION.SDK_INT >= 23 && context.getApplicationInfo().targetSdkVersion >= 23) {
			if (context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
				boolean accessMediaLocation;
				if (!ignoreMediaLocation && Build.VERSION.SDK_INT >= 29
						&& context.checkSelfPermission("android.permission.ACCESS_MEDIA_LOCATION") != PackageManager.PERMISSION_GRANTED) {
					accessMediaLocation = false;
				} else {
					accessMediaLocation = true;
				}
				LogUtil.debug(TAG, "hasExternalStorage: accessMediaLocation=" + accessMediaLocation);
				return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && accessMediaLocation;
			}
			return false;
		}
		String state = Environment.getExternalStorageState();
		if (state != null) {
			return state.equals(Environment.MEDIA_MOUNTED);
		}
		return false;
	}
	
	/**
	 * 获取指定路径所在分区的可用空间
	 */
	public static long getAvailableSize(String path) {
		// On API 8 and below, StatFs blocks times block size are used. Later versions ask the
		// path's directory, or its parent when the path is a file, for free space. The parent step
		// lets a not-yet-created file path be measured.
		if (Build.VERSION.SDK_INT <= 8) {
			StatFs fs = new StatFs(path);
			long blockSize = fs.getBlockSize();
			return fs.getAvailableBlocks() * blockSize;
		}
		File file = new File(path);
		return (!file.isDirectory() ? file.getParentFile() : file).getFreeSpace();
	}
	
	public static long getAvailableSize(File file) {
		if (Build.VERSION.SDK_INT <= 8) {
			StatFs fs = new StatFs(file.getPath());
			long blockSize = fs.getBlockSize();
			return fs.getAvailableBlocks() * blockSize;
		}
		return (!file.isDirectory() ? file.getParentFile() : file).getFreeSpace();
	}
	
	/**
	 * 解压zip文件
	 */
	@SuppressWarnings({ "rawtypes" })
	public int unzipFile(File zipFile, String str) throws ZipException,
			IOException {
		// Ensures the destination ends with a separator, because resolveZipEntry and the paths
		// built below join it directly to entry names.
		if (!str.endsWith(File.separator)) {
			str += File.separator;
		}

		ZipFile zf = new ZipFile(zipFile);
		for (Enumeration entries = zf.entries(); entries.hasMoreElements();) {
			ZipEntry entry = ((ZipEntry) entries.nextElement());
			if (entry.isDirectory()) {
				Log.d("upZipFile", "ze.getName() = " + entry.getName());
				String str1 = str + entry.getName();
				Log.d("upZipFile", "str = " + str1);
				// Resolving first means an entry whose name escapes the destination, such as
				// "../x", throws IOException and stops the whole extraction.
				File f1 = resolveZipEntry(str, entry.getName());
				f1.mkdir();
			} else {
				Log.d("upZipFile", "ze.getName() = " + entry.getName());
				File outFile = resolveZipEntry(str, entry.getName());
				// Parent folders are created for every file, since archives need not list
				// directory entries before the files inside them.
				outFile.getParentFile().mkdirs();
				OutputStream os = new BufferedOutputStream(new FileOutputStream(
						outFile));
				InputStream is = new BufferedInputStream(zf.getInputStream(entry));
				int readLen = 0;
				byte[] buf = new byte[1024];
				while ((readLen = is.read(buf, 0, 1024)) != -1) {
					os.write(buf, 0, readLen);
				}
				os.flush();
				os.close();
				is.close();
			}
		}
		zf.close();
		return 0;
	}

	/**
	 * Canonicalises both the destination and destination+entry, resolving ".." and links, and
	 * requires the result to be the destination itself or to sit under it. The separator appended
	 * to basePath stops "/out/dir2" from passing as being under "/out/dir".
	 */
	private static File resolveZipEntry(String destDir, String entryName) throws IOException {
		File base = new File(destDir).getCanonicalFile();
		File target = new File(base, entryName).getCanonicalFile();
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
			throw new IOException("Zip entry outside target directory: " + entryName);
		}
		// After the check, the returned File is the plain joined path, not the canonical one, so
		// callers write to destDir + entryName exactly as given.
		return new File(destDir + entryName);
	}
	

	/**
	 * Copies at most one entry: the first whose name contains prefixName. It is written to
	 * zipOutPath + prefixName, not under its own archive path. Returns true when nothing matched
	 * as well, and false only when an exception occurred.
	 */
	public boolean extractZipEntry(String zipPath, String zipOutPath, String prefixName) {
		boolean ret = true;
		Enumeration<?> entries = null;
		ZipFile zf = null;
		try {
			zf = new ZipFile(zipPath);
			entries = zf.entries();
			ZipEntry ze = null;
			int readLen = 0;
			byte[] buf = new byte[1024];
			File f1 = new File(zipOutPath);
			f1.mkdirs();
			while (entries.hasMoreElements()) {
				ze = ((ZipEntry) entries.nextElement());
				// This is a substring test, so "lib.so" also matches "a/b/lib.so" and
				// "lib.so.bak"; archive order decides which one is taken.
				if (ze.getName().indexOf(prefixName, 0) == -1) {
					continue;
				}
				if (!ze.isDirectory()) {
					// zipOutPath is concatenated directly, so it must end with a separator for the
					// file to land inside that folder.
					String target = zipOutPath + prefixName;
					Log.d(TAG, "ze.getName() = " + ze.getName() + " target="+target);
					OutputStream os = new BufferedOutputStream(new FileOutputStream(target));
					InputStream is = new BufferedInputStream(zf.getInputStream(ze));
					while ((readLen = is.read(buf, 0, 1024)) != -1) {
						os.write(buf, 0, readLen);
					}
					is.close();
					os.flush();
					os.close();
				}
				// Stops after the first matching entry even when it is a directory, in which case
				// nothing is written.
				break;
			}
			zf.close();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
     * 获取文件的md5
     */
    public String getFileMd5(String fileName) { 
    	// Returns null for an empty name, a missing file or any read or digest error. Otherwise
    	// returns a 32-character lowercase hex MD5 of the file content, read 1 KB at a time.
    	if (fileName == null || fileName.length() == 0) return null;
    	
        File file = new File(fileName);
        String value = null; 
        if (file.exists()) {
            byte[] buffer = new byte[1024];
            int len; 
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5"); 
                FileInputStream in = new FileInputStream(file); 
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                	digest.update(buffer,0,len);
                }
                in.close(); 
                byte[] bt = digest.digest();
                int bt_len = bt.length;
                StringBuffer strBuffer = new StringBuffer(); 
                for (int i = 0; i < bt_len; i++) { 
                    // Adding 0x100 forces three hex digits so that substring(1) always yields two.
                    // Example: byte 0x0a gives 0x10a, "10a", then "0a"; byte 0xff gives 0x1ff,
                    // "1ff", then "ff".
                    strBuffer.append(Integer.toString((bt[i] & 0xff) + 0x100, 16).substring(1)); 
                }
                value = strBuffer.toString();
            } catch (Exception e) {
    			e.printStackTrace();
            }
        }
        return value;
    } 
	
    /**
     * 判断应用是否安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
    	// Any failure, including the name-not-found exception for a missing package, is logged and
    	// reported as not installed.
    	android.content.pm.PackageInfo packageInfo = null;
    	try {
    		packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
    	} catch (Exception e) {
    		Log.e(TAG, "isAppInstalled: exception = " + e.getMessage());
    	}
    	if (packageInfo == null) {
    		return false;
    	}
        return true;
    }
    
    
    /**
     * 获取上报SDK版本信息的参数
     */
	public String getSdkDataParam() { 
		// Builds a JSON object holding only the non-empty device fields, passes the JSON text
		// through Codec.encode and then URL-encodes it as UTF-8 so it can go into a query string.
		// Returns "" when appContext is unset, and also when encoding fails before rtnStr is
		// assigned.
		String rtnStr ="";
		if (appContext == null) {
			return rtnStr;
		}
				
		String platform = getSdkVersion();
		String version = getAndroidVersion();
		String model = getModel();
		String deviceId = getImei(appContext);
		String simDeviceId = getImsi(appContext);
		String mobilePhoneId = getPhoneNumber(appContext);
		String screen = getScreenSize(appContext);
		String network = getNetworkType(appContext);
		String signature = getSignature(appContext);
		String totalmem = getTotalMemory();
		
		Log.d(TAG, "getSDKDataParam totalmem:" + totalmem);
		JSONObject jsonObject = new JSONObject();
		try {
			if (platform != null && platform.length() > 0) {
				jsonObject.put("sdkver", platform);
			}
			
			if (version != null && version.length() > 0) {
				jsonObject.put("andver", version);
			}
			
			if (model != null && model.length() > 0) {
				jsonObject.put("model", model);
			}
			
			if (screen != null && screen.length() > 0) {
				jsonObject.put("screen", screen);
			}
			
			if (network != null && network.length() > 0) {
				jsonObject.put("nettype", network);
			}
			
			if (mobilePhoneId != null && mobilePhoneId.length() > 0) {
				jsonObject.put("phonenum", mobilePhoneId);
			}
			
			if (deviceId != null && deviceId.length() > 0) {
				jsonObject.put("imei", deviceId);
			}
			
			if (simDeviceId != null && simDeviceId.length() > 0) {
				jsonObject.put("imsi", simDeviceId);
			}

			if (totalmem != null && totalmem.length() > 0) {
				jsonObject.put("meminfo", totalmem);
			}
			
			if (signature != null && signature.length() > 0) {
				jsonObject.put("sign", signature);
			}
			
			// The order matters: Codec.encode runs on the raw JSON, and URL encoding is applied
			// last to its output.
			rtnStr = Codec.encode(jsonObject.toString());
			rtnStr = URLEncoder.encode(rtnStr, "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rtnStr;
    }
    
    /**
     * Forces a reload of channelInfo before reading "compver", so a value changed by GameUtilBuild
     * since the last call is seen.
     */
    public int getCompileVersion(Context c) {   
    	refreshChannelInfo(c, true);
     	
		String tmpV = channelInfo != null ? channelInfo.get("compver") : "0";
		
		// A loaded map without "compver" yields null here and parseInt(null) throws
		// NumberFormatException. The "0" fallback applies only when the map itself is null, for
		// instance when the context is null and nothing was loaded before.
		return Integer.parseInt(tmpV);
	}
	
    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context) {
    	// Uses the cached map when it exists, so this value is only as fresh as the last forced
    	// refresh. Returns "" only when no map is loaded, and null when the key is absent.
    	refreshChannelInfo(context, false);
    	return channelInfo != null ? channelInfo.get("vername") : "";
    }
    
	/**
     * 获取主渠道号
     */
    public static int getMainChannel(Context context) {
    	refreshChannelInfo(context, false);
    	// Like the other channel getters, this reads the cached map without forcing a reload. A
    	// missing key makes parseInt throw.
    	return Integer.parseInt(channelInfo != null ? channelInfo.get("mainch") : "0");
    }
	 
	/**
     * 获取子渠道
     */
    public static int getSubChannel(Context context) {
    	refreshChannelInfo(context, false);
    	return Integer.parseInt(channelInfo != null ? channelInfo.get("subch") : "0");
    }
    
    /**
     * 获取APK主渠道号
     */
    public static int getApkMainChannel(Context context) {
    	refreshChannelInfo(context, false);
    	return Integer.parseInt(channelInfo != null ? channelInfo.get("apkmainch") : "0");
    }
    
    /**
     * 获取APK子渠道号
     */
    public static int getApkSubChannel(Context context) {
    	refreshChannelInfo(context, false);
    	return Integer.parseInt(channelInfo != null ? channelInfo.get("apksubch") : "0");
    }
    
    /**
     * 获取APK主渠道号
     */
    public int getApkMainChannel() {
    	// Depends on appContext from init; with a null appContext, refreshChannelInfo returns
    	// without loading and only an already cached map is read.
    	refreshChannelInfo(appContext, false);
    	
    	return Integer.parseInt(channelInfo != null ? channelInfo.get("apkmainch") : "0");
    }
    
    
    /**
     * 获取APK子渠道号
     */
    public int getApkSubChannel() {
    	refreshChannelInfo(appContext, false);
    	return Integer.parseInt(channelInfo != null ? channelInfo.get("apksubch") : "0");
    }
    
    
    /**
     * 返回OTA 版本号
     */
    public static int getOtaVersion(Context context) {
    	// The OTA version is read after a forced refresh, unlike the channel numbers, which use
    	// whatever map is already cached.
    	refreshChannelInfo(context, true);
    	return Integer.parseInt(channelInfo != null ? channelInfo.get("otaver") : "0");
    }
    
    
    public int getOtaVersion() {
    	refreshChannelInfo(appContext, true);
    	return Integer.parseInt(channelInfo != null ? channelInfo.get("otaver") : "0");
    }
    
    
    /**
     * 获取当前apk的版本信息
     */
    public static int getVersionCode(Context context) {
    	// Returns 0 when the package lookup fails.
    	int versionCode = 0;
    	String pkgName = context.getPackageName();
		try {
			android.content.pm.PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e){
		  	
		}
		return versionCode;
	}
    
    public static int getVersionCode(Context context, String packageName) {
    	int versionCode = 0;
    	String pkgName = packageName;
		try {
			android.content.pm.PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e){
		  	
		}
		return versionCode;
	}
    
    /**
     * 通过源文件获取应用的版本
     */
    public static String getApkVersionName(Context context, String apkPath) {
    	// Returns "" for an empty path or a missing file, and "0" when the archive cannot be
    	// parsed. For a directory, a "base.apk" inside it is used; without one, the directory path
    	// itself is passed on and parsing gives the "0" fallback.
    	if (TextUtils.isEmpty(apkPath)) {
    		return "";
    	}

    	File file = new File(apkPath);
    	if (!file.exists()) {
    		return "";
    	}
    	
    	if (file.isDirectory()) {
    		File[] files = file.listFiles();
    		if (files == null || files.length == 0) {
    			return "";
    		}
    		
    		for (File f : files) {
    			if (f.exists() && TextUtils.equals(f.getName(), "base.apk")) {
    				apkPath = f.getAbsolutePath();
    				LogUtil.debug(TAG, "getApkVersionWithPath: multi apk");
    				break ;
    			}
    		}
    	}
    	
    	LogUtil.debug(TAG, "getApkVersionWithPath: " + apkPath);
    	
    	String versionName = "0";
    	try {
    		android.content.pm.PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
    		versionName = packageInfo.versionName;
    	} catch (Exception e){
    		Log.e(TAG, "getApkVersionWithPath: has exception = " + e.getMessage());
    	}
		return versionName;
    }
    
    /**
     * 获取当前apk的版本信息
     */
    public static String getAppVersionName(Context context) {
    	String versionName = "";
    	String pkgName = context.getPackageName();
		try {
			android.content.pm.PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
			versionName = packageInfo.versionName;
		} catch (Exception e){
		  	
		}
		return versionName;
	}
	    
    /**
     * 获取编译版本
     */
    public int getCompileVersion() {
    	refreshChannelInfo(appContext, true);
     	
		String tmpV = channelInfo != null ? channelInfo.get("compver") : "0";
		
		return Integer.parseInt(tmpV);
	}
    

    /**
     * 获取主版本
     */
    public int getMainVersion() {
    	refreshChannelInfo(appContext, true);
     	
		String tmpV = channelInfo != null ? channelInfo.get("mainver") : "0";
		
		return Integer.parseInt(tmpV);
	}

  
    /**
     * 获取当前主版本
     */
    public String getCurrentMainVersion() {
    	refreshChannelInfo(appContext, true);
    	String currvermain = channelInfo != null ? channelInfo.get("currmainver") : "0";
		return currvermain;
	}
  
    /*获取插件对应的版本号*/
    public String getCurrentVersion(String key){
    	// Derives both lookup keys from one word. Example: key "lua" gives the preference key
    	// "current_lua_version" and the meta-data key "LuaVersion".
    	String result = getCurrentVersionByKey(appContext , key , "current_"+key+"_version" , capitalize(key)+"Version");
    	Log.v(TAG , "getCurrentVersionByKey  "+key+":"+result);
    	return result;
    }
  
    public static String capitalize(String word) {  
        // Subtracts 32 from the first character, which maps ASCII 'a'..'z' to 'A'..'Z' ("lua" →
        // "Lua"). An already uppercase or non-letter first character is shifted too, and an empty
        // word throws ArrayIndexOutOfBoundsException.
        char[] chars = word.toCharArray();  
        chars[0] -= 32;  
        Log.v(TAG , "capitalize:"+String.valueOf(chars));
        return String.valueOf(chars);  
    } 
    
    /**
     * 获取不同的key 的current_key_version。
     * @param key   限定符
     * @param xml_key SharedPreference保存的key
     * @param metadata_key  meta-data中对应的key
     */
    public static String getCurrentVersionByKey(Context context, String key ,String xml_key,String metadata_key){
    	// Returns the larger of the stored preference value and the manifest meta-data integer,
    	// and writes it back whenever meta-data wins. Example: stored "3" and meta-data 5 give
    	// "5", saved under "current_lua_version"; stored "-1" or absent takes the meta-data value
    	// even when that is 0.
    	Log.v(TAG , "getCurrentVersionByKey : "+key+"\t"+xml_key+"\t"+metadata_key);
    	SharedPreferences sp;
    	String result = "-1";
		try {
	   	    // Mode 4 is MODE_MULTI_PROCESS, as the inline note says; it is written as a literal
	   	    // and used only above API 10.
	   	    sp = context.getSharedPreferences("platform", Build.VERSION.SDK_INT > 10 ?
	  		                4/*Context.MODE_MULTI_PROCESS*/: Context.MODE_PRIVATE);
	  		result = sp.getString(xml_key, "-1");
			// A stored value that is not a number makes parseInt throw; the catch below then
			// returns that stored string unchanged and nothing is saved.
			if (Integer.parseInt(result)>0) { 
				int temp = getMetaDataInt(context , metadata_key);
				if (Integer.parseInt(result) < temp){
					result = String.valueOf(temp);
					saveVersion(context , result , key);
				}
			}else{// 否则取meta-data中的值并保存
				result = String.valueOf(getMetaDataInt(context , metadata_key));
				saveVersion(context , result , key);
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
    }
    
    /**
     * meta-data  如果不存在，获取到的结果是0 。
     */
    public static int getMetaDataInt(Context context, String key){
    	ApplicationInfo appInfo = null;
    	int result = 0;
		try {
			// Returns 0 when the package, its meta-data bundle or the key is missing, because
			// Bundle.getInt defaults to 0 and a null metaData throws into the catch.
			appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			result = appInfo.metaData.getInt(key);
		} catch (Exception e) {
			Log.d(TAG , key+" e:"+e);
		}
    	return result;
    }
  
    public static void saveVersion(Context context , String result , String xml_key){
    	SharedPreferences sp;
    	Log.v(TAG , "saveVersionToFileByKey  xml_key :"+xml_key+"  result:"+result);
	    sp = context.getSharedPreferences("platform", Build.VERSION.SDK_INT > 10 ?
            4/*Context.MODE_MULTI_PROCESS*/: Context.MODE_PRIVATE);
   	    // The key passed in is the bare word such as "lua", so the preference written is
   	    // "current_lua_version", the same one getCurrentVersionByKey reads.
   	    saveStringPref(sp,"current_"+xml_key+"_version",result);
    }
    
    /**
     * 获取平台版本
     */
    public String getPlatform() {
    	refreshChannelInfo(appContext, false);
    	// Returns "19" when no map is loaded or it has no "platform" entry.
    	String platform = (channelInfo != null && channelInfo.containsKey("platform")) ? channelInfo.get("platform") : "19";
    	return platform;
    }
    
    /**
     * 获取平台版本
     */
    public String getPlatform(Context context) {
    	refreshChannelInfo(context, false);
 
    	return (channelInfo != null && channelInfo.containsKey("platform")) ? channelInfo.get("platform") : "19";
    }
  
    public void setDomain(String domain){
    	// configStore is assigned only in init, so calling this before init throws
    	// NullPointerException.
    	configStore.writeVersionInfo(domain);
    }
    
    /**
     * 刷新所有的基本信息数据
     * @param c
     * @param flag 是否需要强制刷新
     */
    public static void refreshChannelInfo(Context c, boolean flag) {
    	// A null context never loads or clears the map. With flag false, the map is loaded only if
    	// nothing is cached yet; with flag true it is replaced by a fresh GameUtilBuild result.
    	if (c == null) return ;

    	if (channelInfo==null || flag) {
    		channelInfo = GameUtilBuild.getAllInfos(c);
    	}
    }
    
    /**
	 * 获取gid
	 */
	public String getGid() {
		String rtn = null;

		try {
			// Reads "gid" from the "extractInfo" preferences, returning "20000" when absent and
			// null if appContext is unset or access fails.
			SharedPreferences sp = appContext.getSharedPreferences("extractInfo",
					Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
							: Context.MODE_MULTI_PROCESS);
			rtn = sp.getString("gid", "20000");
		} catch (Exception e) {
			Log.d(TAG, "getApkSubCh e:" + e);
		}

		return rtn;
	}
	
	
	public int getUid() {
    	// Requires init to have run; returns 0 when no uid has been stored.
    	SharedPreferences sp = appContext.getSharedPreferences("uid", Context.MODE_PRIVATE);
		int currentUid = sp.getInt("uid", 0);
		return currentUid;
	}
	
    /**
	 * 获取外部存储路径
	 */
	public static String getExternalPath(Context context) {
		String rtnStr = "";
		String name = context.getPackageName();
		// The folder name comes from VersionManager; it is read again when the first value is
		// empty.
		final VersionManager versionManager = VersionManager.getInstance(context);
		String dirName = versionManager.getResFolderName();
		
		if (dirName.length() == 0){
			dirName = versionManager.getResFolderName();
		}
		
		// 写到存储卡
		boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String sdCard = null;
		if (exist) {
			sdCard = Environment.getExternalStorageDirectory().toString();
			// A leading dot makes the folder hidden on external storage. Example: storage root
			// "/storage/emulated/0" and folder "abc" give "/storage/emulated/0/.abc/". Without
			// mounted storage, "/data/data/<package>/" is returned instead.
			rtnStr = sdCard + "/." + dirName + "/";
		} else {
			rtnStr = "/data/data/" + name + "/";
		}
		return rtnStr;
	}
	
	/**
	 * 获取数据目录路径:优先使用存储卡
	 */
	public static String getDataDirPath(Context context) {
		String rtnStr = "";
		String name = context.getPackageName();
		
		// 写到存储卡
		boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String sdCard = null;
		if (exist) {
			sdCard = Environment.getExternalStorageDirectory().toString();
			// Same rule as getExternalPath but the hidden folder is named after the package, so
			// "com.a.b" gives "<storage>/.com.a.b/".
			rtnStr = sdCard + "/." + name + "/";
		} else {
			rtnStr = "/data/data/" + name + "/";
		}
		
		return rtnStr;
	}
    
    /**
     * 获取Android SDK版本
     */
    public String getSdkVersion() {
    	String rtnStr = ""; 
    	try {
    		rtnStr = Integer.toString(Build.VERSION.SDK_INT);
    	} catch (Exception e) {
			e.printStackTrace();
		} 
		
    	return rtnStr;
    }
    
    /**
     * 获取Android 版本
     */
    public String getAndroidVersion() {
    	String rtnStr = ""; 
    	try {
    		rtnStr = Build.VERSION.RELEASE;
    	} catch (Exception e) {
			e.printStackTrace();
		} 
		
    	return rtnStr;
    }
    
    /**
     * 获取手机的机型
     */
    public String getModel() {
    	String rtnStr = ""; 
    	try {
    		rtnStr = Build.MODEL; 
    	} catch (Exception e) {
			e.printStackTrace();
		} 
		
    	return rtnStr;
    }
    
    /**
     * 获取手机的imei
     */
    public String getImei(Context context) { 
    	// Delegates to DeviceInfo; the value is placed under "imei" by getSdkDataParam only when
    	// it is non-empty.
    	return DeviceInfo.getMainApkImei(context);
    }
    
    /**
     * 获取手机的imsi
     */
    public String getImsi(Context context) { 
    	return DeviceInfo.getSubscriberId2(context);
    }
    
    /**
     * 获取手机号
     */
    public String getPhoneNumber(Context context) { 
    	String rtnStr = ""; 
    	try {
    		TelephonyManager tm = (TelephonyManager) context
    				.getSystemService(Context.TELEPHONY_SERVICE);
    		// The line number is queried only when a SIM card is present; otherwise, or on any
    		// exception such as a missing permission, "" is returned.
    		if (tm.hasIccCard()) {
    			rtnStr=tm.getLine1Number();
    		} 
    	} catch (Exception e) {
			e.printStackTrace();
		}

    	return rtnStr;
    }
    
    
    /**
     * 获取屏幕尺寸
     */
    public String getScreenSize(Context context) {
    	String rtnStr = ""; 
    	try {
	    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
	        int width = dm.widthPixels;
	        int height = dm.heightPixels;
	        // Produces "widthxheight" in pixels as reported for the current orientation, for
	        // example "1080x2340".
	        rtnStr = width + "x" + height;
    	} catch (Exception e) {
			e.printStackTrace();
		} 
		return rtnStr;
    }
    
    
    /**
	 * 获取网络状态
	 */
	public String getNetworkType(Context context) {
		String rtnStr = "";
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null) {
				// Joins type and subtype names with no separator, for example "MOBILE" and "LTE"
				// become "MOBILELTE", while Wi-Fi usually gives just "WIFI" since its subtype name
				// is empty.
				rtnStr = netInfo.getTypeName() + netInfo.getSubtypeName();
			}
    	} catch (Exception e) {
			e.printStackTrace();
		} 
		return rtnStr;
	}
    
    public String getSignature(Context context) {
    	String rtnStr = "";
    	try {
    		// Takes the first signing certificate as a hex string and keeps at most its first 128
    		// characters; any failure returns "".
    		rtnStr = context.getPackageManager().getPackageInfo(
	    			context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
			if ((rtnStr != null)
					&& (rtnStr.length() > 128)) {
				rtnStr = rtnStr.substring(0,
						128);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtnStr;
	}
    
    
    /**
     * 获取APK信息
     */
    public static PackageInfo getArchiveInfo(Context context, String archiveFilePath) {
    	PackageManager pm = context.getPackageManager();
    	PackageInfo packageInfo = null;
    	try {
    		packageInfo = pm.getPackageArchiveInfo(archiveFilePath,
    				PackageManager.GET_ACTIVITIES);
    	} catch (Exception e) {
			e.printStackTrace();
		}

    	return packageInfo;
    }

    /**
     * 获取APK的图标
     */
    public static Drawable getApkIcon(Context context, String archiveFilePath) {
    	PackageManager pm = context.getPackageManager();
    	PackageInfo info = getArchiveInfo(context, archiveFilePath);
    	if(info == null) return null;
    	
    	ApplicationInfo appInfo = info.applicationInfo;
    	if (Build.VERSION.SDK_INT >= 8) {
    		// Pointing sourceDir and publicSourceDir at the archive lets PackageManager load the
    		// icon from the uninstalled APK's resources.
    		appInfo.sourceDir = archiveFilePath;
    		appInfo.publicSourceDir = archiveFilePath;
    	} 
    	
    	return pm.getApplicationIcon(appInfo);
    }
    
    /**
     * 获取APK的版本号
     */
    public static int getApkVersionCode(Context context, String archiveFilePath) {
		PackageManager pm = context.getPackageManager();
	  	PackageInfo info = getArchiveInfo(context, archiveFilePath);
	  	// Returns 0 when the archive cannot be parsed.
	  	return (info==null)?0:info.versionCode;
	}
    
    /**
     * 转换图标为Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable d) {
    	if (d == null)
    		return null;
    	if (d instanceof BitmapDrawable) {
    		return ((BitmapDrawable) d).getBitmap();
    	}

    	int width = d.getIntrinsicWidth();
    	int height = d.getIntrinsicHeight();
    	// Drawables without an intrinsic size report -1, for example plain color drawables, so no
    	// bitmap can be sized for them and null is returned.
    	if (width < 0 || height < 0)
    		return null;
    	Bitmap bitmap = Bitmap.createBitmap(width, height,
    			Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(bitmap);
    	d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    	d.draw(canvas);
    	return bitmap;
    }

    public static Map<String, Bitmap> iconCache = new HashMap<String, Bitmap>();
    /**
     * Caches the rounded bitmap per package name. A null package name skips the lookup, so a new
     * bitmap is built each time and stored under the null key. Entries are never removed.
     */
    public static Bitmap getCachedIcon(Drawable d, String packageName) {
    	if (d == null) return null;
    	
    	Bitmap icon = null;
    	if (packageName != null) {
    		icon = iconCache.get(packageName);
    		if (icon != null) return icon;
    	} 
    	icon = toRoundBitmap(d);
    	iconCache.put(packageName, icon);
    	return icon;
    }

    /**
     * 转成圆角图片
     * @param drawable
     */
    public static Bitmap toRoundBitmap(Drawable drawable) {
    	if (drawable == null) return null;
    	
    	Bitmap bitmap = drawableToBitmap(drawable);
    	if (bitmap == null) return null;
 
        // The bitmap is scaled by 3 in each direction before the rounded mask is applied, so a
        // 48x48 icon becomes a 144x144 result.
        int radio = 3;
        Matrix matrix = new Matrix();
        matrix.postScale(radio, radio);
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
        		matrix, true);
        
        int width = bitmap.getWidth() * radio;
        int height = bitmap.getHeight() * radio;
        if (width < 0 || height < 0) return null;

        Rect rect = new Rect(0, 0, width, height);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        RectF rectF = new RectF(new Rect(0, 0, width, height));
        // The corner radius is one fifth of the scaled width with integer division: width 144
        // gives 28.
        float roundPx = width / 5;
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the icon pixels only where the black rounded rectangle was drawn, which
        // cuts the corners away.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap2, new Rect(0, 0, width, height), rect, paint);
        return output;
    }
    
    public static void saveBitmap(Bitmap bp, String uri) {
    	if (bp == null || uri == null || uri.length() == 0) return ;
    	
    	File file = new File(uri);  
    	// Creates the parent folders first; the write then fails silently if the path is an
    	// existing directory or cannot be opened.
    	if (!file.exists() || !file.isDirectory()) {
            file.getParentFile().mkdirs();  
    	}  
		try {
			OutputStream outStream = new FileOutputStream(uri);
			bp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.close();
		} catch (Exception e) {
		}
    }
    
    /**
     * 获取默认的桌面
     */
    public String getLauncherPackage(Context context){  
        Intent intent = new Intent(Intent.ACTION_MAIN);  
        intent.addCategory(Intent.CATEGORY_HOME);  
        // Resolves the default home activity for the HOME intent.
        ResolveInfo res = context.getPackageManager().resolveActivity(intent,0);  
        if(res.activityInfo == null){  
           return "";
        }  
        // When several launchers exist with no default, the resolver reports the system chooser
        // from package "android", so "" means no default launcher is set.
        if(res.activityInfo.packageName.equals("android")){             
           return "";  
        }else{
           return res.activityInfo.packageName;
        }  
    }
    
    /**
     * 合并两张图片
     */
	public Bitmap mergeIcon(Bitmap left, Bitmap right) {
		// Target size starts at the launcher's large icon size on API 11+, otherwise 72, and is
		// compared with this package's own "icon" drawable width.
		int resId = PluginResources.getApkResources(appContext).getIdentifier("icon", "drawable", appContext.getPackageName());
		int px = PluginResources.getApkResources(appContext).getDrawable(resId).getIntrinsicWidth();
		
		int needPx = 72;
		if(Build.VERSION.SDK_INT > 10) {
			ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE); 
			needPx = manager.getLauncherLargeIconSize();
		}
		
		int sourcePx = needPx;
		// The target is reduced only when the own icon is wider than the launcher size and left is
		// not already that size. Example: launcher size 144, own icon 192 and left 160 wide give
		// sourcePx 160.
		if (px > needPx && left.getWidth() != needPx) {
		  	if (px < left.getWidth()) {
		  		sourcePx = px;
		  	} else {
		  		sourcePx = left.getWidth();
		  	}
		}
		
		int max = sourcePx + 0;
		Bitmap bitmap = Bitmap.createBitmap(max, max,  
				Bitmap.Config.ARGB_8888);  
		Canvas leftCanvas = new Canvas(bitmap);  
		Rect leftDest = new Rect(0, 0, bitmap.getWidth()-0,  
				bitmap.getHeight()-0);  
		Rect rightDest = new Rect(0, 0, bitmap.getWidth(),  
				bitmap.getHeight()); 
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	
		float tY = rightDest.left + sourcePx;
		float tX = tY;
		Rect rightSrc2 = new Rect(0, 0, right.getWidth(),  
				right.getHeight());
		Rect rightDest2 = new Rect(0, 0, sourcePx,  
				sourcePx);
	
		Bitmap result = Bitmap.createBitmap(max, max, Bitmap.Config.ARGB_8888);
		leftCanvas.setBitmap(result);
		// left is stretched over the whole square and right is drawn on top over the same square,
		// scaled from its full size.
		leftCanvas.drawBitmap(left, rightDest, leftDest, paint); 
		leftCanvas.drawBitmap(right, rightSrc2, rightDest2, paint);
		leftCanvas.drawBitmap(bitmap, tX, tY, paint);

		bitmap.recycle();
		return result;
	}
    
    /**
     * 获取APK信息
     */
    public PackageInfo getArchiveInfo(String archiveFilePath) {
    	PackageManager pm = appContext.getPackageManager();
    	PackageInfo packageInfo = null;
    	try {
    		packageInfo = pm.getPackageArchiveInfo(archiveFilePath,
    				PackageManager.GET_ACTIVITIES);
    	} catch (Exception e) {
			e.printStackTrace();
		}

    	return packageInfo;
    }
    
    public void copyFile(File f1, File f2) throws Exception {
		Log.d(TAG, "copyFile " +f1.getPath()+ " to "+f2.getPath());
		int byteread = 0; // 读取的字节数
		// Copying a file onto itself would truncate it before reading, so identical paths return
		// early.
		if (f1.getPath().equals(f2.getPath())) return;
		InputStream in = null;
		OutputStream out = null;

		try {
			out =  new BufferedOutputStream(new FileOutputStream(f2));
			in = new BufferedInputStream(new FileInputStream(f1));
			byte[] buffer = new byte[8192];
			while ((byteread = in.read(buffer)) != -1) {
				out.write(buffer, 0, byteread);
			}
			in.close();
			out.flush();
			out.close();
			in = null;
			out = null;
		} catch (Exception e) {
			throw e;
		}
	}
    
    
    
    /**
     * Recursively moves, or with copyOnly copies, every file under oldPath into newPath, creating
     * directories as needed. Paths below oldPath are rebuilt by cutting oldPath's length off each
     * absolute path, so oldPath must be given in the same absolute form listFiles returns.
     */
    public void moveDir(String oldPath, String newPath, boolean copyOnly) {
    	Log.d(TAG, "moveDir " + oldPath + " to " + newPath);
        if (oldPath == null || newPath == null) return;
        
    	File file1 = new File(oldPath);
    	File file2 = new File(newPath);
    	if (!file2.exists() || !file2.isDirectory()) {
            file2.mkdirs();
    	}
    	if (file1.exists()) {
    	    File[] files = file1.listFiles();
            if (files != null) {
            	for (int i = 0; i < files.length; i++) {
                    String s = files[i].getAbsolutePath();
                    if (files[i].isDirectory()) {
                    	// Skips an entry that resolves to the source folder itself, which would
                    	// otherwise recurse without end.
                    	if (s.equals(oldPath) || s.equals(oldPath+"/")) continue;
                    	// Example: oldPath "/a/src" and child "/a/src/x" give newPath + "/x" as
                    	// the new folder.
                    	moveDir(s, newPath + s.substring(oldPath.length()), copyOnly);
                    } else {
            		     if (copyOnly) {
            		    	 try  {
            		    	     copyFile(files[i], new File(newPath + s.substring(oldPath.length()))); 
            		    	 } catch (Exception e) {
            		    		 e.printStackTrace();
            		    	 }
            		    	 continue;
            		     }
                    	 // renameTo returns false instead of throwing, for instance across
                    	 // filesystems; that result is not checked, so such files stay where they
                    	 // were.
                    	 files[i].renameTo(new File(newPath + s.substring(oldPath.length())));
                    }
                }
            }
    	}
    }
  
    
    /**
     * 判断移动网络是否连通
     */
    public boolean isMobileConnected() {
    	try {
    		ConnectivityManager connManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isConnected()) {
				return (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE);
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return false;
    }
    
    /**
     * 获取当前正在运行的插件进程id
     */
    public int getPluginPid() {
    	// Matches any process whose name ends with "<package>:platform.gameplugin", returning the
    	// first pid found or -1.
    	String processName = appContext.getPackageName()+":platform.gameplugin";
    	ActivityManager am = (ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);         
	    List<ActivityManager.RunningAppProcessInfo> procInfoList = am.getRunningAppProcesses();
	    for (ActivityManager.RunningAppProcessInfo info : procInfoList) {
	    	if (info.processName.endsWith(processName)) {
	    		return info.pid;
	    	}
	    }
	    return -1;
    }
    
    /**
     * 获取当前正在运行的主进程id
     */
    public int getMainPid() {
    	String processName = appContext.getPackageName();
    	ActivityManager am = (ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);         
	    List<ActivityManager.RunningAppProcessInfo> procInfoList = am.getRunningAppProcesses();
	    for (ActivityManager.RunningAppProcessInfo info : procInfoList) {
	    	// An exact name match finds only the main process, not ones whose names add a
	    	// ":suffix".
	    	if (info.processName.equals(processName)) {
	    		return info.pid;
	    	}
	    }
	    return -1;
    }
    
    private static boolean enabledFlag = false;
    public static void setEnabledFlag(boolean enabledFlag) {
    	ChannelInfo.enabledFlag = enabledFlag;
    }
    
    public static boolean isEnabledFlag() {
    	return enabledFlag;
    }
    
	public static boolean debugFlag = false;
    public static void setDebugFlag(boolean debugFlag) {
    	ChannelInfo.debugFlag = debugFlag;
    }
    
    public static boolean isDebugFlag() {
    	return debugFlag;
    }
    
    private static Map<String, Boolean> packageFlags = null;
    /**
     * Only true is stored; setting false removes the entry, so the map holds just the flagged
     * packages.
     */
    public static void setPackageFlag(String packageName, boolean flag) {
    	if (packageName == null) return ;
    	
    	if (packageFlags == null) {
    		packageFlags = new HashMap<String, Boolean>();
    	}

    	if (flag) {
    		packageFlags.put(packageName, flag);
    	} else {
    		packageFlags.remove(packageName);
    	}
    }
    
    public static boolean isPackageFlag(String packageName) {
    	if (packageFlags == null || packageName == null) return false;
    	Boolean flag = packageFlags.get(packageName);
    	return flag!=null && flag==true;
    }
    
    
    
    public boolean isAppInForeground(Context context) {
    	ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	// Looks only at the top running task and compares its package with this app's own.
    	List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(1);
    	if (tasks.isEmpty()) {
    		return false;
    	}
    	
    	String packageName = tasks.get(0).topActivity.getPackageName();
    	if (packageName != null && packageName.equals(context.getPackageName())) {
    		return true;
        } 
    	
    	return false;
    }

	  /**
	   * 获取正在运行的应用包名
	   */
	  public static String getTopPackage(Context context) {
		  // Below API 21 the top running task is used. From API 21, usage events from the last 10
		  // seconds are scanned and the last MOVE_TO_FOREGROUND package wins, so null is returned
		  // when no app came to the front in that window.
		  if (Build.VERSION.SDK_INT < 21) {
			  ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
			  List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(1);
			  if (task != null && !task.isEmpty()) {
				  return task.get(0).topActivity.getPackageName();
			  } 
		  } else {
			  String currentApp = "";
			  long now = System.currentTimeMillis();
			  UsageStatsManager usm = (UsageStatsManager) context.getSystemService("usagestats");
			  UsageEvents.Event event = new UsageEvents.Event();
			  UsageEvents usageEvents = usm.queryEvents(now - 1000 * 10, now);
			  while (usageEvents.hasNextEvent()) {
				  usageEvents.getNextEvent(event);
				  if (event.getEventType() == (UsageEvents.Event.MOVE_TO_FOREGROUND)) {
					  currentApp = event.getPackageName();
				  }
			  }
			  if (!TextUtils.isEmpty(currentApp)) {
				  return currentApp;
			  }
		  }
		  return null;
	  }
	  
	  /**
	   * 获取上一个应用的包名及Activity类名
	   */
	  public static String[] getPreviousActivity(Context context) {
		  // Returns a two-slot array of package and class name; both slots stay null when no
		  // earlier app is found.
		  String[] result = new String[2];
		  if (Build.VERSION.SDK_INT < 21) {
			  ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
			  List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(2);
			  if (task != null && !task.isEmpty() && task.size() > 1) {
				  result[0] = task.get(1).topActivity.getPackageName();
				  result[1] = task.get(1).topActivity.getClassName();
			  } 
		  } else {
			  long now = System.currentTimeMillis();
			  UsageStatsManager usm = (UsageStatsManager) context.getSystemService("usagestats");
			  String[] tmp = new String[2];
			  UsageEvents.Event event = new UsageEvents.Event();
			  UsageEvents usageEvents = usm.queryEvents(now - 1000 * 10, now);
			  while (usageEvents.hasNextEvent()) {
				  usageEvents.getNextEvent(event);
				  // Records the prior event each time the package changes. Example: events A, A, B
				  // give result A; events A, B, C give result B, the app before the most recent
				  // switch.
				  if (tmp[0] != null && tmp[1] != null && !tmp[0].equals(event.getPackageName())) {
					  result[0] = tmp[0];
					  result[1] = tmp[1];
				  }
				  tmp[0] = event.getPackageName();
				  tmp[1] = event.getClassName();
			  }
		  }
		  return result;
	  }
	  
		  
	  /**
	   * 获取正在运行的应用类名
	   */
	  public static String getTopClassName(Context context) {
		  // Same 10-second usage scan as getTopPackage but returns the class name of the last
		  // activity brought to the front.
		  String currentApp = "";
		  if (Build.VERSION.SDK_INT < 21) {
			  ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
			  List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(1);
			  if (task != null && !task.isEmpty()) {
				  return task.get(0).topActivity.getClassName();
			  } 
		  } else {
			  long now = System.currentTimeMillis();
			  UsageStatsManager usm = (UsageStatsManager) context.getSystemService("usagestats");
			  UsageEvents.Event event = new UsageEvents.Event();
			  UsageEvents usageEvents = usm.queryEvents(now - 1000 * 10, now);
			  while (usageEvents.hasNextEvent()) {
				  usageEvents.getNextEvent(event);
				  if (event.getEventType() == (UsageEvents.Event.MOVE_TO_FOREGROUND)) {
					  currentApp = event.getClassName();
				  }
			  }
			  if (!TextUtils.isEmpty(currentApp)) {
				  return currentApp;
			  } else {
				  // Only on API 21 with no usage events, running processes are checked: a
				  // foreground-importance process whose hidden processState field reads 2 is
				  // taken. Reflection failures return null.
				  if (Build.VERSION.SDK_INT == 21) {
					  ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
					  Field field = null;
					  try {
						  field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
					  } catch (Exception e) {
						  return null;
					  }
					  List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
					  if (appProcesses != null && !appProcesses.isEmpty()) {
						  String foregroundAppPackageName = null;
						  for (ActivityManager.RunningAppProcessInfo info : appProcesses) {
							  if (info != null && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
								  Integer procState = null;
								  try {
									  procState = field.getInt(info);
								  } catch (Exception e) {
									  return null;
								  }
								  if (procState != null && procState == 2) {
									  foregroundAppPackageName = info.processName;
									  break;
								  }
							  }
						  }
						  if (foregroundAppPackageName != null) {
							  // Strips a process suffix, so "com.a.b:remote" becomes "com.a.b";
							  // this fallback yields a package name rather than a class name.
							  int idx = foregroundAppPackageName.lastIndexOf(":");
							  if (idx > 0) {
								  foregroundAppPackageName = foregroundAppPackageName.substring(0, idx);
							  }
						  }
						  return foregroundAppPackageName;
					  }
				  }
			  }
		  }
		  return null;
	  }
	  
	  
	  /**
		 * 获取正在运行的应用包名、activity名
		 */
		public static String[] getTopActivityInfo(Context context) {
			String[] result = new String[2];

			if (Build.VERSION.SDK_INT < 21){
				//获取正在运行的activity
				ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(1);
				if(task!=null && !task.isEmpty()) {
					result[0] = task.get(0).topActivity.getPackageName();
					result[1] = task.get(0).topActivity.getClassName();
				}
			}else{
				UsageStatsManager mUsageStatsManager = (UsageStatsManager)context.getSystemService("usagestats");
				long ts = System.currentTimeMillis();
				long beginTime = ts - 10000L;
				long endTime = ts;
				UsageEvents.Event event = new UsageEvents.Event();
				UsageEvents uEvents = mUsageStatsManager.queryEvents(beginTime, endTime);
				while (uEvents.hasNextEvent()) {
					uEvents.getNextEvent(event);
					if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
						event.getClassName();
						result[0] = event.getPackageName();
						result[1] = event.getClassName();
					}
				}

				// Runs only on API 21 when the usage scan found no package, using the same
				// processState check as getTopClassName.
				if (!(result[0] != null && result[0].length() > 0) && Build.VERSION.SDK_INT == 21) {
					//获取正在运行的进程
					ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					Field field = null;
					try {
						field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
					} catch (Exception e) {
						return result;
					}

					List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
					if (appProcesses != null && !appProcesses.isEmpty()) {
						String foregroundAppPackageName = null;
						for (ActivityManager.RunningAppProcessInfo info : appProcesses) {
							if (info != null && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
								Integer procState = null;
								try {
									procState = field.getInt(info);
								} catch (Exception e) {
									return result;
								}

								if (procState != null) {
									if (procState == 2) {
										foregroundAppPackageName = info.processName;
										break;
									}
								}
							}
						}

						if (foregroundAppPackageName != null) {
							int idx = foregroundAppPackageName.lastIndexOf(":");
							if (idx > 0) {
								foregroundAppPackageName = foregroundAppPackageName.substring(0, idx);
							}
						}

						// The fallback has no activity name, so the package name fills both slots.
						result[0] = foregroundAppPackageName;
						result[1] = foregroundAppPackageName;
					}
				}
			}
			return result;
		}
		
	 /*
    * 从ps输出中获取本应用进程所属的用户
    */
    private String findProcessName(Context context) {    	
    	// Runs ps and finds the row whose last non-empty column equals this package name exactly,
    	// then returns that row's first column, the owning user name. Returns null when no row
    	// matches or ps fails.
    	String cmd = "/system/bin/sh -c ps";
    	String pName = null;
    	Process mProcess = null;
    	BufferedReader bufferedReader = null;
    	try {
            mProcess = Runtime.getRuntime().exec(cmd);
            bufferedReader = new BufferedReader(new InputStreamReader(
            		mProcess.getInputStream()));

            String line = null;
            String[] strs2 = null;
            while (true) {
            	line = bufferedReader.readLine();
                if (line==null) break;
                strs2 = line.split(" ");
                // The first filter is a substring test; the exact check on the last column below
                // removes rows for ":suffix" processes and other packages containing this name.
                if (line.indexOf(context.getPackageName()) < 0 || strs2.length <= 0) continue;

            	String pUid = null;
            	// Walks the columns from the end to take the last non-empty token, because ps pads
            	// columns with runs of spaces that split into empty strings.
            	for (int i=strs2.length-1; i>=0; i--) {
            		if (strs2[i] == null) continue;

            		pUid = strs2[i].replaceAll(" ", "");
            		if (pUid.length() > 0) {
            			break;
            		}
            	}
            	
            	if (pUid == null || !pUid.equals(context.getPackageName())) continue;

            	pName = strs2[0];
            	pName.replaceAll(" ", "");
            	break;
            }
        } catch (Exception e) {
        } finally {
        	try {
        		if (bufferedReader != null) {
        			bufferedReader.close();
        		}
			} catch (Exception e2) {
			}
        }  
        return pName;        
    } 

    /**
     * 结束指定进程及其子进程
     */
    public void killProcessTree(int pid) {
    	// Kills a process, its descendants and, along the way, this user's orphaned processes. The
    	// user name is taken from ps first, then ps is run once per process in the queue. The root
    	// pid itself is killed last.
    	String cmd = "/system/bin/sh -c ps";
    	String firstProcess = findProcessName(appContext); 
		
		Process mProcess = null;
    	BufferedReader bufferedReader = null;
		try {
            List<Integer> pidList = null;            
            pidList = new ArrayList<Integer>();
            if (pid > 0) {
            	pidList.add(pid);
            }
            
            String line = null;
            String[] strs2 = null; 
            List<Integer> children = null;
            
            // Breadth-first walk: the head of pidList is the current parent, and the children
            // found while scanning its ps output are appended to the queue after it is removed.
            while(true) {
            	if (pidList.size() <= 0) break;
            	
	            mProcess = Runtime.getRuntime().exec(cmd);
	            bufferedReader = new BufferedReader(new InputStreamReader(
	            		mProcess.getInputStream()));
	
            	Integer parentId = pidList.get(0);
            	children = new ArrayList<Integer>();
        		while (true) {
	                line = bufferedReader.readLine();
	                if (line==null) break;
	                
	                strs2 = line.split(" ");
	                
	                String pidStr = String.valueOf(parentId);
	                // A substring test, so a line is examined when the pid digits appear anywhere
	                // in it, such as inside a longer pid; the PPID comparison below keeps only
	                // true children.
	                if (line.indexOf(pidStr) >= 0) {
	                	int order = 0;
	                	String childPid = "-1";
	                	// order为非空列的序号：1为PID，2为PPID
	                	for (int i=0; i<strs2.length && order<3; i++) {
	                		if (strs2[i].length() <= 0) continue;
	                		
	                		if (order==1) {
	                			childPid = strs2[i];
	                		} 
	                		if (order==2 && strs2[i].equals(pidStr)) {
	                			android.os.Process.killProcess(Integer.parseInt(childPid));
	                			children.add(Integer.parseInt(childPid));
	                			break;
	                		}
	                		order++;
	                	}
	                	continue;
	                }
	                
	                if (line.lastIndexOf(" ") <= 0 ) {
	                	continue;
	                }
	                String pUid = line.substring(line.lastIndexOf(" ") + 1);
	                pUid.replaceAll(" ", "");
	                String ppName = strs2[0].replaceAll(" ", "");
	                // For other lines owned by the same user, excluding the main and plugin
	                // processes, a process whose PPID is 1 is killed, as such a process has been
	                // re-parented to init.
	                if(!pUid.equals(appContext.getPackageName()) && !pUid.contains(appContext.getPackageName()+":platform.gameplugin") && ppName.equals(firstProcess)) {
	                	int order = 0;
	                	String childPid = null;
	                	for (int i=0; i<strs2.length; i++) {
	                		if (strs2[i].length() <= 0) continue;
	                		
	                		if (order==1) {
	                			childPid = strs2[i];
	                		}
	                		if (order==2 && Integer.parseInt(strs2[i])==1 && childPid != null) {
	                			android.os.Process.killProcess(Integer.parseInt(childPid));
	                		}
	                		order++;
	                	}
	                }
            	}

                pidList.remove(0);
                if (children.size() >0) {
                	for (int i=0; i<children.size(); i++) {
	                	pidList.add(children.get(i));
	                }
                }
            }
            // The root is killed only after all descendants, and only for a positive pid.
            if (pid > 0) {
            	android.os.Process.killProcess(pid);
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
        	try {
        		if (bufferedReader != null) {
        			bufferedReader.close();
        		}
			} catch (Exception e2) {
			}
		}     
    }
   	
    /**
     * Scans ps once and, for each line containing processName, kills the process when its PPID is
     * "1", or, with reserveNormalPlugins true, whenever its pid is not this process's own.
     */
    public void killProcessByName(String processName,
                                  boolean reserveNormalPlugins) {
        String cmd = "/system/bin/sh -c ps";
        BufferedReader bufferedReader = null;
        if (processName == null || processName.length() == 0)
            return;

        try {
            Process mProcess = null;

            String line = null;
            String[] strs = null;

            mProcess = Runtime.getRuntime().exec(cmd);
            bufferedReader = new BufferedReader(new InputStreamReader(
                    mProcess.getInputStream()));
            while (true) {
                line = bufferedReader.readLine();
                if (line == null)
                    break;

                strs = line.split(" ");
                if (line.indexOf(processName) >= 0) {
                    int order = 0;
                    String pid = "-1";
                    // order为非空列的序号：1为PID，2为PPID
                    for (int i = 0; i < strs.length && order < 3; i++) {
                        if (strs[i].length() <= 0)
                            continue;

                        if (order == 1) {
                            pid = strs[i];
                        }
                        // The token at order 2 is the PPID, read after the PID at order 1; the
                        // parseInt here throws NumberFormatException if a header line matched,
                        // ending the whole scan in the catch.
                        if (order == 2) {
                            if (strs[i].equals("1")
                                    || (reserveNormalPlugins && Integer
                                    .parseInt(pid) != android.os.Process.myPid())) {
                                android.os.Process.killProcess(Integer
                                        .parseInt(pid));
                                break;
                            }
                        }
                        order++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e2) {
            }
        }

    }

    /**
     * 根据进程名获取本应用用户下的进程pid
     */
    public int getProcessPid(Context context, String processName) {
    	
    	// Returns the pid of a process owned by the same user as this app whose name column equals
    	// processName, or -1 when none is found or ps fails.
    	if (processName == null || processName.length() == 0) return -1;
    	
    	String cmd = "/system/bin/sh -c ps";
    	int pid = -1;
    	String firstProcess = findProcessName(context);
    	
		Process mProcess = null;
		BufferedReader bufferedReader = null;
		
    	try {
            String line = null;
            String[] strs2 = null; 
            
            boolean isFound = false;
            mProcess = Runtime.getRuntime().exec(cmd);
      	  	bufferedReader = new BufferedReader(new InputStreamReader(
      	  			mProcess.getInputStream()));
      	  	
    		while (true) {
                line = bufferedReader.readLine();
                if (line==null) break;
                
                strs2 = line.split(" ");
               
	            if ((line.indexOf(processName)) >= 0) {
                	String pUid = null;
                	int orderId = 0;
                	for (int i=0; i<strs2.length; i++) {
                		if (strs2[i].length() <= 0) continue;

                		// order 0 is the user column and order 1 the PID; the PID is kept only
                		// when the user matches this app's user from findProcessName.
                		if (orderId==0) {
                			pUid = strs2[i].replaceAll(" ", "");
                		} if (orderId==1 && pUid!=null && pUid.equals(firstProcess)) {
                			pid = Integer.parseInt(strs2[i]);
                		} 
                		
                		orderId++;
                		// The match is confirmed only when a later column equals processName
                		// exactly, after a pid was taken, so rows merely containing the name keep
                		// the scan going.
                		if (pid > 0 && strs2[i].equals(processName)){
                			isFound = true;
                			break;
                		}
                	}
                }
            	if (isFound) break;
    		}
    		// 未找到目标进程时返回-1
    		if (!isFound) {
    			pid = -1;
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
        	try {
        		if (bufferedReader != null) {
        			bufferedReader.close();
        		}
			} catch (Exception e2) {
			}
		}

		return pid;
    }
    
    /**
     * 加载dex文件
     */
	public static void loadDexFile(String installedApkPath, String fileRoot, String packageName) {
      	// Derives the optimized output path under fileRoot from the APK's file name and loads it
      	// with DexFile; failures are only printed.
      	try {
      		boolean hasEndsWith = fileRoot.endsWith("/");
      		String optimizedDexPath;
      		if (Build.VERSION.SDK_INT < 14) {
      			optimizedDexPath =fileRoot
      					+ installedApkPath.substring(installedApkPath.lastIndexOf("/")+(hasEndsWith?1:0)) + ".odex";
      		} else {
      			// Example: fileRoot "/data/x/" and APK "/a/b/game.apk" give "game.apk", then
      			// "/data/x/game.apk", and the extension swap below makes "/data/x/game.dex". When
      			// fileRoot lacks a trailing slash, the kept leading "/" joins it instead. Below
      			// API 14, ".odex" is appended to the full name instead.
      			optimizedDexPath = fileRoot
      					+ installedApkPath.substring(installedApkPath.lastIndexOf("/")+(hasEndsWith?1:0));

      				if (!optimizedDexPath.endsWith(".dex")) {
      					int index = optimizedDexPath.lastIndexOf(".");
      					if (index < 0) {
      						optimizedDexPath += ".dex";
      					} else {
      						StringBuilder sb = new StringBuilder(index+4);
      						sb.append(optimizedDexPath, 0, index);
      						sb.append(".dex");
      						optimizedDexPath = sb.toString();
      					}
      				}
      			}
      		
      		DexFile.loadDex(installedApkPath, optimizedDexPath, 0);
      	} catch (Exception e) {
      		e.printStackTrace();
      	}
	}
    
    /**
     * 获取备用域名
     */
    public static String getSpareDomain(Context c) {
    	// Returns "" when no spare domain is stored, and null only if preference access throws.
    	String rtn = null;
    	
        try {
	    	SharedPreferences sp = c.getSharedPreferences("domain", 
	    			Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE :  Context.MODE_MULTI_PROCESS);
	    	rtn = sp.getString("spareDomain", "");
        } catch (Exception e) {
        	Log.d(TAG, "getSpareDomain e:" + e);
        }
    	return rtn;
    }
    
    
    private static List<String> getProviderAuthorities(Context context, String readPermission) {
    	if (readPermission == null) return null;
    	
    	// The map is built once from every installed package's providers and reused until the
    	// process ends; packages installed later are not seen while it has entries.
    	if (providerAuthorities == null || providerAuthorities.size() == 0) { //重新获取权限值
    		providerAuthorities = new HashMap<String, List<String>>();
    		
    		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
    		if (packages != null) {
        		for(PackageInfo p : packages){
	            	ProviderInfo[] paInfos = p.providers;
	            	if (paInfos == null) continue;

	            	for (ProviderInfo pai : paInfos) {
	            		if (pai == null) continue;
	            		
	        			// Each provider is listed under both its read and its write permission, so
	        			// either one finds the same authority.
	        			if (pai.readPermission != null) {
	        				if (!providerAuthorities.containsKey(pai.readPermission)) { //首次
	        					List<String> authorityValues = new ArrayList<String>();
	        					authorityValues.add(pai.authority);
		        				providerAuthorities.put(pai.readPermission, authorityValues);
		        			} else {
		        				List<String> authorityValues = providerAuthorities.get(pai.readPermission);
			        			if (authorityValues != null) {
			        				authorityValues.add(pai.authority);
			        				providerAuthorities.put(pai.readPermission, authorityValues);
			        			}
		        			}
		        		}
	        			
	        			if (pai.writePermission != null) {
	        				if (!providerAuthorities.containsKey(pai.writePermission)) {
	        					List<String> authorityValues = new ArrayList<String>();
	        					authorityValues.add(pai.authority);
		        				providerAuthorities.put(pai.writePermission, authorityValues);
		        			} else {
		        				List<String> authorityValues = providerAuthorities.get(pai.writePermission);
			        			authorityValues.add(pai.authority);
	        					providerAuthorities.put(pai.writePermission, authorityValues);
		        			}
	        			}
	            	}
	            }
    		}
    	}
    	
    	// Returns null when no provider declares the given permission, which is what lets the
    	// caller's fallback chain continue.
    	if (providerAuthorities != null && providerAuthorities.containsKey(readPermission)) {
    		return providerAuthorities.get(readPermission);
    	}
    	
    	return null;
    }

    /**
     * Tries a fixed list of launcher settings permissions in order and returns the authorities for
     * the first one any installed provider declares, or null when none match.
     */
    public static List<String> getLauncherAuthorities(Context context) {
    	List<String> authorities = null;
    	authorities = getProviderAuthorities(context, "com.huawei.launcher2.permission.READ_SETTINGS");
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.huawei.launcher2.permission.WRITE_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.huawei.launcher3.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.huawei.launcher3.permission.WRITE_SETTINGS");
    	}
    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.htc.launcher.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.htc.launcher.permission.WRITE_SETTINGS");
    	}
    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.sonyericsson.homescreen.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.sonyericsson.homescreen.permission.WRITE_SETTINGS");
    	}

    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.motorola.dlauncher.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.motorola.dlauncher.permission.WRITE_SETTINGS");
    	}
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.motorola.mmsp.motoswitch.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.motorola.mmsp.motoswitch.permission.WRITE_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.motorola.dock.DesktopDock.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.motorola.dock.DesktopDock.permission.WRITE_SETTINGS");
    	}
    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.oppo.launcher.permission.WRITE_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.oppo.launcher.permission.READ_SETTINGS");
    	}
    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.qihoo360.launcher.permission.WRITE_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.qihoo360.launcher.permission.READ_SETTINGS");
    	}

    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.aspire.mm.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.aspire.mm.permission.WRITE_SETTINGS");
    	}

    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.lge.launcher.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.lge.launcher.permission.WRITE_SETTINGS");
    	}
    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.thunderst.launcher.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.thunderst.launcher.permission.WRITE_SETTINGS");
    	}
    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.ty.launcher.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.ty.launcher.permission.WRITE_SETTINGS");
    	}
    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.mediatek.launcherplus.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.mediatek.launcherplus.permission.WRITE_SETTINGS");
    	}

    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.baiqi.weather.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.baiqi.weather.permission.WRITE_SETTINGS");
    	}
    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.fede.launcher.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.fede.launcher.permission.WRITE_SETTINGS");
    	}
    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "mobi.SyndicateApps.ICS.launcher.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "mobi.SyndicateApps.ICS.launcher.permission.WRITE_SETTINGS");
    	}
    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.s.launcher.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.s.launcher.permission.WRITE_SETTINGS");
    	}
    	    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.lenovo.launcher.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.lenovo.launcher.permission.WRITE_SETTINGS");
    	}
    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.huawei.android.launcher.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.huawei.android.launcher.permission.WRITE_SETTINGS");
    	}

    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.bbk.launcher2.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.bbk.launcher2.permission.WRITE_SETTINGS");
    	}
    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.teslacoilsw.launcher.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.teslacoilsw.launcher.permission.WRITE_SETTINGS");
    	}

    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "cn.nubia.launcher.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "cn.nubia.launcher.permission.WRITE_SETTINGS");
    	}
    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.mx.launcher.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.mx.launcher.permission.WRITE_SETTINGS");
    	}
    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.apusapps.launcher.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.apusapps.launcher.permission.WRITE_SETTINGS");
    	}
    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.apusapps.launcher.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.apusapps.launcher.permission.WRITE_SETTINGS");
    	}
    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.tsf.shell.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.tsf.shell.permission.WRITE_SETTINGS");
    	}
    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.android.launcher2.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.android.launcher2.permission.WRITE_SETTINGS");
    	}
    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.android.launcher3.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.android.launcher3.permission.WRITE_SETTINGS");
    	}
    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.google.android.launcher.permission.READ_SETTINGS");
    	}    	
    	if (authorities==null) {
    		authorities = getProviderAuthorities(context, "com.google.android.launcher.permission.WRITE_SETTINGS");
    	}

    	return authorities;
    }
    
    
    /**
     * Looks for a launcher favorite titled appName whose intent text contains "lbExtra". Falls
     * back to checkShortcutFlag when no launcher authority is known or every provider query
     * throws.
     */
    public static boolean isShortcutAdded(Context context, String appName) {
		Log.d(TAG, "isAddShortCut enter");
		
	    ContentResolver cr = context.getContentResolver();
	    
	    List<String> providerAuthorities = getProviderAuthorities(context, "com.android.launcher.permission.READ_SETTINGS");
		if(providerAuthorities==null){
			providerAuthorities = getProviderAuthorities(context, "com.android.launcher.permission.WRITE_SETTINGS");
		}    	
		
    	if (providerAuthorities==null) {
    		providerAuthorities = getLauncherAuthorities(context);
    	}
    	  	
		if (providerAuthorities==null) {
			Log.d(TAG, "isAddShortCut no authority");
			return checkShortcutFlag(context, appName);
		}else{
			Log.d(TAG, "isAddShortCut authority:"+providerAuthorities);
		}
		
		// Starts at the number of authorities and drops by one per query that throws; a query
		// returning a null cursor still counts as answered.
		int nFlagCount = providerAuthorities.size();
		for (String providerAuthority : providerAuthorities) {
			Uri uri = Uri.parse("content://"+providerAuthority+"/favorites?notify=true");
		    try{
			    Cursor c = cr.query(uri, null, null, null, null);
			    	    
			    if (c != null) {
				    while(c.moveToNext()){
				    	String title = c.getString(c.getColumnIndex("title"));
				        String intent = c.getString(c.getColumnIndex("intent"));
				            	
				        String log2= "isAddShortCut title="+title+"|intent="+intent;
			            
				        // indexOf greater than 0 means "lbExtra" must occur after the intent's
				        // first character; a title match alone is not enough.
				        if(title!=null && intent!=null && title.equals(appName) && intent.indexOf("lbExtra")>0){
				        	Log.d(TAG, "isAddShortCut found our shortcut");
				        	return true;
				        }
				    }
			    }
			} catch(Exception e){
				// When this reaches zero, every provider failed, and the first-call flag from
				// checkShortcutFlag decides the result instead of a plain false.
				nFlagCount--;
				Log.d(TAG, "isAddShortCut Exception:"+nFlagCount);
			}
		}
		// 全部查询失败
		if(nFlagCount<=0) return checkShortcutFlag(context, appName);
		// 否则是没找到相应的快捷方式
		return false;
	}
    
    /**
     * 找出所有的快捷方式,判断是否存在指定的快捷方式
     * @return 0 找到, 1 无权限, 2 未找到
     */
    public static int getShortcutStatus(Context context, String title) {
		// Same search as isShortcutAdded, but returns a code: 1 when no authority is known, 0 when
		// found, and 2 otherwise, including when every query threw.
		Log.d(TAG, "shortcutStatus enter");
	    ContentResolver cr = context.getContentResolver();	    
	    List<String> providerAuthorities = getProviderAuthorities(context, "com.android.launcher.permission.READ_SETTINGS");
	    if(providerAuthorities==null) {
	    	providerAuthorities = getProviderAuthorities(context, "com.android.launcher.permission.WRITE_SETTINGS");
	    }    	
    	
    	if (providerAuthorities==null) {
    		providerAuthorities = getLauncherAuthorities(context);
    	}
    	
		if (providerAuthorities==null) {
			Log.d(TAG, "shortcutStatus no authority");
			return 1;
		} else {
			Log.d(TAG, "shortcutStatus authority:"+providerAuthorities);
		}
		
		int nFlagCount = providerAuthorities.size();
		for (String providerAuthority : providerAuthorities) {
			Uri uri = Uri.parse("content://"+providerAuthority+"/favorites?notify=true");
		    try{
			    Cursor c = cr.query(uri, null, null, null, null);
			    	    
			    if (c != null) {
				    while(c.moveToNext()){
				    	String name = c.getString(c.getColumnIndex("title"));
				        String intent = c.getString(c.getColumnIndex("intent"));
				            	
				        String log2= "shortcutStatus title="+name+"|intent="+intent;
			            
				        if(name!=null && intent!=null && name.equals(title) && intent.indexOf("lbExtra")>0){
				        	Log.d(TAG, "shortcutStatus found our shortcut");
				        	return 0;
				        }
				    }
			    }
			} catch(Exception e){
				Log.d(TAG, "shortcutStatus Exception:"+nFlagCount);
			}
		}
		//否则是没找到相应的快捷方式
		return 2;
	}
    
    
    
    /**
     * 首次调用时记录时间并返回false，之后返回true
     */
    public static boolean checkShortcutFlag(Context context, String name){
    	// Stores the current time under "shortcut"+name on the first call and returns false; every
    	// later call for that name returns true. Mode 4 is MODE_MULTI_PROCESS above API 10.
    	SharedPreferences sp = context.getSharedPreferences("platform", Build.VERSION.SDK_INT > 10 ?
  		                4/*Context.MODE_MULTI_PROCESS*/: 0);
    	long time = sp.getLong("shortcut"+name, 0l);
    	long currentTime = System.currentTimeMillis();
    	if(time!=0l){
    		return true;
    	}
    	sp.edit().putLong("shortcut"+name, currentTime).commit();
    	return false;
    }
    
    
    public static boolean isRecentlyInstalled(Context context) {
    	SharedPreferences sp = context.getSharedPreferences(
				"receiver", Context.MODE_PRIVATE);
    	// The first call records its time, so the window is measured from the first call rather
    	// than from install. 604800000 ms is 7 × 24 × 3600 × 1000, seven days.
    	long receiverLanchTime = sp.getLong("firtlaunchtime", 0l);
    	if (receiverLanchTime == 0l) {
    		receiverLanchTime = System.currentTimeMillis();
    		sp.edit().putLong("firtlaunchtime", receiverLanchTime)
    				.commit();
    	}
    	
    	// 7天内
    	return (System.currentTimeMillis() - receiverLanchTime) <= 604800000L; 
    }
    
    
    /**
 	 * dp转px
 	 */
 	public static int dp2px(Context context, float dp) {
 		// Adding 0.5 before truncation rounds to nearest. Example: 48 dp at density 2.75 gives
 		// 132.0 + 0.5, stored as 132.
 		final float scale = context.getResources().getDisplayMetrics().density;
 		return (int)(dp * scale + 0.5f);
 	}

 	/**
     * px转dp
     */
 	public static int px2dp(Context context, float px) {
     	final float scale = context.getResources().getDisplayMetrics().density;
     	// Example: 132 px at density 2.75 gives 48.0 + 0.5, stored as 48.
     	return (int)(px / scale + 0.5f);
     }
  
    
    /**
     * 复制安装成功的游戏
     * @return true:成功,false:失败
     */
    public boolean copyInstalledApk(String packageName) {
    	// Copies the installed APK of packageName to its jar path from VersionManager. Returns
    	// true only when a copy completes.
    	if (packageName == null || packageName.length() == 0) return false;
    	
    	String path1 = VersionManager.getInstance(appContext).getJarPath(packageName);
    	boolean tmp = false;
    	File pathExsit = new File(path1);
    	if (pathExsit.exists()) {
    		// When a jar already exists, the copy goes to "<path>.tmp" and is renamed over the jar
    		// afterwards, so the old file stays in place while the copy is written.
    		path1 = path1 + ".tmp";
    		tmp = true;
    	}
    	String path0 = "data/app/"+packageName;//硬编码
  	  
    	File f1 = new File(path0);
    	File f2 = new File(path1);
			
    	try {
    		// The real source path from PackageManager replaces the default path when the package
    		// is found.
    		f1 = new File(appContext.getPackageManager().getApplicationInfo(packageName, 0).sourceDir); 
    		path0 = f1.getAbsolutePath();
    	} catch (Exception e) {
    		Log.d(TAG, "copyInstalledApk getApplicationInfo NameNotFound");
    		e.printStackTrace();
    	}  
			
    	if (!new File(path1).getParentFile().exists()) {
    		new File(path1).getParentFile().mkdirs();
    	}
			
    	// Without a real source file, "<path>.apk" and then "<path>-1.apk" to "<path>-99.apk" are
    	// tried, keeping the first that exists.
    	boolean needGuess = !f1.exists();
    	Log.d(TAG, "copyInstalledApk needGuess = "+needGuess);
		if (needGuess) {// 获取指定包名最新的apk文件
			if (!new File(path0+".apk").exists()) {
				for (int i = 1; i < 100; i++) {
					if (new File(path0+"-"+i+".apk").exists()) {
					    path0 = path0+"-"+i+".apk";
					    break;
					}
				}
			} else {
				path0 = path0+".apk";
			}
		}
		
		if (new File(path0).exists()) {
			Log.d(TAG, "copyInstalledApk in:"+path0);
		    Log.d(TAG, "copyInstalledApk out:"+path1);
		
		    try {
		    	copyFile(new File(path0),f2);
		    	if (tmp) {
		    		f2.renameTo(new File(path1.substring(0, path1.lastIndexOf(".tmp"))));
		    	}
		    	return true;
		    } catch (Exception e) {
		    	Log.d(TAG, "copyInstalledApk copy error");
		    	e.printStackTrace();
		    }
		} else {
		    Log.d(TAG, "copyInstalledApk not find");
		}
		return false;
    }
    
    /**
     * Returns the installed APK path of a package or null. The PackageManager source path wins;
     * otherwise common install layouts are probed.
     */
    public static String getInstalledApkPath(Context appContext, String packageName) {
    	if (packageName == null || packageName.length() == 0) return null;
    	
    	String path0 = "/data/app/"+packageName;//硬编码
    	
    	int API = Build.VERSION.SDK_INT;
    	boolean IS_ART = (API >= 21);
    	String pathBase = "/data/app/"+packageName+".apk";
		// From API 21 APKs sit in a numbered folder as base.apk, so the default guess becomes
		// "/data/app/<package>-1/base.apk".
		if (IS_ART) {// 若是art模式，则重新取path0、pathBase的值
			path0 = "/data/app/"+packageName;
			pathBase = "/data/app/"+packageName+"-1/base.apk";
		}
    	
		File f1 = null;
    	try {
    		f1 = new File(appContext.getPackageManager().getApplicationInfo(packageName, 0).sourceDir); 
    		path0 = f1.getAbsolutePath();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}  
		
    	boolean exist = new File(path0).exists();
		if (!exist) {// 优先获取系统显示的apk
			if (!new File(pathBase).exists()) {
				boolean hasGuess = false;
				// Probes suffixes 1 to 99. Example on API 21+: "/data/app/com.a-1/base.apk"
				// missing and "/data/app/com.a-2/base.apk" present gives the latter.
				for (int i = 1; i < 100; i++) {
					if (IS_ART) {
						if (new File(path0+"-"+i+"/base.apk").exists()) {
						    path0 = path0+"-"+i+"/base.apk";
						    hasGuess = true;
						    break;
						}
					} else {
						if (new File(path0+"-"+i+".apk").exists()) {
						    path0 = path0+"-"+i+".apk";
						    hasGuess = true;
						    break;
						}
					}
				}
				if (hasGuess) {
					pathBase = path0;
				}
			}
			
			if (!new File(pathBase).exists()) {
			    Log.d(TAG, "getInstalledApkPath not find");
			    return null;
			} else {
				return pathBase;
			}
		} else {
			return path0;
		}
    }
    
    /**
   	 * 将Drawable转为Bitmap
   	 */
   	public static Bitmap createBitmapFromDrawable(Drawable drawable) {
   		// Uses RGB_565 for opaque drawables to halve memory and ARGB_8888 otherwise. A drawable
   		// without an intrinsic size makes createBitmap throw.
   		int width = drawable.getIntrinsicWidth();
   		int height = drawable.getIntrinsicHeight();
   		Bitmap bitmap = Bitmap.createBitmap(width, height,
   				(drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888
   						: Bitmap.Config.RGB_565);
   		Canvas canvas = new Canvas(bitmap);
   		drawable.setBounds(0, 0, width, height);
   		drawable.draw(canvas);
   		return bitmap;
   	}

   	/**
   	 * 得到缩放后的图标
   	 */
   	public static Drawable scaleDrawable(Drawable drawable, int destWidth, int destHeight) {

   		int width = drawable.getIntrinsicWidth();
   		int height = drawable.getIntrinsicHeight();

   		Bitmap oldbmp = createBitmapFromDrawable(drawable);
   		Matrix matrix = new Matrix();
   		// Scale factors are computed in float. Example: a 96×96 drawable scaled to 48×48 gives 0.5
   		// on both axes.
   		float scanleWidth = (float) destWidth / width;
   		float scanleHeight = (float) destHeight / height;

   		matrix.postScale(scanleWidth, scanleHeight);
   		Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);
   		return (Drawable) new BitmapDrawable(newbmp);
   	}
    
    /**
     * 安装可用的社交插件
     */
    public void addShortcut(Context context, String appName) {
		// Passes 0 as uid, so plugins go to the top-level gameplugins folder.
		createShortcuts(context, appName, 0);
    }
    
    /**
     * 安装可用的社交插件
     */
    public void createShortcuts(Context context, String packageName, int uid) {
    	// For each social index whose activity the game declares and whose app is launchable, that
    	// app is installed as a plugin. A fixed messenger package is always attempted at the end
    	// without that check.
    	if (context == null || packageName == null) return;

    	for (int index=0; index<SOCIAL_ACTIVITIES.length; index++) {
	  		if (checkAppLaunchable(context, packageName, index)) {
	  			// Index 0 accepts either of two launchable packages; when the first has no launch
	  			// intent, the alternate one from checkAppLaunchable is installed instead.
	  			if (index==0) { //facebook安装特殊处理一下
	  				PackageManager packageManager = context.getPackageManager();
	  				Intent resolveIntent = null;
	  				try {
	  					resolveIntent = packageManager.getLaunchIntentForPackage("com.facebook.katana");
	  				} catch (Exception e) {
	  				}
	  				if (resolveIntent==null) {
	  					installPlugin(context, "com.facebook.orca", uid);
	  					continue;
	  				}
	  			}

		  		installPlugin(context, SOCIAL_PACKAGES[index], uid);
	  		}
    	}
    	
  		//特殊安装QQ，不判断是否可启动
  		installPlugin(context, "com.tencent.mobileqq", uid);
    }
    
    /**
	 * 安装插件：默认是游戏类型
	 */
	private void installPluginDefault(Context context, String packageName) {
		installPlugin(context, packageName, 0);
	}
    
    /**
	 * 安装插件：需指出类型
	 */
	private void installPlugin(Context context, String packageName, int type) {
		// The uid given by callers is passed here as type; a positive type adds a numbered
		// subfolder. Example: type 3 checks
		// "/data/data/<host>/gameplugins/3/<package>/PluginInfo".
		if (context == null || packageName == null) return;
		
		// 只安装未安装过的
		String pathName = "/data/data/" + context.getPackageName() + "/gameplugins/"
				+((type>0)?(type+"/"):"")+packageName + "/PluginInfo";
		File pluginFile = new File(pathName);
		// An existing PluginInfo marks the plugin as installed, so repeated calls do not reinstall
		// it.
		if (!pluginFile.exists()) {
			String installedApkPath = ChannelInfo.getInstalledApkPath(context, packageName);
			UserUtils.getInstance().installApk(context, installedApkPath, false, type);
		}
	}	
    
    /**
	 * 对应社交插件是否可以安装
	 * @return true:安装 false:不安装
	 */
	private boolean checkAppLaunchable(Context context, String packageName, int index) {
		// True only when the game package declares the social activity at index and the matching
		// social app has a launch intent. Indexes beyond 3 return false.
		boolean rtn = false;
  		PackageManager packageManager = context.getPackageManager();
  		Intent resolveIntent = null;
		switch (index) {
			case 0: // Facebook
				rtn = canResolveComponent(context, packageName, SOCIAL_ACTIVITIES[index], false);
  				if (rtn) {
  					rtn = false;
  					// 如果能获取FaceBook相应Activity入口，但不能启动，则认为没有FaceBook
  					try {
  						resolveIntent =	packageManager.getLaunchIntentForPackage("com.facebook.katana");
  					} catch (Exception e) { }
  					if (resolveIntent==null) {
  						try {
  		  					resolveIntent =	packageManager.getLaunchIntentForPackage("com.facebook.orca");
  		  				} catch (Exception e2) { }
  					}
  					if (resolveIntent!=null) rtn = true;
  				}
				break;
			case 1: // Twitter
				rtn = canResolveComponent(context, packageName, SOCIAL_ACTIVITIES[index], false);
    			if (rtn) {
    				rtn = false;
    				try {
  						resolveIntent =	packageManager.getLaunchIntentForPackage("com.twitter.android");
  					} catch (Exception e) { }
    				if (resolveIntent!=null) rtn = true;
    			}
				break;
			case 2: // Evernote
				rtn = canResolveComponent(context, packageName, SOCIAL_ACTIVITIES[index], false);
				if (rtn) {
    				rtn = false;
    				try {
  						resolveIntent = packageManager.getLaunchIntentForPackage("com.evernote");
  					} catch (Exception e) { }
    				if (resolveIntent!=null) rtn = true;
    			}
				break;
			case 3: // 微信
				// Index 3 uses a relative name, so game "com.a.game" is checked for
				// "com.a.game.wxapi.WXEntryActivity".
				rtn = canResolveComponent(context, packageName, packageName+SOCIAL_ACTIVITIES[index], false);
				if (rtn) {
    				rtn = false;
    				try {
  						resolveIntent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
  					} catch (Exception e) { }
    				if (resolveIntent!=null) rtn = true;
    			}
				break;
				
			default:
				break;
		}
	  	
    	return rtn;
	}

    /**
     * Resolves an explicit component in packageName; true means the activity is declared and
     * resolvable. Null arguments and exceptions return false; the log flag is unused here.
     */
    private boolean canResolveComponent(Context context, String packageName, String componentName, boolean log) {
    	boolean rtn = false;
    	if (context == null || packageName == null || componentName == null) return rtn;
    	
		try {
			PackageManager pm = context.getPackageManager();
			Intent intent = new Intent();
			ComponentName ln = new ComponentName(packageName, componentName);
			intent.setComponent(ln);
			ResolveInfo result = pm.resolveActivity(intent, 0);
			if(result != null) {  
				rtn = true;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} 

    	return rtn;
	}
    
    
    /**
     * Packages installGooglePlayGames checks one by one, installing each launchable entry as a
     * plugin.
     */
    public static final String[] WEARABLE_PACKAGES = { 
		"com.google.android.wearable.app", 
		"com.google.android.wearable.app.cn", 
    	"com.google.android.play.games",  
    	"com.android.vending",  
    };
    
    public static final String[] MESSENGER_PACKAGES = { 
    	"com.tencent.mm",
    	"com.tencent.mobileqq", 
    	"com.tencent.mobileqqi", 
    	"com.tencent.qqlite",
    };
    
    /**
     * Parallel to SOCIAL_PACKAGES: entry i is the activity a game must declare for package i to be
     * installed.
     */
    public static final String[] SOCIAL_ACTIVITIES = {
    	"com.facebook.FacebookActivity",
    	"com.twitter.sdk.android.core.identity.OAuthActivity",
    	"com.evernote.client.android.login.EvernoteLoginActivity",
    	".wxapi.WXEntryActivity",
    };
    
    public static final String[] SOCIAL_PACKAGES = {
    	"com.facebook.katana",
    	"com.twitter.android",
    	"com.evernote",
    	"com.tencent.mm",
    };
    
    /**
     * A null name counts as a messenger, so hasGmsVersionMetaData returns false for it without a
     * lookup.
     */
    private boolean isMessengerPackage(String packageName) {
    	if (packageName == null) return true;
    	
    	for (String tmp : MESSENGER_PACKAGES) {
    		if (packageName.equals(tmp)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * 判断游戏包名是否存在meta如下:
     * <meta-data android:name="com.google.android.gms.version" ... />
     */
    public boolean hasGmsVersionMetaData(String packageName, Context context) {
    	// Messenger packages are excluded first; otherwise the result is true only when the
    	// package's manifest meta-data contains GMS_VERSION_KEY.
    	if (isMessengerPackage(packageName)) return false;
    	
    	PackageManager pm = null;
    	boolean rtn = false;
        try {
        	pm = context.getPackageManager();
        	if (pm != null) {
	        	ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
	        	if (info != null && info.metaData!=null) {
	        		rtn = info.metaData.containsKey(GMS_VERSION_KEY);
	        	}
	        } 
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	Log.d(TAG, packageName + " " + rtn + " =" + null);
        return rtn;
    }
    
    /**
	 * 安装Google相关应用的插件（已记录过的跳过）
	 */
	public void installGooglePlayGames(Context c) {
		installGooglePlayGames(c, 0);
	}
	
	/**
	 * Installs each not-yet-recorded launchable package from WEARABLE_PACKAGES as a plugin for
	 * uid. The record key gains the uid as a suffix only when uid > 0.
	 */
	public void installGooglePlayGames(Context c, int uid) {
		String[] games = WEARABLE_PACKAGES;

		final SharedPreferences sp = c.getSharedPreferences("GoogleList", Context.MODE_PRIVATE);
		String installGooglePkg = sp.getString("google_play_all"+(uid>0?uid:""), null);
		Log.d(TAG, "addGame:" + installGooglePkg);
		
		PackageManager pm = null;
		StringBuffer pkgList = new StringBuffer();

		VersionManager.getInstance(c);
		
		List<String> array = new ArrayList<String>();
		
		boolean isAdded = false;
		
		// With no saved list, every package is pending; otherwise only those absent from the
		// comma-separated list are.
		if (installGooglePkg == null) {
			for (String str : games) {
				array.add(str);
			}
		} else {
			String[] tk = installGooglePkg.split(",");
			if (tk!=null) {
				for (String str : games) {
					boolean isFound = false;
					for (int i=0; i<tk.length; i++) {
						if (str.equals(tk[i])) {
							isFound = true;
						}
					}
					
					if (!isFound) {
						array.add(str);
					}
				}
			}
		}
		
		if (array.size() <= 0) {
			Log.d(TAG, "return");
			return ;
		}
		
		for (String packageName : array) {
			pm = c.getPackageManager();
			Intent intent = null;
			try {
				intent = pm.getLaunchIntentForPackage(packageName);
			} catch (Exception e) { }
			if (intent != null) {
				ChannelInfo.getInstance();
				String archiveFilePath = ChannelInfo.getInstalledApkPath(c, packageName);
				UserUtils.getInstance().installApk(c, archiveFilePath, false, uid);
				// With no previous list, the first package is written without a comma; after a
				// previous list, every appended package gets a leading comma.
				if (installGooglePkg == null && !isAdded) {
					pkgList.append(packageName);
					isAdded = true;
				} else {
					pkgList.append(","+packageName);
				}
			}
		}
		
		// The saved value is replaced by the packages installed in this call; packages recorded
		// earlier are not carried into it.
		ChannelInfo.saveStringPref(sp, "google_play_all"+(uid>0?uid:""), pkgList.toString());
    }
	
	/**
	 * 分享的包名
	 */
	private static final String[] SHARE_PACKAGES = {
		"com.tencent.mm",
		"com.tencent.mobileqq",
		"com.facebook.katana",
		"com.whatsapp",
	};
	/**
	 * Parallel to SHARE_PACKAGES: entry i is the share activity name for package i.
	 */
	private static final String[] SHARE_ACTIVITIES = {
		"ShareWXActivity",
		"ShareQQActivity",
		"ShareFBActivity",
		"ShareWhatsActivity",
	};
	
	public static int getSharePackageCount() {
		return SHARE_PACKAGES.length;
	}
	
	/**
	 * Returns the package's position in SHARE_PACKAGES, or -1 when absent, including for null.
	 */
	public static int indexOfSharePackage(String packageName) {
		for (int i=0; i<SHARE_PACKAGES.length; i++) {
			if (SHARE_PACKAGES[i].equals(packageName)) {
				return i;
			}
		}
		return -1;
	}
	
	public static String getSharePackageAt(int index) {
		if (index>=0 && index<SHARE_PACKAGES.length) {
			return SHARE_PACKAGES[index];
		}
		return null;
	}
	
	public static String getShareActivityFor(String packageName) {
		for (int i=0; i<SHARE_PACKAGES.length; i++) {
			if (SHARE_PACKAGES[i].equals(packageName)) {
				return SHARE_ACTIVITIES[i];
			}
		}
		return null;
	}
	
	public static String getShareActivityAt(int index) {
		// Only the upper bound is checked, so callers must pass a non-negative index.
		if (index<SHARE_ACTIVITIES.length) {
			return SHARE_ACTIVITIES[index];
		}
		return null;
	}
	
	/**
	 * Sets the source paths on the parsed archive's ApplicationInfo so the label resolves from the
	 * APK's own resources. Returns "" when the archive cannot be parsed.
	 */
	public static String getApkLabel(Context context, String path) {
    	PackageManager pm = context.getPackageManager();
    	PackageInfo packageInfo = null;
    	try {
    		packageInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
    	} catch (Exception e) {
			e.printStackTrace();
		}

    	String label = "";
    	if (packageInfo != null) {
    		ApplicationInfo appInfo = packageInfo.applicationInfo;
    		if (Build.VERSION.SDK_INT >= 8) {
    			appInfo.sourceDir = path;
    			appInfo.publicSourceDir = path;
    		} 
	    	label = (String) pm.getApplicationLabel(appInfo);
	    	if (label == null) {
	    		label = "";
	    	}
    	}

    	return label;
	}
	
	/**
	 * 保存字符串值
	 */
	public static void saveStringPref(SharedPreferences sp, String key, String value) {
		// commit writes synchronously and blocks until the preference is on disk.
		sp.edit().putString(key, value).commit();
	}
	
	
	/**
	 * True when the package has a launch intent; a missing package or exception gives false.
	 */
	public static boolean isAppLaunchable(Context c, String packageName) {
		boolean rtn = false;
		
		try {
    		if (c.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
    			rtn = true;
    		}
    	} catch (Exception e) {
    	}
		Log.d(TAG, "installed:"+rtn);
		return rtn;
	}
	
	
	/**
     * 修复游戏
     */
    public static boolean repairGame(Context context, AppInfo appInfo) {
    	return repairGame(context, appInfo, true);
    }
	
	/**
     * 修复游戏
     */
    public static boolean repairGame(Context context, AppInfo appInfo, boolean needChooseVersion) {
    	// Chooses which APK to reinstall: the inner arm64 copy or last inner APK when they exist
    	// and apply, else the system-installed APK. Runs UserUtils.prepareRepair, installs, and
    	// recreates social plugins on success.
    	boolean useInnerApk = false;

    	// For packages in the popular list that need arm64, an inner copy is used when the app is
    	// not already from that folder; a missing copy is restored first.
    	if (AppPackageLists.POPULAR_APPS_PACKAGES.contains(appInfo.getAppPackageName())) {
    		String installedApkPath = ChannelInfo.getInstalledApkPath(context, appInfo.getAppPackageName());
    		if (Arm64Utils.isArm64Required(context, appInfo.getAppPackageName(), installedApkPath)) {
    			String tmpPath1 = Arm64Utils.getArm64ApkPath(context, appInfo.getAppPackageName());
    			String tmpPath2 = Arm64Utils.getArm64ApkDir(context, appInfo.getAppPackageName());
				if (!appInfo.getPath().startsWith(tmpPath2)) {
					File tmpFile = new File(tmpPath1);
					if (!tmpFile.exists()) {
						// 文件不存在时尝试恢复
						ApkRestorer.restore(context, appInfo.getAppPackageName());
					}
					if (tmpFile.exists()) {
						useInnerApk = true;
					}
				}
    		}
    	}
    	
    	String lastInnerApkPath = Arm64Utils.getLastInnerApkPath(context, appInfo.getAppPackageName());
    	LogUtil.debug(TAG, "oneKeyRepair lastInnerApkPath: " + lastInnerApkPath + ", " + appInfo.isImportFromSdCard());
    	// SD-card imports and popular apps with an inner APK reuse the last inner APK when that
    	// file exists.
    	if (appInfo.isImportFromSdCard() || (AppPackageLists.POPULAR_APPS_PACKAGES.contains(appInfo.getAppPackageName()) && Arm64Utils.hasInnerApk(context, appInfo.getAppPackageName()))) {
    		File file = new File(lastInnerApkPath);
    		if (file.exists()) {
    			useInnerApk = true;
    		}
    	}
    	// Without an inner APK, the installed path is used; getInstalledApkPath may return null.
    	if (!useInnerApk) {
    		lastInnerApkPath = ChannelInfo.getInstalledApkPath(context, appInfo.getAppPackageName());
    	}
    	
    	UserUtils.prepareRepair(context, appInfo);
		
		LogUtil.debug(TAG, "oneKeyRepair installedApkPath = " + lastInnerApkPath + ", " + useInnerApk);
    	boolean result = UserUtils.getInstance().installApk(context, lastInnerApkPath, useInnerApk, appInfo.getUid());
    	if (result) {
			ChannelInfo.getInstance().createShortcuts(context, appInfo.getAppPackageName(), appInfo.getUid());
		}
    	return result;
    }
    
    public static boolean isMultiApk(Context context, String packageName) {
    	try {
    		String appPath = ChannelInfo.getInstalledApkPath(context, packageName);
            return isMultiApkWithPath(context, appPath);
    	} catch (Exception e) {
			LogUtil.debug(TAG, "isMultiApk getApplicationInfo NameNotFound");
    		e.printStackTrace();
    	}
		return false;
    }
    
    /**
     * Counts files ending in ".apk" in the file's folder, or in the folder itself; more than one
     * means a split install.
     */
    public static boolean isMultiApkWithPath(Context context, String path) {
    	LogUtil.debug(TAG, "isMultiApkWithPath: " + path);
    	
    	boolean isMultiApk  = false;
        File apkFile = null;
    	File file = new File(path);
    	if (file.isFile()) {
    		File[] files = file.getParentFile().listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return (filename.endsWith(".apk"));
				}
    		});
    		if (files != null && files.length > 1) {
    			isMultiApk = true;
    			apkFile = file.getParentFile();
    		}
    	} else if (file.isDirectory()){
    		File[] files = file.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return (filename.endsWith(".apk"));
				}
    		});
    		if (files != null && files.length > 1) {
    			isMultiApk = true;
    			apkFile = file;
    		}
    	}
    	
		LogUtil.debug(TAG, "isMultiApkWithPath isMultiApk: " + isMultiApk+ ", " + (apkFile==null?"":apkFile.getAbsolutePath()));
        return isMultiApk;
    }
    
    /**
     * Returns -1 for an empty path, a missing file or an empty folder, and 0 when parsing fails. A
     * folder containing base.apk is read through that file.
     */
    public static int getApkVersionCodeByPath(Context context, String path) {
    	if (TextUtils.isEmpty(path)) {
    		return -1;
    	}
    	
    	File file = new File(path);
    	if (!file.exists()) {
    		return -1;
    	}
    	
    	if (file.isDirectory()) {
    		File[] files = file.listFiles();
    		if (files == null || files.length == 0) {
    			return -1;
    		}
    		
    		for (File f : files) {
    			if (f.exists() && TextUtils.equals(f.getName(), "base.apk")) {
    				path = f.getAbsolutePath();
    				LogUtil.debug(TAG, "getApkVersionWithPath: multi apk");
    				break ;
    			}
    		}
    	}
    	
    	LogUtil.debug(TAG, "getApkVersionWithPath: " + path);
    	
    	int versionCode = 0;
    	try {
    		android.content.pm.PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
			versionCode = packageInfo.versionCode;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		return versionCode;
    }
    
    /**
     * True only when the file exists and equals the path last recorded under
     * "apk_path_use_success_<package>" in "user_phone_info".
     */
    public static boolean checkApkInstallSuccess(Context context, String packageName, String apkPath) {
    	LogUtil.debug(TAG, "checkApkInstallSuccess: " + packageName + ", " + apkPath);
    	if (TextUtils.isEmpty(apkPath)) {
    		return false;
    	}
    	
    	File file = new File(apkPath);
    	LogUtil.debug(TAG, "checkDexShareFileExits: " + packageName + ", " + apkPath + ", " + file.exists());
    	if (file.exists()) {
    		final String key = "apk_path_use_success_" + packageName;
    		String tmpPath = SpManager.getString(context, "user_phone_info", key, "");
    		LogUtil.debug(TAG, "checkApkInstallSuccess: " + key + ", " + tmpPath);
    		if (TextUtils.equals(tmpPath, apkPath)) { // 允许使用
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Returns the app's loaded label, or null when the package is not found or loading fails.
     */
    public static String getAppLabel(Context context, String packageName) {
    	try {
			PackageManager pm = context.getPackageManager();
			String name = pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
			return name;
		} catch (PackageManager.NameNotFoundException nnfe) {
			nnfe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    
    /**
     * Returns the first signature's hex string, or null on any failure.
     */
    public static String getAppSignature(Context context, String packageName) {
    	String rtn = null;
        try {
        	PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES); 
        	if (info != null) {
        		rtn = info.signatures[0].toCharsString();
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	return rtn;
    }
    
    /**
     * 功能开关，当前固定返回false
     */
    public static boolean isFeatureDisabled() {
    	return false;
    }

}
