/*
 * Helpers that let a host app take other packages in as plugins, report device data and manage
 * launcher shortcuts. A lazily created singleton holds the application context, screen size and a
 * VersionManager. Static methods read package, device and launcher data. Channel and version
 * values come from a map that getAllInfos fills by reflection and caches in a static field, with
 * fallbacks to the 'platform' preferences and manifest meta-data. Zip extraction runs on
 * background threads that report through sendMessage and publish their results in the
 * 'extractInfo' preferences under the extractSync lock. Process helpers parse 'ps' output to find
 * or kill processes by package name, parent pid and user.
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
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zenlalio.yljt.download.AppInfo;
import com.zenlalio.game.GameInfo;
import com.zenlalio.game.GameJni;
import com.zenlalio.game.PluginInstaller;
import com.zenlalio.game.PluginResources;
import com.zenlalio.game.VersionManager;
import com.zenlalio.yljt.download.Codec;
import com.zenlalio.yljt.addgame.DeviceInfo;

import dalvik.system.DexFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state belongs to the singleton from getIntance, but infoMaps, mIconMap, mPermissonMap,
 * mReinstallingList and the two flags are static and shared by every caller. The only lock in the
 * class is extractSync, which ComponentExtractor holds while it writes its results.
 */
public class GameUtilExt {

	/**
	 * Set only through setActivity. setGameActivity stores a context instead, so getGameActivity
	 * returns null until setActivity runs. ComponentExtractor reads its result preferences through
	 * this activity.
	 */
	private Activity activity;
	public final static String USER = "user";
	public final static String SAVEPATH = "savePath";
	public final static String GAMEID = "gameid";
	public final static String FLAG = "flag";
	public final static String GAMELIB = "gamelib";
	public final static boolean DEBUG = true;
	public final static String PLATFORM_DIR = "tmp";
	private static final String TAG = "GameUtilExt";
	private static final String META_DATA_KEY = "com.google.android.gms.version";
	private int screenWidth;
	private int screenHeight;
	/**
	 * Created on the first getIntance call. It has no context until setContext or create supplies
	 * one, so context-based instance methods need that call first.
	 */
	public static GameUtilExt instance = null;
	private VersionManager vm;
	private Context mContext = null;
	private final int CONN_MOBILE = 1;
	private final int CONN_WIFI = 2;
	private String logid = null;
	private String thirdPkg = null;
	/**
	 * ComponentExtractor commits 'components', 'resExtracted' and 'gid' while holding this object
	 * and then calls notifyAll. A thread that waits on it can read those keys once it wakes.
	 */
	public static final Object extractSync = new Object();
	/**
	 * Read by ComponentExtractor. When it is true, each jar written during extraction is also
	 * dex-optimized into the gameplugins directory right away.
	 */
	private boolean firstStart = false; // 本次启动是否是第一次启动
	/**
	 * Cache that maps a provider's read or write permission to the authorities it guards, built in
	 * one scan by getAuthorityFromPermission. When the map is empty the scan runs again on the
	 * next lookup.
	 */
	private static Map<String, List<String>> mPermissonMap =  new HashMap<String, List<String>>();
	
	/*google登录对应的包名列表*/
	public static final String[] GOOGLE_PKG_LIST = { 
		"com.google.android.wearable.app",
		"com.google.android.wearable.app.cn",
		"com.google.android.play.games",
		"com.android.vending" };
	/**
	 * appInfoMeta returns false at once for these packages, without asking PackageManager for
	 * their meta-data.
	 */
	public static final String[] NON_GOOGLE_PKG_LIST =
		{ "com.tencent.mm", "com.tencent.mobileqq", "com.tencent.mobileqqi", "com.tencent.qqlite" };

	/**
	 * FPS verion
	 */
	public static final int LOGIN_FB = 0;
	public static final int LOGIN_TWITTER = 1;
	public static final int LOGIN_EVERNOTE = 2;
	public static final int LOGIN_WX = 3;
	
	/**
	 * Indexed by the LOGIN_* constants, in the same order as LOGIN_SDK_PKGS. Each entry is an
	 * activity class whose presence in a game package marks that login SDK. The last entry starts
	 * with a dot because loginActivityExists puts the game's package name in front of it.
	 */
	public static final String[] LOGIN_SDK_FPS = {
		"com.facebook.FacebookActivity", // facebook & messager
		"com.twitter.sdk.android.core.identity.OAuthActivity",
		"com.evernote.client.android.login.EvernoteLoginActivity",
		".wxapi.WXEntryActivity"
	};
	/**
	 * The app each login SDK relies on. checkAndImportLoginSdk installs the entry at the same
	 * index as a plugin when the game carries that SDK.
	 */
	public static final String[] LOGIN_SDK_PKGS = {
        "com.facebook.katana",
        "com.twitter.android",
        "com.evernote",
        "com.tencent.mm"
	};

	/**
	 * Private, so instances come only from getIntance. VersionManager is fetched here but only
	 * initialised later, in setContext.
	 */
	private GameUtilExt() {
		vm = VersionManager.getInstance();
	}

	/**
	 * Returns the shared instance and creates it on the first call.
	 */
	public static GameUtilExt getIntance() {
		if (instance == null)
			instance = new GameUtilExt();
		return instance;
	}

	/** The helper, set up for the context. */
	public static GameUtilExt create(Context context) {
		getIntance().setContext(context);
		return instance;
	}

	public void setFirstStart(boolean b) {
		this.firstStart = b;
	}

	/**
	 * Despite its name, this only passes the activity to setContext; it does not change the value
	 * getGameActivity returns.
	 */
	public void setGameActivity(Activity activity) {
		setContext(activity);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Keeps the application context rather than the given one, so the singleton does not hold on
	 * to an Activity. A null context leaves mContext and VersionManager untouched. vm.init
	 * receives the original context.
	 */
	public void setContext(Context context) {
		if (context != null)
			mContext = context.getApplicationContext();
		else
			return;
		vm.init(context);
	}

	public Context getContext() {
		return mContext;
	}

	public Activity getGameActivity() {
		return activity;
	}

	public void setScreenWidth(int width) {
		screenWidth = width;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenHeight(int height) {
		screenHeight = height;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * Reads the first line of the 'logid' asset from the plugin resources and caches it. If no
	 * context is set yet or the read fails, it returns null and tries again on the next call,
	 * because logid stays null.
	 */
	public String getLogId() {
		if (logid == null && mContext != null) {
			try {
				InputStreamReader in = new InputStreamReader(
						PluginResources.getApkResources(mContext).getAssets()
								.open("logid"));
				BufferedReader bufReader = new BufferedReader(in);
				logid = bufReader.readLine();
				bufReader.close();
			} catch (Exception e) {
				Log.d(TAG, "getLogId:" + e);
			}
		}
		return logid;
	}
	
    /**
     * Parses the first line of /proc/meminfo, whose second whitespace-separated field is a count
     * in KB, and formats it with a unit. Any read or parse failure leaves 0, which gives '0KB'.
     * Example: 3841244 is not below 1048576, so it becomes 3841244/1024/1024 = 3.66GB; 524288
     * gives 524288/1024 = 512MB.
     */
    public String getTotalMemory() {
		String str1 = "/proc/meminfo";
		String str2;
		String[] arrayOfString;
		long initial_memory = 0;

		try {
			FileReader localFileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader, 8192);
			str2 = localBufferedReader.readLine();// meminfo
			arrayOfString = str2.split("\\s+");
			initial_memory = Long.valueOf(arrayOfString[1]);
			localBufferedReader.close();

		} catch (Exception e) {
		}

		// Thresholds are in KB. Values below 1024 stay in KB, values below 1024*1024 are divided
		// once for MB, and larger ones are divided twice for GB with two decimals.
		if (initial_memory < 1024) {
			// KB
			return String.valueOf(initial_memory) + "KB";
		} else if (initial_memory < 1048576) {
			// MB
			return String.valueOf((initial_memory / 1024)) + "MB";
		} else {
			// GB
			return String.format(Locale.ENGLISH, "%.2fGB",
					((float) initial_memory / 1024 / 1024));
		}
	}

	/**
	 * 网络是否联通
	 * 
	 * @return
	 */
	public boolean isNetworkConnected(Context context) {
		// A null context and a missing active network both count as disconnected. Only the active
		// network's isConnected state is checked.
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				return ni.isConnected();
			}
		}

		return false;
	}

	/**
	 * Returns at once. The work runs on an UnzipThread, which reports success or failure through
	 * GameJni.onEvent rather than to the caller.
	 */
	public void unzip(String packageName, String zipPath, String targetDir) {
		(new UnzipThread(packageName, zipPath, targetDir)).start();
	}

	/**
	 * True only for MEDIA_MOUNTED. A read-only mount counts as unavailable.
	 */
	public boolean hasExternalStorage() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = true;
		}
		return mExternalStorageAvailable;
	}

	/**
	 * On API 8 and below it multiplies StatFs available blocks by block size; for example, 1000
	 * blocks of 4096 bytes gives 4096000. Later versions use File.getFreeSpace on the path, or on
	 * its parent when the path is not a directory, for instance a file that does not exist yet.
	 */
	public static long getFreeSpace(String path) {
		long freeSpace = 0;
		if (Build.VERSION.SDK_INT <= 8) {
			StatFs statFs = new StatFs(path);
			long blocSize = statFs.getBlockSize();
			long len = statFs.getAvailableBlocks() * blocSize;
			freeSpace = len;
		} else {
			File file = new File(path);
			if (!file.isDirectory())
				file = file.getParentFile();
			freeSpace = file.getFreeSpace();
		}

		return freeSpace;
	}

	/**
	 * Same computation as the String overload but takes the File directly. ComponentExtractor uses
	 * it to compare each entry's size with the room left in the output directory.
	 */
	public static long getFreeSpace(File f) {
		long freeSpace = 0;
		if (Build.VERSION.SDK_INT <= 8) {
			StatFs statFs = new StatFs(f.getPath());
			long blocSize = statFs.getBlockSize();
			long len = statFs.getAvailableBlocks() * blocSize;
			freeSpace = len;
		} else {
			File file = f;
			if (!file.isDirectory())
				file = file.getParentFile();
			freeSpace = file.getFreeSpace();
		}

		return freeSpace;
	}

	/**
	 * Copies only the first zip entry whose name contains the resolution string and writes it to
	 * target + resolution, so target needs a trailing separator for the file to land inside that
	 * directory. Returns true once the archive has been scanned and closed, even if nothing
	 * matched; any exception gives false. A matching directory entry also ends the scan, without
	 * writing anything.
	 */
	public boolean extractFrame(String source, String target, String resolution) {
		boolean ret = false;
		try {

			String startWith = resolution;
			ZipFile zipFile = new ZipFile(source);
			Enumeration<?> enumeration = zipFile.entries();

			byte[] bs = new byte[1024];
			ZipEntry entry;
			File file;
			String dstPath;
			OutputStream out;
			InputStream in;
			int len;

			file = new File(target);
			file.mkdirs();
			boolean done = false;
			while (enumeration.hasMoreElements() && !done) {
				entry = (ZipEntry) enumeration.nextElement();
				if (entry.getName().indexOf(startWith, 0) == -1) {
					continue;
				}
				done = true;
				if (!entry.isDirectory()) {
					dstPath = target + resolution;
					Log.d(TAG, "ze.getName() = " + entry.getName() + " target="
							+ dstPath);
					out = new BufferedOutputStream(new FileOutputStream(dstPath));
					in = new BufferedInputStream(zipFile.getInputStream(entry));
					while ((len = in.read(bs, 0, bs.length)) != -1) {
						out.write(bs, 0, len);
					}
					in.close();
					out.flush();
					out.close();
				}
			}
			zipFile.close();
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Streams the file through an MD5 digest and returns 32 lowercase hex digits. A null or empty
	 * path, a missing file or an I/O error gives null.
	 */
	public String computeFileMd5(String path) {
		if (path == null || path.length() == 0)
			return null;
		File file = new File(path);
		if (!file.exists())
			return null;
		byte[] buf = new byte[1024];
		int len;
		MessageDigest digest;
		FileInputStream in;

		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buf, 0, buf.length)) != -1) {
				digest.update(buf, 0, len);
			}
			in.close();
			byte[] md5Data = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < md5Data.length; i++) {
				// Adding 0x100 always yields three hex digits, and dropping the first keeps a
				// leading zero for small bytes: 0x0a becomes '10a', then '0a'.
				hexString.append(Integer
						.toString((md5Data[i] & 0xff) + 0x100, 16).substring(1));
			}
			return hexString.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Gathers device and package facts into a JSON object, leaving out null or empty values, then
	 * encodes it with Codec and URL-encodes the result. Returns an empty string before a context
	 * is set or if encoding throws.
	 */
	public String getSDKDataParam() {
		String result = "";
		if (mContext == null)
			return result;

		String sdkver = getSDKVersion();
		String andver = getAndroidVersion();
		String model = getModel();
		String imei = getIMEI(mContext);
		String imsi = getIMSI(mContext);
		String phonenum = getPhoneNum(mContext);
		String screen = getScreenDensity(mContext);
		String nettype = getNetType(mContext);
		String sign = getSignature(mContext);
		String totalmem = getTotalMemory();

		Log.d(TAG, "getSDKDataParam totalmem:" + totalmem);

		JSONObject obj = new JSONObject();
		try {
			if (sdkver != null && sdkver.length() > 0)
				obj.put("sdkver", sdkver);
			if (andver != null && andver.length() > 0)
				obj.put("andver", andver);
			if (model != null && model.length() > 0)
				obj.put("model", model);
			if (screen != null && screen.length() > 0)
				obj.put("screen", screen);
			if (nettype != null && nettype.length() > 0)
				obj.put("nettype", nettype);
			if (phonenum != null && phonenum.length() > 0)
				obj.put("phonenum", phonenum);
			if (imei != null && imei.length() > 0)
				obj.put("imei", imei);
			if (imsi != null && imsi.length() > 0)
				obj.put("imsi", imsi);
			if (totalmem != null && totalmem.length() > 0)
				obj.put("meminfo", totalmem);
			if (sign != null && sign.length() > 0)
				obj.put("sign", sign);

			// URL encoding is applied to Codec's output, not to the raw JSON text.
			String buffer = Codec.encode(obj.toString());
			result = URLEncoder.encode(buffer, "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Smaller payload with only SDK and Android version, model, IMEI and IMSI. It uses Base64
	 * instead of Codec before URL encoding. Base64.DEFAULT wraps lines and adds a trailing
	 * newline, and URL encoding then escapes those characters.
	 */
	public String getSurveyData() {
		String result = "";
		if (mContext == null)
			return result;
		String sdkver = getSDKVersion();
		String andver = getAndroidVersion();
		String model = getModel();
		String imei = getIMEI(mContext);
		String imsi = getIMSI(mContext);
		JSONObject obj = new JSONObject();
		try {
			if (sdkver != null && sdkver.length() > 0)
				obj.put("sdkver", sdkver);
			if (andver != null && andver.length() > 0)
				obj.put("andver", andver);
			if (model != null && model.length() > 0)
				obj.put("model", model);
			if (imei != null && imei.length() > 0)
				obj.put("imei", imei);
			if (imsi != null && imsi.length() > 0)
				obj.put("imsi", imsi);
			result = URLEncoder.encode(Base64.encodeToString(
					obj.toString().getBytes(), Base64.DEFAULT), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Writes each entry under outDir, creating parent directories as needed. Any entry whose
	 * resolved path leaves outDir throws IOException, and files written before it stay on disk.
	 * Returns 0 when it finishes; failures show up only as exceptions.
	 */
	public int unZipFile(File file, String outDir) throws ZipException,
			IOException {
		// The separator keeps outDir + entry name a child path. Without it, 'out' + 'a.txt' would
		// become 'outa.txt', next to the directory rather than inside it.
		if (!outDir.endsWith(File.separator))
			outDir += File.separator;
		ZipFile zipFile = new ZipFile(file);
		Enumeration<?> enumeration = zipFile.entries();
		ZipEntry zipEntry = null;

		byte[] buf = new byte[1024];
		while (enumeration.hasMoreElements()) {
			zipEntry = (ZipEntry) enumeration.nextElement();
			if (zipEntry.isDirectory()) {
				Log.d("upZipFile", "ze.getName() = " + zipEntry.getName());
				String dirstr = outDir + zipEntry.getName();
				if (!isInsideDir(outDir, dirstr)) {
					throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
				}
				Log.d("upZipFile", "str = " + dirstr);
				File f = new File(dirstr);
				// mkdir creates only the last level. A nested directory entry whose parent is
				// missing is not created here, but file entries create their own parents later
				// with mkdirs.
				f.mkdir();
				continue;
			}
			Log.d("upZipFile", "ze.getName() = " + zipEntry.getName());
			OutputStream os = null;
			InputStream is = null;
			String targetFile = outDir + zipEntry.getName();
			if (!isInsideDir(outDir, targetFile)) {
				throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
			}

			File zipEntryFile = new File(targetFile);
			File zipEntryParentP = zipEntryFile.getParentFile();

			zipEntryParentP.mkdirs();

			os = new BufferedOutputStream(new FileOutputStream(targetFile));
			is = new BufferedInputStream(zipFile.getInputStream(zipEntry));

			int readLen = 0;
			while ((readLen = is.read(buf, 0, 1024)) != -1) {
				os.write(buf, 0, readLen);
			}
			os.flush();
			os.close();
			is.close();
		}
		zipFile.close();

		return 0;
	}

	/**
	 * Compares canonical paths, so '..' segments and symbolic links are resolved before the check.
	 * The separator added to the base keeps a sibling from matching: with base /data/out the
	 * prefix is /data/out/, so /data/out2/x is rejected.
	 */
	private static boolean isInsideDir(String baseDir, String path) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Runs a blocking GET with a 60 s connect timeout and a 30 s read timeout. Returns the body
	 * decoded as UTF-8 only on status 200; any other status or any exception gives null.
	 */
	public static String getHttpResponse(URI uriAPI) {
		String result = null;
		HttpGet httpRequest = new HttpGet();
		httpRequest.setURI(uriAPI);
		HttpResponse httpResponse;
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					60000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
			httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Filled by getAllInfos from a class found by reflection. It stays null when that class cannot
	 * be loaded, and each getter then uses its own default.
	 */
	private static Map<String, String> infoMaps;


	/**
	 * Returns 'vername' from the cached map, or an empty string when there is no map. A map
	 * without that key gives null.
	 */
	public static String getVersionName(Context context) {
	    getAllInfos(context, false);
	    String name = infoMaps != null ? infoMaps.get("vername") : "";
		return name;
	}

	/**
	 * Parses 'mainch'. With no map, the default '0' gives 0. A map that lacks the key passes null
	 * to parseInt, which throws NumberFormatException to the caller.
	 */
	public static int getMainChId(Context context) {
	    getAllInfos(context, false);
	    String mainch = infoMaps != null ? infoMaps.get("mainch") : "0";
		return Integer.parseInt(mainch);
	}

	/**
	 * Same pattern as getMainChId for 'subch': 0 without a map, an exception if the map lacks the
	 * key.
	 */
	public static int getSubChId(Context context) {
	    getAllInfos(context, false);
	    String subch = infoMaps != null ? infoMaps.get("subch") : "0";
		return Integer.parseInt(subch);
	}


	/**
	 * Same pattern for 'apkmainch'. The map is loaded only if it is still null, so the value may
	 * come from an earlier load.
	 */
	public static int getApkMainCh(Context context) {
	    getAllInfos(context, false);
	    String apkmainch = infoMaps != null ? infoMaps.get("apkmainch") : "0";
		return Integer.parseInt(apkmainch);
	}

	public static int getApkSubCh(Context context) {
	    getAllInfos(context, false);
	    String apksubch = infoMaps != null ? infoMaps.get("apksubch") : "0";
		return Integer.parseInt(apksubch);
	}
	
	/**
	 * Instance form of getApkMainCh that uses mContext; the default and parsing are the same.
	 */
	public int getApkMainCh() {
	    getAllInfos(mContext, false);
	    String apkmainch = infoMaps != null ? infoMaps.get("apkmainch") : "0";
		return Integer.parseInt(apkmainch);
	}

	public int getApkSubCh() {
	    getAllInfos(mContext, false);
	    String apksubch = infoMaps != null ? infoMaps.get("apksubch") : "0";
		return Integer.parseInt(apksubch);
	}

	/**
	 * Passes refresh=true, so every call reflects into the build class again and replaces the
	 * shared map that all the other getters read.
	 */
	public static int getOTAVersion(Context context) {
	    getAllInfos(context, true);
	    String otaver = infoMaps != null ? infoMaps.get("otaver") : "0";
		return Integer.parseInt(otaver);
	}

	public int getOTAVersion() {
	    getAllInfos(mContext, true);
	    String otaver = infoMaps != null ? infoMaps.get("otaver") : "0";
		return Integer.parseInt(otaver);
	}

	/**
	 * versionCode of this app from PackageManager; any failure gives 0.
	 */
	public static int getApkVersion(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	/**
	 * versionCode of another installed package; it is also 0 when that package is not installed.
	 */
	public static int getApkVersion(Context context, String pkgName) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	/**
	 * Reads versionCode from an APK file without installing it. An empty path or a missing file
	 * returns -1. That differs from 0, which comes back when the archive cannot be parsed:
	 * getPackageArchiveInfo returns null and the exception is caught.
	 */
	public static int getApkVersionWithPath(Context context, String path) {
		int versionCode = 0;
		if (TextUtils.isEmpty(path)) {
			return -1;
		} else {
			File file = new File(path);
			if (!file.exists()) {
				return -1;
			}
		}
		try {
			versionCode = context.getPackageManager().getPackageArchiveInfo(path, 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * An empty string on failure; a package that declares no versionName gives null.
	 */
	public static String getApkVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * Refreshes the map like getOTAVersion, then parses 'compver', with 0 when there is no map.
	 */
	public int getCompVersion() {
	    getAllInfos(mContext, true);
	    String compver = infoMaps != null ? infoMaps.get("compver") : "0";
		return Integer.parseInt(compver);
	}

	public int getCompVersion(Context context) {
	    getAllInfos(context, true);
	    String compver = infoMaps != null ? infoMaps.get("compver") : "0";
		return Integer.parseInt(compver);
	}
	
	public int getMainVersion() {
	    getAllInfos(mContext, true);
	    String mainver = infoMaps != null ? infoMaps.get("mainver") : "0";
		return Integer.parseInt(mainver);
	}

	/**
	 * Returns the raw 'currmainver' string without parsing it. It is '0' without a map and null if
	 * the map lacks the key.
	 */
	public String getCurrentMainVersion() {
        getAllInfos(mContext, true);
        String currmainver = infoMaps != null ? infoMaps.get("currmainver") : "0";
        return currmainver;
	}

	/**
	 * Builds both lookup names from key. 'game' gives the preference key 'current_game_version',
	 * and the meta-data key is ChannelInfo.capitalize(key) followed by 'Version'.
	 */
	public String getCurrentVersionByKey(String key) {
		String xml_key = "current_" + key + "_version";
		String meta_key = ChannelInfo.capitalize(key) + "Version";
		String result = getCurrentVersionByKey(mContext, key, xml_key, meta_key);
		Log.v(TAG, "getCurrentVersionByKey  " + key + ":" + result);
		return result;
	}

	/**
	 * Returns the larger of the stored preference and the manifest meta-data integer, and saves
	 * the manifest value when it is higher. A stored value that is 0 or less, or missing, takes
	 * the manifest value outright and saves it, even when that is 0. Example: stored '5' and meta
	 * 7 give '7' and save it; stored '9' and meta 7 keep '9'. A non-numeric stored value throws in
	 * parseInt and is returned unchanged after the catch.
	 */
	public static String getCurrentVersionByKey(Context context, String key,
			String xml_key, String meta_key) {
		Log.v(TAG, "getCurrentVersionByKey : " + key + "\t" + xml_key + "\t"
				+ meta_key);
		String result = "-1";
		try {
			int xml_mode;
			// MODE_MULTI_PROCESS exists from API 11. It makes getSharedPreferences reload the file
			// when it has changed, so values written by another process of the app are seen. The
			// same choice is repeated wherever this class reads these preferences.
			if (Build.VERSION.SDK_INT < 11) {
				xml_mode = Context.MODE_PRIVATE;
			} else {
				xml_mode = Context.MODE_MULTI_PROCESS;
			}
			result = context.getSharedPreferences("platform", xml_mode)
					.getString(xml_key, "-1");
			if (Integer.parseInt(result) > 0) {
				int normal_int = getVersionByKey(context, meta_key);
				if (Integer.parseInt(result) < normal_int) {
					result = String.valueOf(normal_int);
					// Receives the bare key and rebuilds 'current_<key>_version' itself. It
					// therefore writes to the key read above only when the caller built xml_key
					// the same way.
					saveVersionToFileByKey(context, result, key);
				}
			} else {
				result = String.valueOf(getVersionByKey(context, meta_key));
				saveVersionToFileByKey(context, result, key);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads an integer from this app's manifest meta-data. A missing key gives 0 from
	 * Bundle.getInt, and a missing metaData bundle throws inside the try and also gives 0.
	 */
	public static int getVersionByKey(Context context, String key) {
		int result = 0;
		try {
			result = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getInt(key);
		} catch (Exception e) {
			Log.d("GameUtilExt", key + " e:" + e);
		}
		return result;
	}

	/**
	 * Despite its name, the third parameter is the bare key; the stored key is 'current_' + it +
	 * '_version'. commit writes to disk before returning.
	 */
	public static void saveVersionToFileByKey(Context context, String result,
			String xml_key) {
		Log.v(TAG, "saveVersionToFileByKey  xml_key :" + xml_key + "  result:"
				+ result);
		int xml_mode;
		if (Build.VERSION.SDK_INT < 11) {
			xml_mode = Context.MODE_PRIVATE;
		} else {
			xml_mode = Context.MODE_MULTI_PROCESS;
		}
		context.getSharedPreferences("platform", xml_mode).edit()
				.putString("current_" + xml_key + "_version", result).commit();
	}

	/**
	 * Returns '19' when there is no map or the map lacks 'platform'. Unlike the numeric getters,
	 * it checks containsKey before reading.
	 */
	public String getPlatformType() {
	    getAllInfos(mContext, false);
		return infoMaps != null && infoMaps.containsKey("platform") ? infoMaps
				.get("platform") : "19";
	}

	public String getPlatformType(Context context) {
	    getAllInfos(context, false);
		return infoMaps != null && infoMaps.containsKey("platform") ? infoMaps
				.get("platform") : "19";
	}

	public void saveMainVersionToFile(String versionCode) {
		vm.saveMainVersion(versionCode);
	}

	/**
	 * Loads the build class by name through the app's class loader and calls its static
	 * getAllInfos(Context) to replace infoMaps. With refresh false it reflects only while the map
	 * is still null. Any failure, including a missing class, is swallowed and leaves the previous
	 * map in place.
	 */
	public static void getAllInfos(Context context, boolean refresh) {
		if (infoMaps == null || refresh) {
			try {
				@SuppressWarnings("rawtypes")
				Class cls = Class.forName("com.torsarix.nui.GameUtilExtBuild",
						false, context.getApplicationContext()
								.getClassLoader());
				Method method = cls.getDeclaredMethod("getAllInfos",
						Context.class);
				method.setAccessible(true);
				infoMaps = (Map<String, String>) method.invoke(null, context);
			} catch (Exception | NoClassDefFoundError e) {
			}
		}
	}

	/**
	 * Reads the 'gid' value that ComponentExtractor stores, defaulting to '20000'. If mContext is
	 * not set, the NullPointerException is caught and null is returned.
	 */
	public String getGameId() {
		String result = null;
		try {
			int xml_mode;
			if (Build.VERSION.SDK_INT < 11) {
				xml_mode = Context.MODE_PRIVATE;
			} else {
				xml_mode = Context.MODE_MULTI_PROCESS;
			}
			result = mContext.getSharedPreferences("extractInfo", xml_mode)
					.getString("gid", "20000");
		} catch (Exception e1) {
			Log.d(TAG, "getApkSubCh e:" + e1);
		}
		return result;
	}

	/**
	 * Joins the 'resExtracted' directory and the 'components' file name stored by
	 * ComponentExtractor into one path and reads the package name from that archive. The first
	 * non-null result is cached. A failure leaves thirdPkg null, so the next call tries again.
	 */
	public String getThirdPkgName() {
		if (thirdPkg == null) {
			try {
				int xml_mode;
				if (Build.VERSION.SDK_INT < 11) {
					xml_mode = Context.MODE_PRIVATE;
				} else {
					xml_mode = Context.MODE_MULTI_PROCESS;
				}
				SharedPreferences sp = mContext.getSharedPreferences(
						"extractInfo", xml_mode);
				String apkPath = sp.getString("resExtracted", "")
						+ sp.getString("components", "");
				// When neither key is stored the joined path is empty and no lookup is made. The
				// concatenation itself can never be null.
				if (apkPath != null && apkPath.length() > 0) {
					thirdPkg = getPackageInfo(apkPath).applicationInfo.packageName;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		Log.d(TAG, "pkgname=" + thirdPkg);
		return thirdPkg;
	}

	/**
	 * Returns 'defaultpay' from the map, or a built-in pay platform class name when no map is
	 * loaded.
	 */
	public static String getDefaultPayPlatform(Context context) {
	    getAllInfos(context, false);
	    String result = infoMaps != null ? infoMaps.get("defaultpay")
				: "com.torsarix.nui.pay.GaltenorPayPlatform";
		return result;
	}

	/**
	 * The int stored under 'uid' in the 'uid' preferences, or 0 when absent. mContext must be set
	 * first.
	 */
	public int getUserId() {
		int uid = mContext.getSharedPreferences("uid", 0).getInt("uid", 0);
		return uid;
	}

	/**
	 * Builds the resource root. When external storage is mounted, it is a hidden directory named
	 * after VersionManager's resource folder there; otherwise it is the app's /data/data
	 * directory. Example: folder 'abc' gives <external>/.abc/.
	 */
	public static String getAppRootDir(Context context) {
		String packageName = context.getPackageName();
		String rootDirName = null;
		VersionManager vm = VersionManager.getInstance();
		rootDirName = vm.getResFolderName();

		// An empty folder name triggers one init with this context and a second read.
		if (rootDirName.length() == 0) {
			vm.init(context);
			rootDirName = vm.getResFolderName();
		}
		String root;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			root = Environment.getExternalStorageDirectory().toString() + "/."
					+ rootDirName + "/";
		} else {
			root = "/data/data/" + packageName + "/";
		}
		return root;
	}

	/**
	 * Same layout as getAppRootDir, but the hidden directory is named after this app's own
	 * package, e.g. <external>/.<package>/.
	 */
	public static String getOwnAppRootDir(Context context) {
		String packageName = context.getPackageName();
		String appName = packageName;
		String root;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			root = Environment.getExternalStorageDirectory().toString() + "/."
					+ appName + "/";
		} else {
			root = "/data/data/" + packageName + "/";
		}
		return root;
	}

	// ============ gather data for sdk =====

	public String getSDKVersion() {
		String sdkver = "";
		int sdkVersion;
		try {
			sdkVersion = Build.VERSION.SDK_INT;
			sdkver = Integer.toString(sdkVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdkver;
	}

	public String getAndroidVersion() {
		String andver = "";
		try {
			andver = android.os.Build.VERSION.RELEASE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return andver;
	}

	public String getModel() {
		String model = "";
		try {
			model = android.os.Build.MODEL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	public String getIMEI(Context context) {
		return DeviceInfo.getMainApkImei(context);
	}

	public String getIMSI(Context context) {
		return DeviceInfo.getSubscriberId2(context);
	}

	/**
	 * Asks for the line-1 number only when a SIM card is present; otherwise the result stays
	 * empty. A missing permission throws, is caught, and gives an empty string.
	 */
	public String getPhoneNum(Context context) {
		String phone = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.hasIccCard()) {
				phone = tm.getLine1Number();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return phone;
	}

	/**
	 * Reports the current display metrics as 'widthxheight', e.g. '1080x1920'. It does not use the
	 * stored screenWidth and screenHeight fields.
	 */
	public String getScreenDensity(Context context) {
		String screen = "";
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			screen = screenWidth + "x" + screenHeight;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return screen;
	}

	/**
	 * Joins the type and subtype names with no separator, e.g. 'MOBILE' and 'LTE' give
	 * 'MOBILELTE'. It is empty when there is no active network.
	 */
	public String getNetType(Context context) {
		String nettype = "";
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				nettype = ni.getTypeName() + ni.getSubtypeName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nettype;
	}

	/**
	 * Takes the first signing certificate as a hex character string and keeps at most its first
	 * 128 characters.
	 */
	public String getSignature(Context context) {
		String sign = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			sign = info.signatures[0].toCharsString();
			if (sign != null && sign.length() > 128)
				sign = sign.substring(0, 128);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

	/**
	 * Parses an APK file, with its activities included. Returns null when parsing fails or the
	 * file is not a package.
	 */
	public static PackageInfo getPackageInfo(Context context, String path) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = pm.getPackageArchiveInfo(path,
					PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * Loads the icon of an APK that is not installed. Pointing sourceDir and publicSourceDir at
	 * the archive lets PackageManager resolve the icon from that file. Returns null when the
	 * archive cannot be parsed.
	 */
	public static Drawable getAppIcon(Context context, String path) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = getPackageInfo(context, path);
		if (info == null)
			return null;
		ApplicationInfo appInfo = info.applicationInfo;
		if (Build.VERSION.SDK_INT >= 8) {
			appInfo.sourceDir = path;
			appInfo.publicSourceDir = path;
		}
		return pm.getApplicationIcon(appInfo);
	}

	/**
	 * 0 when the archive cannot be parsed.
	 */
	public static int getAppVerCode(Context context, String path) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = getPackageInfo(context, path);
		if (info == null)
			return 0;
		return info.versionCode;
	}

	/**
	 * A BitmapDrawable gives back its own bitmap. Any other drawable is drawn into a new ARGB
	 * bitmap at its intrinsic size. A drawable with no intrinsic size (-1) gives null.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width < 0 || height < 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	// Add cache here
	public static Map<String, Bitmap> mIconMap = new HashMap<String, Bitmap>();

	/**
	 * Caches rounded icons by package name, with no size limit or eviction. A null package name
	 * skips the lookup, but the result is still stored under the null key. A null result is stored
	 * too, and later lookups then build the icon again.
	 */
	public static Bitmap drawableToRoundBitmap(Drawable drawable, String pkgName) {
		if (drawable == null) {
			return null;
		}
		if (pkgName != null) {
			Bitmap bmp = mIconMap.get(pkgName);
			if (bmp != null) {
				return bmp;
			}
		}
		Bitmap result = drawableToRoundBitmap(drawable);
		mIconMap.put(pkgName, result);
		return result;
	}

	/**
	 * The bitmap is scaled up 3x, clipped to a rounded rectangle whose corner radius is a fifth of
	 * the width, e.g. 48px gives 144 with radius 28, and drawn with SRC_IN so only the rounded
	 * area keeps pixels. A drawable without an intrinsic size gives null.
	 */
	public static Bitmap drawableToRoundBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		Bitmap original = drawableToBitmap(drawable);
		if (original == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postScale((float) 3, (float) 3);
		Bitmap scaled = Bitmap.createBitmap(original, 0, 0, original.getWidth(),
				original.getHeight(), matrix, true);

		int width = original.getWidth() * 3;
		int height = original.getHeight() * 3;
		if (width < 0 || height < 0) {
			return null;
		}
		Rect rectDes = new Rect(0, 0, width, height);
		Bitmap output = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff000000;
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(rect);
		final float roundPx = width / 5;

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(scaled, new Rect(0,0, width, height), rectDes, paint);
		return output;
	}

	/**
	 * Writes the bitmap as a PNG, where the quality value has no effect, after creating parent
	 * directories. Null or empty inputs and write failures return silently.
	 */
	public static void saveBitmapToFile(Bitmap bm, String fname) {
		if (bm == null || fname == null || fname.length() == 0) {
			return;
		}
		File f = new File(fname);
		// True for any path that is not an existing directory, so the parents of a new file are
		// created.
		if (!f.exists() || !f.isDirectory())
			f.getParentFile().mkdirs();

		OutputStream out;
		try {
			out = new FileOutputStream(fname);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Resolves the default home activity. If several launchers exist and none is the default, the
	 * system chooser (package 'android') resolves instead; that case, like a missing activity,
	 * gives an empty string.
	 */
	public String getLauncherPackageName(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);

		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(
				intent, 0);

		if (resolveInfo.activityInfo == null) {
			return "";
		} else if (resolveInfo.activityInfo.packageName.equals("android")) {
			return "";
		} else {
			return resolveInfo.activityInfo.packageName;
		}
	}

	/**
	 * Picks a square side s from the launcher icon size (72 before API 11). When the 'icon'
	 * drawable is wider, s shrinks to the smaller of that drawable's width and bm's width. It then
	 * draws bm's top-left s×s region into the square and stretches the whole corner bitmap over
	 * it. Example: launcher 96, drawable 144 and bm 120 give s = 120.
	 */
	public Bitmap mixedIconWithCorner(Bitmap bm, Bitmap corner) {
		int drawableId = PluginResources.getApkResources(mContext)
				.getIdentifier("icon", "drawable", mContext.getPackageName());
		int d = PluginResources.getApkResources(mContext).getDrawable(
				drawableId).getIntrinsicWidth();
		int s = 72;
		if (Build.VERSION.SDK_INT > 10) {
			ActivityManager am = ((ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE));
			s = am.getLauncherLargeIconSize();
		}

		if (d > s && bm.getWidth() != s) {
			if (d >= bm.getWidth()) {
				s = bm.getWidth();
			} else {
				s = d;
			}
		}
		int padding = 0;
		int iconWidth = s + padding;

		Bitmap output = Bitmap.createBitmap(iconWidth, iconWidth,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Rect rectDes = new Rect(padding, padding, output.getWidth() - padding,
				output.getHeight() - padding);
		Rect rectSrc = new Rect(0, 0, output.getWidth(), output.getHeight());
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setFilterBitmap(true);
		int iconSize = output.getWidth();
		Rect rectDes2 = new Rect(0, 0, corner.getWidth(), corner.getHeight());
		Rect rectSrc2 = new Rect(padding, padding, s, s);
		Bitmap tmp = Bitmap.createBitmap(iconWidth, iconWidth,
				Bitmap.Config.ARGB_8888);
		canvas.setBitmap(tmp);
		canvas.drawBitmap(bm, rectSrc, rectDes, mPaint);
		canvas.drawBitmap(corner, rectDes2, rectSrc2, mPaint);
		canvas.drawBitmap(output, s, s, mPaint);
		output.recycle();

		return tmp;
	}

	/**
	 * Adjusts the app label for clones and returns early when the launcher already lists a
	 * matching shortcut. Otherwise it builds an INSTALL_SHORTCUT broadcast whose target opens the
	 * host's shortcut activity with the game id, save path, package, flag and user id. Any
	 * exception after the status check ends the method without a broadcast.
	 */
	public void addShortCut(AppInfo app) {
		String hostPkgName = mContext.getPackageName();

		boolean needAddSign = false;
		// cid 0 marks apps that get the host's 'mate' suffix and, later, the badge overlay.
		if (app.cid == 0) {
			needAddSign = true;
		}
		// Changes app in place unless it is already renamed. User 0 gets the 'mate' string
		// appended when that resource exists. Other users get a number one above their uid, e.g.
		// uid 1 turns 'Name' into 'Name 2'.
		if (!app.rename) {
			if (app.getUid() == 0) {
				int mateId = mContext.getResources().getIdentifier("mate",
						"string", hostPkgName);
				if (needAddSign && mateId != 0) {
					String mateStr = mContext.getResources().getString(mateId);
					app.setAppName(app.getAppName() + "" + mateStr);
				}
			} else {
				app.setAppName(app.getAppName() + " " + (app.getUid() + 1));
			}
		}

		// shortcutStatus returns 0 only when a favorites row with this title and an intent
		// containing 'lbExtra' exists. Codes 1 (no provider known) and 2 (not found) both go on to
		// add the shortcut.
		if (shortcutStatus(mContext, app.getAppName()) == 0) {
			return;
		}

		try {
			Intent intent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);

			// The host app's icon resource, used only when no custom bitmap can be built.
			int icon = 0;
			try {
				PackageManager pm = mContext.getPackageManager();
				ApplicationInfo application = pm.getApplicationInfo(
						hostPkgName, 0);
				icon = application.icon;
			} catch (Exception e) {

			}
			// A false 'duplicate' extra asks the launcher not to add a second shortcut with the
			// same name.
			intent.putExtra("duplicate", false);

			Bitmap appfinalBitmap;
			String iconPath = app.getIconPath();
			// An icon path equal to the host package name means app already carries the icon
			// bitmap. Otherwise the icon is read from the APK at app.getPath() and cached under
			// the package name. A null icon path throws here, and the outer catch ends the method.
			if (iconPath.equalsIgnoreCase(hostPkgName)) {
				appfinalBitmap = drawableToRoundBitmap(new BitmapDrawable(app
						.getAppIcon()));
			} else {
				appfinalBitmap = drawableToRoundBitmap(
						getAppIcon(mContext, app.getPath()), app
								.getAppPackageName());
			}
			// Fallback when neither source gave a bitmap: a local file path, meaning anything that
			// does not start with 'http', is decoded directly.
			if (appfinalBitmap == null && iconPath != null
					&& iconPath.length() > 0
					&& !iconPath.toLowerCase().startsWith("http")) {
				File iconFile = new File(iconPath);
				if (iconFile.exists()) {
					appfinalBitmap = BitmapFactory.decodeFile(iconPath);
				}
			}
			// get app icon as default;
			Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
					.fromContext(mContext.getApplicationContext(), icon);

			Bitmap withcornorBitmap = null;
			if (appfinalBitmap != null) {

				// The side s comes from the launcher icon size, clamped as in mixedIconWithCorner.
				// When the 'logo_bg_new' drawable is wider than the launcher size, the smaller of
				// its width and the bitmap's width wins. Example: launcher 96, badge 144 and
				// bitmap 120 give 120.
				int s = 72;
				if (Build.VERSION.SDK_INT > 10) {
					ActivityManager am = ((ActivityManager) mContext
							.getSystemService(Context.ACTIVITY_SERVICE));
					s = am.getLauncherLargeIconSize();
				}
				int drawableId = PluginResources.getApkResources(mContext)
						.getIdentifier("logo_bg_new", "drawable",
								hostPkgName);
				int d = PluginResources.getApkResources(mContext)
						.getDrawable(drawableId).getIntrinsicWidth();
				Log.d(TAG, "addShortCut iconSize:" + s + ", drawable size = " + d + ", bm Width() = " + appfinalBitmap.getWidth());
				if (d > s && appfinalBitmap.getWidth() != s) {
					if (d < appfinalBitmap.getWidth()) {
						s = d;
					} else {
						s = appfinalBitmap.getWidth();
					}
				}
				
				Bitmap shortcutBm = Bitmap.createScaledBitmap(appfinalBitmap, s, s, true);

				withcornorBitmap = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(withcornorBitmap);
				Paint paint = new Paint();
				final Rect rect = new Rect(0, 0, s, s);
				final RectF rectF = new RectF(rect);
				// A fixed 12 px corner radius is used whatever s is. SRC_IN then keeps only the
				// icon pixels inside the rounded rectangle.
				final float roundPx = 12;

				paint.setAntiAlias(true);
				canvas.drawARGB(0, 0, 0, 0);
				// #ff424242
				paint.setColor(0xff424242);
				canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(shortcutBm, rect, rect, paint);
				drawableId = PluginResources.getApkResources(mContext)
						.getIdentifier("logo_bg_new", "drawable",
								hostPkgName);
				// Apps that need the badge get it overlaid through mixedIconWithCorner, unless the
				// icon came from the host itself.
				if (needAddSign && drawableId != 0) {
					Bitmap signBitmap = BitmapFactory
							.decodeResource(PluginResources
									.getApkResources(mContext), drawableId);
					if (signBitmap != null && !iconPath.equalsIgnoreCase(hostPkgName)) {
						withcornorBitmap = mixedIconWithCorner(shortcutBm,signBitmap);
					}
				}
				// The parsed value is discarded. A flag that is not a number throws here, and the
				// outer catch then skips the broadcast.
				Integer.parseInt(app.getFlag());
			}

			int mateId = mContext.getResources().getIdentifier("mate",
					"string", hostPkgName);
			
			if (needAddSign && mateId != 0) {
				String mateStr = mContext.getResources().getString(mateId);
			}
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					app.getAppName());
			// A custom bitmap is also saved as game_res/3rd/icon/<package>_sc.png under the app
			// root directory. Without one, the launcher gets the host icon resource instead.
			if (withcornorBitmap != null) {
				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, withcornorBitmap);
				String shortcutPath = getAppRootDir(mContext) + "game_res/3rd/icon/" + app.getAppPackageName() + "_sc.png";
				saveBitmapToFile(withcornorBitmap, shortcutPath);
			} else {
				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						iconResource);
			}
			// The shortcut's target intent. Its 'lbExtraName'='lbExtra' extra is what
			// shortcutStatus and isAddShortCut search for in the launcher's stored intent URI.
			Intent localIntent = new Intent(Intent.ACTION_MAIN);
			localIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			localIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
	        localIntent.putExtra(GAMEID, app.getGameId());
	        localIntent.putExtra(SAVEPATH, app.getPath());
	        localIntent.putExtra(GAMELIB, app.getAppPackageName());
	        localIntent.putExtra(FLAG, app.getFlag());
	        localIntent.putExtra(USER, app.getUid());
	        localIntent.setComponent(new ComponentName(mContext.getPackageName(),
					"com.galtenor.kxqp.ShortCutActivity"));
	        localIntent.putExtra("lbExtraName", "lbExtra");

			Log.d(TAG,
					"addShortCut currentLauncherPackage:"
							+ getLauncherPackageName(mContext));
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, localIntent);

			mContext.sendBroadcast(intent);

			// Records the name with the current time in the 'platform' preferences on first use;
			// the return value is ignored here.
			isAddedBefore(mContext, app.getAppName());

		} catch (Exception e) {
		}
	}

	/**
	 * Flag 1 is PackageManager.GET_ACTIVITIES, as in the static overload, but this form uses
	 * mContext.
	 */
	public PackageInfo getPackageInfo(String apkPath) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo info = null;
		try {
			info = pm.getPackageArchiveInfo(apkPath, 1);
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * Copies in 8 KB chunks and overwrites out. When both paths are the same string it returns
	 * without opening anything, because opening out for writing would first truncate the source.
	 */
	public void copyFile(File in, File out) throws Exception {
		Log.d(TAG, "copyFile " + in.getPath() + " to " + out.getPath());
		if (in.getPath().equals(out.getPath()))
			return;

		OutputStream out1 = new BufferedOutputStream(new FileOutputStream(out));
		InputStream in1 = new BufferedInputStream(new FileInputStream(in));

		byte[] bs = new byte[8192];
		int len;
		while ((len = in1.read(bs)) != -1) {
			out1.write(bs, 0, len);
		}
		in1.close();
		out1.flush();
		out1.close();
	}

	/**
	 * Moves files by rename, or copies them when copy is true, from srcDir into dstDir, recursing
	 * into subdirectories and creating dstDir. Each destination is dstDir plus the part of the
	 * absolute path after srcDir's length. So srcDir must be an absolute path with no trailing
	 * slash: '/a/b' with file '/a/b/c.txt' and dstDir '/x' gives '/x/c.txt'. Source directories
	 * are left in place.
	 */
	public void moveDir(String srcDir, String dstDir, boolean copy) {
		Log.d(TAG, "moveDir " + srcDir + " to " + dstDir);
		if (srcDir == null || dstDir == null)
			return;
		File srcFile = new File(srcDir);
		File dstFile = new File(dstDir);
		if (!dstFile.exists() || !dstFile.isDirectory()) {
			dstFile.mkdirs();
		}
		if (srcFile.exists()) {
			File[] files = srcFile.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					String nameTmp = files[i].getAbsolutePath();
					if (files[i].isDirectory()) {
						if (nameTmp.equals(srcDir) || nameTmp.equals(srcDir + "/"))
							continue;
						moveDir(nameTmp, dstDir + nameTmp.substring(srcDir.length()), copy);
					} else {
						if (!copy)
							files[i].renameTo(new File(dstDir + nameTmp.substring(srcDir.length())));
						else {
							try {
								copyFile(files[i], new File(dstDir + nameTmp.substring(srcDir.length())));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * True only when the active network is connected and is mobile data; Wi-Fi gives false.
	 */
	public boolean dataConnection() {
		boolean connection = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isConnected()) {
				connection = (ni.getType() == ConnectivityManager.TYPE_MOBILE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			connection = false;
		}
		return connection;
	}

	/**
	 * The pid of this app's ':lbcore' process, matched by the end of the process name, or -1 if it
	 * is not running.
	 */
	public int remoteRunningPid() {
		int result = -1;
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo p : list) {
			if (p.processName.endsWith(mContext.getPackageName() + ":lbcore")) {
				result = p.pid;
				break;
			}
		}
		return result;
	}

	/**
	 * The pid of the main process, whose name equals the package name exactly, or -1 if absent.
	 */
	public int mainRunningPid() {
		int result = -1;
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo p : list) {
			if (p.processName.equals(mContext.getPackageName())) {
				result = p.pid;
				break;
			}
		}
		return result;
	}

	/**
	 * Background thread that unpacks the 'extract/3rd/' section of an archive into targetDir and
	 * reports progress and space errors through sendMessage. On first start it also dex-optimizes
	 * each jar. At the end it publishes the config file name, output directory and game id under
	 * extractSync.
	 */
	public class ComponentExtractor extends Thread {

		private String zipPath;
		private String targetDir;
		private String appName;

		public ComponentExtractor(String appName, String source, String target) {
			this.appName = appName;
			zipPath = source;
			targetDir = target;
		}

		@Override
		public void run() {
			// Runs the copy at background priority so it does not compete with the UI thread.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			try {
				Log.d(TAG, "extract to " + targetDir);
				extractComponents(new File(zipPath), targetDir);
			} catch (Exception e) {
				Log.d(TAG, "Exception caught in extract component");
				e.printStackTrace();
			}
		}

		/**
		 * Only entries whose names contain 'extract/3rd/' are written, with everything before
		 * '3rd/' dropped. For example 'assets/extract/3rd/apk/x.apk' becomes outDir +
		 * '3rd/jar/x.jar', so outDir needs a trailing separator. Exceptions in the loop are caught
		 * below; the result block is then skipped, yet the method still returns 0.
		 */
		private int extractComponents(File file, String outDir)
				throws ZipException, IOException {
			File targetDir = new File(outDir);
			targetDir.mkdirs();

			ZipFile zipFile = new ZipFile(file);
			Enumeration<?> enumeration = zipFile.entries();
			ZipEntry zipEntry = null;

			byte[] buf = new byte[1024];
			String fileName = null;
			try {
				boolean extracted = false;
				String errorMsg = null;
				while (enumeration.hasMoreElements()) {
					zipEntry = (ZipEntry) enumeration.nextElement();
					int startPos = zipEntry.getName().indexOf("extract/3rd/");
					if (startPos == -1) {
						// the component entries are stored together; stop after the last one
						if (extracted)
							break;
						continue;
					}

					String targetName = zipEntry.getName().substring(
							startPos + "extract/".length());
					// A directory entry inside the section only marks that the section has
					// started. Directories are created from the file paths further down.
					if (zipEntry.isDirectory()) {
						extracted = true;
						continue;
					}

					String targetFile = outDir + targetName;

					int readLen = 0;
					OutputStream os = null;
					InputStream is = null;
					// Free space is checked for each entry against its uncompressed size. Output
					// under /data must also leave 20 MB spare, so a 30 MB entry there needs 50 MB
					// free.
					long freeSpaceTmp = getFreeSpace(new File(outDir));
					long entrySize = zipEntry.getSize();
					// keep 20MB in reserve on internal storage
					if (outDir.startsWith("/data")) {
						entrySize += 20 * 1024 * 1024;
					}
					if (entrySize > freeSpaceTmp) {
						// Message 20 carries the byte count needed. The RuntimeException is then
						// caught below, so nothing is published for this run.
						Message message = Message.obtain();
						message.what = 20;
						message.obj = entrySize;
						GameUtilExt.getIntance().sendMessage(message);
						throw new RuntimeException("Space not enough to start this app");
					}
					long progress;
					boolean isJar;
					// Entries under '/config/' keep their name and extension, record their file
					// name for the result block and send no progress. When several exist, the last
					// one's name is kept.
					if(zipEntry.getName().indexOf("/config/")!=-1){
						String dir = zipEntry.getName();
						fileName = dir.substring((dir.lastIndexOf('/')+1));
						// config files report no progress
						progress = -1;
						isJar = false;
					} else {
						targetFile=targetFile.replace("/apk/", "/jar/");
						targetFile=targetFile.replace(".apk", ".jar");
						progress = 0;
						isJar = true;
					}
					// Checked after the apk-to-jar rename, so the path that is verified is the one
					// actually written.
					if (!isInsideDir(outDir, targetFile)) {
						throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
					}
					errorMsg = "target=" + targetFile;
					Log.d(TAG, errorMsg);
					new File(targetFile).getParentFile().mkdirs();
					os = new BufferedOutputStream(new FileOutputStream(
							targetFile));
					is = new BufferedInputStream(
							zipFile.getInputStream(zipEntry));

					int preRate = 0;
					while ((readLen = is.read(buf, 0, 1024)) != -1) {
						if (progress != -1) {
							progress += readLen;
							// Maps this entry's bytes onto 0 to 90 and sends a message only when
							// the integer value changes. Example: 512 KB of a 1 MB entry gives 45.
							// Each jar starts again from 0, and 100 is sent when it finishes.
							int rate = (int) ((double) progress * 90 / zipEntry
									.getSize());
							if (preRate != rate) {
								Message message = Message.obtain();
								message.what = 22;
								message.arg1 = rate;
								GameUtilExt.getIntance().sendMessage(message);
								preRate = rate;
							}
						}
						os.write(buf, 0, readLen);
					}

					is.close();
					os.flush();
					os.close();

					// On first start each jar is optimized right after it is written. For
					// '/d/3rd/jar/game.jar' the name is 'game', native libraries go to
					// /data/data/<package>/gameplugins/game/lib, and doDexOpt puts game.dex in
					// gameplugins/game.
					if (firstStart && isJar) {
						String apkPath = targetFile;
						String apkName = apkPath.substring(
								apkPath.lastIndexOf("/") + 1,
								apkPath.lastIndexOf("."));
						String libPath = "/data/data/"
								+ mContext.getPackageName()
								+ "/gameplugins/" + apkName + "/lib";
						String optPath = "/data/data/"
								+ mContext.getPackageName()
								+ "/gameplugins/" + apkName;
						new File(libPath).mkdirs();
						GameUtilExt.doDexOpt(apkPath, optPath, libPath);
					}
					
					if (progress != -1) {
						Message message = Message.obtain();
						message.what = 22;
						message.arg1 = 100;
						GameUtilExt.getIntance().sendMessage(message);
					}
					
					extracted = true;
				}
				// Results are committed inside the lock, then notifyAll wakes the threads waiting
				// on extractSync. getGameActivity must be set by then; otherwise the
				// NullPointerException is caught below and nothing is published. The game id comes
				// from '3rd/config/<name>' under outDir, and a config without an id leaves any
				// earlier 'gid' in place.
				synchronized (extractSync) {
					SharedPreferences sp = getGameActivity().getSharedPreferences("extractInfo",
							Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
									: Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("components", fileName);
					edit.putString("resExtracted", outDir);
					GameInfo gi = vm.parseLocalConfig(outDir+"3rd/config/"+fileName);
					if (gi != null && gi.gameId != null) {
						try {
							edit.putString("gid", gi.gameId);
						} catch (Exception e) {
							edit.putString("gid", "20000");
						}
					}
					edit.commit();
					extractSync.notifyAll();
					Log.d(TAG, "extract done, path=" + outDir);
				}

				zipFile.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return 0;
		}
	}

	/**
	 * Runs unZipFile off the calling thread. It then calls GameJni.onEvent with the package name,
	 * 2, and 1 on success or 0 on any exception.
	 */
	private class UnzipThread extends Thread {

		private String zipPath;
		private String targetDir;
		private String packageName;

		public UnzipThread(String packageName, String source, String target) {
			this.packageName = packageName;
			zipPath = source;
			targetDir = target;
		}

		@Override
		public void run() {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			try {
				File zipFile = new File(zipPath);
				unZipFile(zipFile, targetDir);
				GameJni.onEvent(this.packageName, 2, 1);
			} catch (Exception e) {
				Log.d(TAG, "Exception caught in unzip");
				e.printStackTrace();
				GameJni.onEvent(this.packageName, 2, 0);
			}
		}
	}

	/**
	 * Builds the output path for DexFile.loadDex from optPath and the apk's file name, then loads
	 * the apk so the runtime writes the optimized file there. Before API 14 '.odex' is appended to
	 * the name; from 14 the extension is replaced with '.dex'. Example on 14+: '/s/game.jar' gives
	 * '/p/game.dex' with optPath '/p/', and also with '/p', where the slash comes from the apk
	 * path.
	 */
	public static void doDexOpt(String apkPath, String optPath, String libPath) {
		try {
			boolean endWithSlash = optPath.endsWith("/");
			int slashOffset = endWithSlash ? 1 : 0;
			String dexPath = null;
			if (Build.VERSION.SDK_INT < 14) {
				dexPath = optPath
						+ apkPath.substring(apkPath.lastIndexOf("/") + slashOffset)
						+ ".odex";
			} else {
				/*API 14以下只需要加上.odex的后缀即可，其余版本若dex的后缀不是.dex则替换为.dex*/
				dexPath = optPath
						+ apkPath.substring(apkPath.lastIndexOf("/") + slashOffset);
				if(!dexPath.endsWith(".dex")){
					// With no dot anywhere, '.dex' is appended; otherwise everything from the last
					// dot on is replaced.
					int n = dexPath.lastIndexOf(".");
					if(n<0) dexPath += ".dex";
					else {
						StringBuilder sb = new StringBuilder(n+4);
						sb.append(dexPath, 0, n);
						sb.append(".dex");
						dexPath = sb.toString();
					}
				}
			}
			DexFile.loadDex(apkPath, dexPath, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty string when nothing is stored; null only if reading the preferences throws.
	 */
	public static String getSpareDomain(Context context) {
		String result = null;
		try {
			int xml_mode;
			if (Build.VERSION.SDK_INT < 11) {
				xml_mode = Context.MODE_PRIVATE;
			} else {
				xml_mode = Context.MODE_MULTI_PROCESS;
			}
			result = context.getSharedPreferences("domain", xml_mode).getString("spareDomain", "");
		} catch (Exception e) {
			Log.d(TAG, "getSpareDomain e:" + e);
		}
		return result;
	}

	class ShortcutInfo2 {
		public String label;
		public String path;
		public String packageName;
		public int flag;

		public ShortcutInfo2(String l, String p, String pn, int f) {
			this.label = l;
			this.path = p;
			this.packageName = pn;
			this.flag = f;
		}
	}
	
	/**
	 * Uses user 0, whose preference key has no numeric suffix.
	 */
	public void addGame(final Context context) {
		addGame(context, 0);
	}
	
	/**
	 * Installs the packages in GOOGLE_PKG_LIST as plugins for the given user. The 'GoogleList'
	 * preference 'google_play_all' (with the uid appended when above 0) holds a comma list of
	 * packages already handled, and only the others are tried. Each package that has a launch
	 * intent is located on disk and passed to PluginInstaller.
	 */
	public void addGame(final Context context, int uid) {
		// Google list;
		String[] mGoogleList = GOOGLE_PKG_LIST;
		SharedPreferences sp = context.getSharedPreferences("GoogleList", 0);
		String extInfo = sp.getString("google_play_all" + (uid > 0 ? uid : ""), null);
		Log.d(TAG, "addGame:" + extInfo);
		StringBuffer modifiedPkgs = new StringBuffer();
		
		String srcPath = null;
		VersionManager.getInstance().init(context);
		boolean first = false;
		String[] exists = null;
		List<String> list = new ArrayList<String>();
		if (extInfo != null) {
			srcPath = extInfo;
			exists = srcPath.split(",");
			if (exists != null) {
				for (String s : mGoogleList) {
					boolean has = false;
					for (String pkg : exists) {
						if (s.equals(pkg)) {
							has = true;
						}
					}
					if (!has) {
						list.add(s);
					}
				}
			}
		} else {
			for (String s : mGoogleList) {
				list.add(s);
			}
		}
		// When nothing is left to try, it returns before writing the preference.
		if (list.size() > 0) {
			
		} else {
			Log.d(TAG, "return");
			return;
		}

		Intent intent = null;
		for (int i = 0; i < list.size(); i++) {
			String googleIn = list.get(i);
			intent = null;
			try {
				intent = context.getPackageManager()
						.getLaunchIntentForPackage(googleIn);
			} catch (Exception e) {
			}
			if (intent != null) {
				String apkPath = GameUtilExt.getIntance().getInstalledApkPath(
						googleIn);
				PluginInstaller.getInstance().install(apkPath, uid);
				// With no stored list, the first hit starts the string without a comma and later
				// hits add ',name'. With a stored list every hit adds ',name'. Example: no list
				// and hits a, b give 'a,b'; a stored list and hit c give ',c'.
				if(extInfo == null && !first) {
					modifiedPkgs.append(googleIn);
					first = true;
					continue;
				}
				modifiedPkgs.append("," + googleIn);
			}
		}

		// Overwrites the preference with only the names installed in this run.
		sp.edit()
				.putString("google_play_all" + (uid > 0 ? uid : ""),
						modifiedPkgs.toString()).commit();
	}

	/**
	 * Finds launcher favorites providers through their settings permissions: first the stock
	 * launcher's, then the longer list in checkOtherLaunchPermissionName. It scans each
	 * 'favorites' table for a row whose title equals name and whose intent contains 'lbExtra'.
	 * With no provider, or when every provider query throws, it falls back to isAddedBefore, which
	 * records the name on its first call.
	 */
	public static boolean isAddShortCut(Context context, String name) {

		Log.d(TAG, "isAddShortCut enter");
		ContentResolver contentResolver = context.getContentResolver();

		List<String> authority = getAuthorityFromPermission(context, "com.android.launcher.permission.READ_SETTINGS");
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.android.launcher.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = checkOtherLaunchPermissionName(context);
		}
		
		if(authority==null) {
			Log.d(TAG, "isAddShortCut no authority");
			return isAddedBefore(context, name);
		}
		
		Log.d(TAG, "isAddShortCut authority:" + authority);
		
		int count = authority.size();
		for(String auth : authority) {
			Uri CONTENT_URI = Uri.parse("content://"+ auth +"/favorites?notify=true");
			try{
		        Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null, null);
		        if (cursor != null) {
		            while (cursor.moveToNext()) {
		                final String title = cursor.getString(cursor.getColumnIndex("title"));
		                final String intentUri = cursor.getString(cursor.getColumnIndex("intent"));
		                String debug1 = "isAddShortCut title=" + title + "|intent=" + intentUri;
	                	if(title!=null && intentUri!=null && title.equals(name) && intentUri.indexOf("lbExtra")>0) {
	                		Log.d(TAG, "isAddShortCut found our shortcut");
	                		return true;
	                	}
		            }
		        }
			} catch(Exception e) {
				count--;
				Log.d(TAG, "isAddShortCut Exception:" + count);
			}
		}
		if(count<=0) {
			return isAddedBefore(context, name);
		}
		return false;
	}
	
	/**
	 * Runs the same scan as isAddShortCut but returns a code: 0 when found, 1 when no provider is
	 * known, 2 when not found or every query failed. It never writes preferences.
	 */
	public static int shortcutStatus(Context context, String name) {
		Log.d(TAG, "shortcutStatus enter");
		ContentResolver contentResolver = context.getContentResolver();
		
		List<String> authority = getAuthorityFromPermission(context, "com.android.launcher.permission.READ_SETTINGS");
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.android.launcher.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = checkOtherLaunchPermissionName(context);
		}
		
		if(authority==null) {
			Log.d(TAG, "shortcutStatus no authority");
			return 1;
		}
		
		Log.d(TAG, "shortcutStatus authority:" + authority);
		
		int count = authority.size();
		for(String auth : authority) {
			Uri CONTENT_URI = Uri.parse("content://"+ auth +"/favorites?notify=true");
			try{
		        Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null, null);
		        if (cursor != null) {
		            while (cursor.moveToNext()) {
		                final String title = cursor.getString(cursor.getColumnIndex("title"));
		                final String intentUri = cursor.getString(cursor.getColumnIndex("intent"));
		                String debug1 = "shortcutStatus title=" + title + "|intent=" + intentUri;
	                	if(title!=null && intentUri!=null && title.equals(name) && intentUri.indexOf("lbExtra")>0) {
	                		Log.d(TAG, "shortcutStatus found our shortcut");
	                		return 0;
	                	}
		            }
		        }
			} catch(Exception e) {
				Log.d(TAG, "shortcutStatus Exception:" + count);
			}
		}
		return 2;
	}

	/**
	 * Tries each listed launcher's read and write settings permissions in turn. Returns the
	 * authorities for the first permission some installed provider declares, or null when none
	 * match.
	 */
	public static List<String> checkOtherLaunchPermissionName(Context context) {
		List<String> authority = getAuthorityFromPermission(context, "com.huawei.launcher2.permission.READ_SETTINGS");
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.huawei.launcher2.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.huawei.launcher3.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.huawei.launcher3.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.htc.launcher.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.htc.launcher.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.sonyericsson.homescreen.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.sonyericsson.homescreen.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.motorola.dlauncher.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.motorola.dlauncher.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.motorola.mmsp.motoswitch.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.motorola.mmsp.motoswitch.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.motorola.dock.DesktopDock.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.motorola.dock.DesktopDock.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.oppo.launcher.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.oppo.launcher.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.qihoo360.launcher.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.qihoo360.launcher.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.aspire.mm.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.aspire.mm.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.lge.launcher.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.lge.launcher.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.thunderst.launcher.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.thunderst.launcher.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.ty.launcher.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.ty.launcher.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.mediatek.launcherplus.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.mediatek.launcherplus.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.baiqi.weather.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.baiqi.weather.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.fede.launcher.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.fede.launcher.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "mobi.SyndicateApps.ICS.launcher.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "mobi.SyndicateApps.ICS.launcher.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.s.launcher.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.s.launcher.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.lenovo.launcher.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.lenovo.launcher.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.huawei.android.launcher.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.huawei.android.launcher.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.bbk.launcher2.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.bbk.launcher2.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.teslacoilsw.launcher.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.teslacoilsw.launcher.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "cn.nubia.launcher.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "cn.nubia.launcher.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.mx.launcher.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.mx.launcher.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.apusapps.launcher.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.apusapps.launcher.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.apusapps.launcher.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.apusapps.launcher.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.tsf.shell.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.tsf.shell.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.android.launcher2.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.android.launcher2.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.android.launcher3.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.android.launcher3.permission.WRITE_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.google.android.launcher.permission.READ_SETTINGS");
		}
		if(authority==null) {
			authority = getAuthorityFromPermission(context, "com.google.android.launcher.permission.WRITE_SETTINGS");
		}
		return authority;
	}
	
	/**
	 * On the first call it scans every installed package's providers and maps each read and write
	 * permission to the list of authorities it guards. Later calls answer from that map, so
	 * packages installed afterwards are not seen. If no provider on the device declares a
	 * permission, the map stays empty and the scan repeats on every call.
	 */
	private static List<String> getAuthorityFromPermission(Context context, String permission){
		if(permission == null) return null;
		if (mPermissonMap == null || mPermissonMap.size() == 0){
			mPermissonMap = new HashMap<String, List<String>>();
			List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
			if (infos != null){
				for (PackageInfo info : infos){
					ProviderInfo[] pros = info.providers;
					if(pros != null){
						for(ProviderInfo pro : pros){
							if(pro != null){
								if (pro.readPermission != null){
									if (!mPermissonMap.containsKey(pro.readPermission)) {
										List<String> list = new ArrayList<String>();
										list.add(pro.authority);
										mPermissonMap.put(pro.readPermission, list);
									} else {
										List<String> list = mPermissonMap.get(pro.readPermission);
										if (list != null){
											list.add(pro.authority);
											mPermissonMap.put(pro.readPermission, list);
										}
									}
								}

								if (pro.writePermission != null){
									if (!mPermissonMap.containsKey(pro.writePermission)) {
										List<String> list = new ArrayList<String>();
										list.add(pro.authority);
										mPermissonMap.put(pro.writePermission, list);
									} else {
										List<String> list = mPermissonMap.get(pro.writePermission);
										list.add(pro.authority);
										mPermissonMap.put(pro.writePermission, list);
									}
								}
							}
						}
					}
				}
			}
		}
		if (mPermissonMap != null && mPermissonMap.containsKey(permission)){
			return mPermissonMap.get(permission);
		}
		return null;
	}

	/**
	 * Returns true if 'shortcut' + name already has a timestamp in the 'platform' preferences.
	 * Otherwise it stores the current time and returns false, so the first call for a name gives
	 * false and every later call gives true.
	 */
	public static boolean isAddedBefore(Context context, String name) {
		int xml_mode;
		if (Build.VERSION.SDK_INT < 11) {
			xml_mode = Context.MODE_PRIVATE;
		} else {
			xml_mode = Context.MODE_MULTI_PROCESS;
		}
		SharedPreferences sp = context.getSharedPreferences("platform",
				xml_mode);
		long lastUp = sp.getLong("shortcut" + name, 0);
		long current = System.currentTimeMillis();
		if (lastUp != 0) {
			return true;
		} else {
			sp.edit().putLong("shortcut" + name, current).commit();
		}
		return false;
	}

	/**
	 * Stores the time of the first call under 'firtlaunchtime' in the 'receiver' preferences.
	 * Returns true until more than 7 days (604800000 ms) have passed since then; that product fits
	 * in an int, whose limit is 2147483647.
	 */
	public static boolean inOneWeek(Context context) {
		SharedPreferences sp = context.getSharedPreferences("receiver", 0);
		long firstLaunch = sp.getLong("firtlaunchtime", 0);
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			sp.edit().putLong("firtlaunchtime", firstLaunch).commit();
		}
		long cTime = System.currentTimeMillis();
		if (cTime - firstLaunch > 7 * 24 * 60 * 60 * 1000) {
			return false;
		}
		return true;
	}

	/**
	 * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, truncated to 28.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The inverse of dip2px: 28 px at density 2.75 gives 10.18 + 0.5, truncated to 10.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Receives ComponentExtractor's messages: 'what' 20 with the bytes needed in obj, and 'what'
	 * 22 with a rate from 0 to 100 in arg1.
	 */
	public void sendMessage(Message msg){
	}

	/**
	 * Copies an installed package's APK to VersionManager's jar path. When a file already exists
	 * there, the copy goes to '<path>.tmp' and is renamed over it afterwards, so the old file is
	 * replaced only after a full copy. The source comes from ApplicationInfo.sourceDir; if that is
	 * unknown or missing, it tries '<base>.apk' and then '-1.apk' through '-99.apk'.
	 */
	public boolean copyInstalledApk(String pkgName) {
		if (pkgName == null || pkgName.length() == 0) {
			return false;
		}
		String inFile = null;
		String outFile = VersionManager.getInstance().getJarPath(pkgName);
		boolean tmpSaved = false;
		File output = new File(outFile);
		if (output.exists()) {
			tmpSaved = true;
			outFile = outFile + ".tmp";
		}
		// A relative path, resolved against the process's working directory. It is replaced when
		// sourceDir is found.
		inFile = "data/app/" + pkgName;
		File inf = new File(inFile);
		File outf = new File(outFile);
		try {
			String sourceDir = mContext.getPackageManager()
					.getApplicationInfo(pkgName, 0).sourceDir;
			inf = new File(sourceDir);
			inFile = inf.getAbsolutePath();
		} catch (Exception e) {
			Log.d(TAG, "copyInstalledApk getApplicationInfo NameNotFound");
			e.printStackTrace();
		}
		if (!(new File(outFile)).getParentFile().exists()) {
			(new File(outFile)).getParentFile().mkdirs();
		}
		boolean isGuessing = !inf.exists();
		Log.d(TAG, "copyInstalledApk needGuess = " + isGuessing);
		if (isGuessing) {
			if (!(new File(inFile + ".apk")).exists()) {
				for (int k = 1; k < 100; k++) {
					if ((new File(inFile + "-" + k + ".apk")).exists()) {
						inFile = inFile + "-" + k + ".apk";
						break;
					}
				}
			} else {
				inFile += ".apk";
			}
		}
		if (!(new File(inFile)).exists()) {
			Log.d(TAG, "copyInstalledApk not find");
			return false;
		}
		Log.d(TAG, "copyInstalledApk in:" + inFile);
		Log.d(TAG, "copyInstalledApk out:" + outFile);
		try {
			copyFile(new File(inFile), outf);
			if (tmpSaved) {
				// The renameTo result is ignored; true is returned once the copy itself has
				// succeeded.
				outf.renameTo(new File(outFile.substring(0,
						outFile.lastIndexOf(".tmp"))));
			}
			return true;
		} catch (Exception e) {
			Log.d(TAG, "copyInstalledApk copy error");
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Prefers ApplicationInfo.sourceDir. Otherwise it guesses from the package name by platform
	 * layout: '/data/app/<pkg>.apk' before API 21 and '/data/app/<pkg>-1/base.apk' from 21 on.
	 * Then it probes suffixes -1 to -99. Returns null when no candidate exists.
	 */
	public String getInstalledApkPath(String pkgName) {
		if (pkgName == null || pkgName.length() == 0) {
			return null;
		}
		String inFile = null;
		inFile = "/data/app/" + pkgName;
		boolean sdk5Plus = false;
		if (Build.VERSION.SDK_INT >= 21) {
			sdk5Plus = true;
		}
		String inFileCompatible = "/data/app/" + pkgName + ".apk";

		if (sdk5Plus) {
			inFile = "/data/app/" + pkgName;
			inFileCompatible = "/data/app/" + pkgName + "-1/base.apk";
		}
		try {
			String sourceDir = mContext.getPackageManager()
					.getApplicationInfo(pkgName, 0).sourceDir;
			inFile = new File(sourceDir).getAbsolutePath();
			// Both candidates take the resolved path, so if that file is missing the probing below
			// starts from it.
			inFileCompatible = inFile;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ((new File(inFile)).exists()) {
			return inFile;
		}
		if (!(new File(inFileCompatible)).exists()) {
			for (int k = 1; k < 100; k++) {
				if (sdk5Plus) {
					if ((new File(inFile + "-" + k + "/base.apk")).exists()) {
						inFile = inFile + "-" + k + "/base.apk";
						break;
					}
				} else {
					if ((new File(inFile + "-" + k + ".apk")).exists()) {
						inFile = inFile + "-" + k + ".apk";
						break;
					}
				}
			}
			inFileCompatible = inFile;
		}
		if (!(new File(inFileCompatible)).exists()) {
			Log.d(TAG, "getInstalledApkPath not find");
			return null;
		}
		return inFileCompatible;
	}

	/**
	 * Same search with an explicit context, except that a resolved sourceDir replaces only inFile,
	 * so the fixed fallback name is still probed.
	 */
	public String getInstalledApkPath(Context context, String pkgName) {
		if (pkgName == null || pkgName.length() == 0) {
			return null;
		}
		String inFile = null;
		inFile = "/data/app/" + pkgName;
		boolean sdk5Plus = false;
		if (Build.VERSION.SDK_INT >= 21) {
			sdk5Plus = true;
		}
		String inFileCompatible = "/data/app/" + pkgName + ".apk";

		if (sdk5Plus) {
			inFile = "/data/app/" + pkgName;
			inFileCompatible = "/data/app/" + pkgName + "-1/base.apk";
		}
		try {
			String sourceDir = context.getPackageManager()
					.getApplicationInfo(pkgName, 0).sourceDir;
			inFile = new File(sourceDir).getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ((new File(inFile)).exists()) {
			return inFile;
		}
		if (!(new File(inFileCompatible)).exists()) {
			for (int k = 1; k < 100; k++) {
				if (sdk5Plus) {
					if ((new File(inFile + "-" + k + "/base.apk")).exists()) {
						inFile = inFile + "-" + k + "/base.apk";
						break;
					}
				} else {
					if ((new File(inFile + "-" + k + ".apk")).exists()) {
						inFile = inFile + "-" + k + ".apk";
						break;
					}
				}
			}
			inFileCompatible = inFile;
		}
		if (!(new File(inFileCompatible)).exists()) {
			Log.d(TAG, "getInstalledApkPath not find");
			return null;
		}
		return inFileCompatible;
	}
	
    /** 
     * 根据一个Drawable对象获取bitmap 
     * @param drawable 
     * @return 
     */
    public static Bitmap getBitmap(Drawable drawable) {
        int uWidth = drawable.getIntrinsicWidth();
        int uHeight = drawable.getIntrinsicHeight();
        // Opaque drawables use RGB_565, 2 bytes per pixel with no alpha; all others use ARGB_8888.
        // A drawable without an intrinsic size (-1) makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(
                uWidth,
                uHeight,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888:Bitmap.Config.RGB_565 );
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, uWidth, uHeight);
        drawable.draw(canvas);
        return bitmap;
    }
       
    /**
     * 放大缩小图片
     * @param drawable
     * @param w
     * @param h
     * @return
     */
    public static Drawable zoomDrawable(Drawable drawable, int w, int h) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap oldbmp = getBitmap(drawable);
        Matrix matrix = new Matrix();
        // The scale factors map the intrinsic size to w×h; for example, a 48×48 drawable with w 96
        // and h 144 gives 2.0 and 3.0. The result wraps a new scaled bitmap.
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);
        return new BitmapDrawable(newbmp);
    }

	public void checkAndImportLoginSdk(Context context, String gamePkgName) {
		checkAndImportLoginSdk(context, gamePkgName, 0);
	}

	/**
	 * For each login SDK found in the game whose matching app is installed, installs that app as a
	 * plugin for uid. For LOGIN_FB, when the first app has no launch intent, the alternative
	 * package is installed instead. A fixed messaging package is added at the end whatever was
	 * found.
	 */
	public void checkAndImportLoginSdk(Context context, String gamePkgName, int uid){
		if (context == null || gamePkgName == null)
			return;
		for (int i = 0; i < LOGIN_SDK_FPS.length; i++) {
			if (loginActivityExists(context, gamePkgName, i)) {
				if (i == LOGIN_FB) {
					PackageManager pm = context.getPackageManager();
					Intent ret = null;
					try {
						ret = pm.getLaunchIntentForPackage("com.facebook.katana");
					} catch (Exception ex) {
					}
					if (ret == null) {
						addAppInternal(context, "com.facebook.orca", uid);
						continue;
					}
				}

				addAppInternal(context, LOGIN_SDK_PKGS[i], uid);
			}
		}
		addAppInternal(context, "com.tencent.mobileqq", uid);
	}

	private void addAppInternal(Context context, String packageName){
		addAppInternal(context, packageName, 0);
	}

	/**
	 * A 'PluginInfo' file under gameplugins/<uid>/<pkg>, with no uid segment for user 0, marks the
	 * package as already installed. Otherwise the installed APK path is passed to PluginInstaller,
	 * and that path is null if the APK cannot be found.
	 */
	private void addAppInternal(Context context, String packageName, int uid){
		if (context == null || packageName == null)
			return;
		String marker = "/data/data/" + context.getPackageName() +
			"/gameplugins/" + (uid > 0 ? (uid + "/") : "") + packageName + "/PluginInfo";
		if (!(new File(marker)).exists()) {
			String apkPath = getInstalledApkPath(context,
					packageName);
			PluginInstaller.getInstance().install(apkPath, uid);
		}
	}
	
	/**
	 * True only when the game package declares the SDK's activity and the matching app is
	 * installed with a launch intent. LOGIN_FB accepts either of two apps. Unknown types return
	 * false.
	 */
	public boolean loginActivityExists(Context context, String packageName,
			int type) {
		boolean bResult = false;
		switch (type) {
		case LOGIN_FB:
			bResult = activityExists(context, packageName,
					LOGIN_SDK_FPS[type], false);
			if (bResult) {
				// 需要安装了facebook或Messenger
				PackageManager pm = context.getPackageManager();
				Intent ret = null;
				try {
					ret = pm.getLaunchIntentForPackage("com.facebook.katana");
				} catch (Exception ex) {
				}
				if (ret == null) {
					try {
						ret = pm.getLaunchIntentForPackage("com.facebook.orca");
					} catch (Exception ex) {
					}
				}

				bResult = ret != null;
			}
			break;
		case LOGIN_TWITTER:
			bResult = activityExists(context, packageName,
					LOGIN_SDK_FPS[type], false);
			if (bResult) {
				PackageManager pm = context.getPackageManager();
				Intent ret = null;
				try {
					ret = pm.getLaunchIntentForPackage("com.twitter.android");
				} catch (Exception ex) {
				}
				bResult = ret != null;
			}
			break;
		case LOGIN_EVERNOTE:
			bResult = activityExists(context, packageName,
					LOGIN_SDK_FPS[type], false);
			if (bResult) {
				PackageManager pm = context.getPackageManager();
				Intent ret = null;
				try {
					ret = pm.getLaunchIntentForPackage("com.evernote");
				} catch (Exception ex) {
				}

				bResult = ret != null;
			}
			break;
		case LOGIN_WX:
			// wx sdk launches itself with app's package name as the prefix of
			// the activity;
			bResult = activityExists(context, packageName, packageName
					+ LOGIN_SDK_FPS[type], false);
			if (bResult) {
				PackageManager pm = context.getPackageManager();
				Intent ret = null;
				try {
					ret = pm.getLaunchIntentForPackage("com.tencent.mm");
				} catch (Exception ex) {
				}
				bResult = ret != null;
			}
			break;
		default:
			break;
		}

		return bResult;
	}
	
	/**
	 * True when PackageManager can resolve the explicit component packageName/activityName; null
	 * arguments or an exception give false.
	 */
	private boolean activityExists(Context context, String packageName,
			String activityName, boolean separate) {
		boolean status = false;
		if (context == null || packageName == null || activityName == null)
			return status;
		try {
			PackageManager pm = context.getPackageManager();
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(packageName, activityName));
			if (pm.resolveActivity(intent, 0) != null) {
				status = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * A null name counts as listed, so appInfoMeta returns false without a lookup.
	 */
	private boolean inNonGMSAppsList(String pkgName) {
		if (pkgName == null)
			return true;
		String[] apps = NON_GOOGLE_PKG_LIST;
		for (String s : apps) {
			if (pkgName.equals(s))
				return true;
		}
		return false;
	}
 
	/**
	 * True when the package's manifest meta-data contains META_DATA_KEY. False for listed
	 * packages, for packages that are not installed, and for packages without meta-data.
	 */
	public boolean appInfoMeta(String pkgName, Context context) {
		if (inNonGMSAppsList(pkgName)) {
			return false;
		}
		boolean ret = false;
		String str = null;
		try {
			PackageManager pm = context.getPackageManager();
			if (pm != null) {
				ApplicationInfo ai = pm.getApplicationInfo(pkgName,
						PackageManager.GET_META_DATA);
				if (ai != null) {
					if (ai.metaData != null) {
						ret = ai.metaData.containsKey(META_DATA_KEY);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, pkgName + " " + ret + " =" + str);
		return ret;
	}

    /**
     * 获取第三方可以分享的应用数量
     */
    public static int getShareAppNum() {
        return SHARE_APPS.length;
    }

    /**
     * Parallel to SHARE_APPS_ACTIVITY: index i pairs a package with the name of the share activity
     * used for it.
     */
    private final static String[] SHARE_APPS = new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.facebook.katana", "com.whatsapp"};
    private final static String[] SHARE_APPS_ACTIVITY=new String[]{"ShareWXActivity", "ShareQQActivity","ShareFBActivity", "ShareWhatsActivity"};

    /**
     * 判断是否是指定的分享APP
     */
    public static int specialShareApp(String packageName) {
        for (int i = 0; i < SHARE_APPS.length; i++) {
            if (SHARE_APPS[i].equals(packageName)) {
                return i;
            }
        }
        return -1;
    }

	public static String getShareAppPkg(int index) {
		if (index >= 0 && index < SHARE_APPS.length) {
			return SHARE_APPS[index];
		} else 
			return null;
	}
	
	public static String getShareAppActivity(String packageName){
		for (int i = 0; i < SHARE_APPS.length; i++) {
            if (SHARE_APPS[i].equals(packageName)) {
                return SHARE_APPS_ACTIVITY[i];
            }
        }
		return null;
	}
	
	/**
	 * Only the upper bound is checked; a negative index throws ArrayIndexOutOfBoundsException.
	 */
	public static String getShareAppActivity(int sharenum) {
        if (sharenum < SHARE_APPS_ACTIVITY.length) {
            return SHARE_APPS_ACTIVITY[sharenum];
        } else
            return null;
    }
	
	/**
	 * Label of an APK that is not installed, using the same sourceDir step as getAppIcon. It is
	 * empty when the archive cannot be parsed. The CharSequence label is cast to String.
	 */
	public static String getAppName(Context context, String path) {
		String retName = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = pm
					.getPackageArchiveInfo(path,
							PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			e.printStackTrace();
			pkgInfo = null;
		}
		if (null != pkgInfo) {
			ApplicationInfo appInfo = pkgInfo.applicationInfo;
			if (Build.VERSION.SDK_INT >= 8) {
				appInfo.sourceDir = path;
				appInfo.publicSourceDir = path;
			}
			String appName = (String) pm.getApplicationLabel(appInfo);
			retName = appName == null ? "" : appName;
		}
		return retName;
	}
	
	public static void setMainFg(boolean b) {
		mMainFg = b;
	}
	
	public static boolean isMainFg() {
		return mMainFg;
	}
	
	public static void setPtLoaded(boolean b) {
		mPtLoaded = b;
	}
	
	public static boolean isPtLoaded() {
		return mPtLoaded;
	}
	
	/**
	 * Static flags that the setters above store and the getters return; this class does nothing
	 * else with them.
	 */
	static private boolean mMainFg = false;
	public static boolean mPtLoaded = false;
	static private Map<String, Boolean> mReinstallingList = null;
	/**
	 * Marks a package in a lazily created map, or clears it; isReinstalling reads that map.
	 * Clearing removes the entry rather than storing false.
	 */
	public static void setInstallingPkg(String pkgname, boolean b) {
		if(pkgname == null)
			return;
		if(mReinstallingList == null)
			mReinstallingList = new HashMap<String, Boolean>();
		if(b) 
			mReinstallingList.put(pkgname, b);
		else {
			mReinstallingList.remove(pkgname);
		}
	}
	
	public static boolean isReinstalling(String pkgname) {
		if(mReinstallingList == null || pkgname ==null)
			return false;
		Boolean b = mReinstallingList.get(pkgname);
		if(b != null && b == true)
			return true;
		return false;
	}

	/**
	 * Compares the package of the top task with this app's. From API 21 getRunningTasks returns
	 * mainly the caller's own tasks.
	 */
	public boolean isTop(Context context) {
        ActivityManager stm=(ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = stm.getRunningTasks(1);
        if(!runningTaskInfos.isEmpty()) {
            String topActivity=runningTaskInfos.get(0).topActivity.getPackageName();
            return topActivity != null && topActivity.equals(context.getPackageName());
        }
        return  false;
    }

    /**
     * Before API 21 it reads the top task. From 21 it scans the usage events of the last 10
     * seconds and keeps the package of the latest MOVE_TO_FOREGROUND. Returns null when no such
     * event falls in that window, which includes the case where the user has not granted usage
     * access.
     */
    public static String getTopApp(Context context){
        if(Build.VERSION.SDK_INT < 21) {
            ActivityManager stm=(ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = stm.getRunningTasks(1);
            if(runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
                return runningTaskInfos.get(0).topActivity.getPackageName();
            }
        } else {
            long ts=System.currentTimeMillis();
            UsageStatsManager usageStatsManager=(UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
            String result="";
            UsageEvents.Event event=new UsageEvents.Event();
            UsageEvents usageEvents=usageStatsManager.queryEvents(ts-1000*10, ts);
            while (usageEvents.hasNextEvent()){
                usageEvents.getNextEvent(event);
                if(event.getEventType()==UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    result=event.getPackageName();
                }
            }
            if(!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        return null;
    }

    /**
     * return packageName&&activity underTop which has a differernt packageName with current
     * @param context
     * @return
     */
    public static String[] getUnderTopInfo(Context context) {
        // Before API 21 the result is the second task's package and class. From 21 it walks the
        // last 10 s of events; whenever an event's package differs from the previous event's, the
        // previous event is recorded. Example: events A, A, B leave [A, class of the second A].
        // Both slots stay null when nothing matches.
        String[] result = new String[2];
        if(Build.VERSION.SDK_INT < 21) {
            ActivityManager stm=(ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = stm.getRunningTasks(2);
            if(runningTaskInfos != null && !runningTaskInfos.isEmpty() && runningTaskInfos.size() > 1) {
                result[0] = runningTaskInfos.get(1).topActivity.getPackageName();
                result[1] = runningTaskInfos.get(1).topActivity.getClassName();
            }
        } else {
            long ts=System.currentTimeMillis();
            UsageStatsManager usageStatsManager=(UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
            String[] underTop = new String[2];
            UsageEvents.Event event=new UsageEvents.Event();
            UsageEvents usageEvents=usageStatsManager.queryEvents(ts-1000*10, ts);
            while (usageEvents.hasNextEvent()){
                usageEvents.getNextEvent(event);
                if(underTop[0] != null && underTop[1] != null) {
                    if(!underTop[0].equals(event.getPackageName())) {
                        result[0] = underTop[0];
                        result[1] = underTop[1];
                    }
                }
                underTop[0] = event.getPackageName();
                underTop[1] = event.getClassName();
            }
        }
        return result;
    }

    /**
     * Class name of the foreground activity. On API 21, when usage events give nothing, it reads
     * RunningAppProcessInfo.processState by reflection and takes the first foreground process
     * whose state is 2. In that case it returns a process name, not a class name.
     */
    public static String getTopActivity(Context context){
		if(Build.VERSION.SDK_INT < 21) {
            ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
            if(runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
                return runningTaskInfos.get(0).topActivity.getClassName();
            }
        } else {
            long ts = System.currentTimeMillis();
			UsageStatsManager usageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
            String result="";
            UsageEvents.Event event=new UsageEvents.Event();
            UsageEvents usageEvents=usageStatsManager.queryEvents(ts-1000*10, ts);
            while (usageEvents.hasNextEvent()){
                usageEvents.getNextEvent(event);
                if(event.getEventType()==UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    result=event.getClassName();
                }
            }
            if(!TextUtils.isEmpty(result)) {
                return result;
            }
            if (Build.VERSION.SDK_INT == 21) {
                ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
                Field processStateField = null;
                try {
                    processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField(
                            "processState");
                } catch (Exception noSuchFieldException) {
                    return null;
                }
                List<ActivityManager.RunningAppProcessInfo> ps = am.getRunningAppProcesses();
                if(ps != null && !ps.isEmpty()) {
                    ActivityManager.RunningAppProcessInfo foregroundProcess = null;

                    for (ActivityManager.RunningAppProcessInfo process : ps) {
                        if (process == null || process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            continue;
                        }
                        Integer processState = null;
                        try {
                            processState = (Integer) processStateField.getInt(process);
                        } catch (Exception e) {
                            return null;
                        }
                        if (processState == null || processState != 2) {
                            continue;
                        }
                        foregroundProcess = process;
                        break;
                    }
                    String topProcessName = null;
                    if(foregroundProcess != null) {
                        topProcessName = foregroundProcess.processName;
                        if(topProcessName != null) {
                            // index > 0 strips a ':suffix', so 'pkg:remote' becomes 'pkg'. A name
                            // that starts with ':' is kept whole.
                            int index = topProcessName.lastIndexOf(":");
                            if(index > 0) {
                                topProcessName = topProcessName.substring(0, index);
                            }
                        }
                    }
                    return topProcessName;
                }
            }
        }
		return null;
	}

    /**
     * Returns [package, class] of the foreground app. The API 21 reflection fallback fills both
     * slots with the same process name, without any ':suffix'.
     */
    public static String[] getTopInfo(Context context) {
        String[] result = new String[2];
        if(Build.VERSION.SDK_INT < 21) {
			ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
			if(runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
                result[0] = runningTaskInfos.get(0).topActivity.getPackageName();
                result[1] = runningTaskInfos.get(0).topActivity.getClassName();
			}
		} else {
			long ts = System.currentTimeMillis();
			UsageStatsManager usageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
			UsageEvents.Event event=new UsageEvents.Event();
			UsageEvents usageEvents = usageStatsManager.queryEvents(ts-1000*10, ts);
			String currentApp = null;
			while (usageEvents.hasNextEvent()) {
				usageEvents.getNextEvent(event);
				if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
					currentApp=event.getClassName();
					result[0] = event.getPackageName();
					result[1] = event.getClassName();
				}
			}
			if(result[0] == null || result[0].length() == 0) {
				if (Build.VERSION.SDK_INT == 21) {
					ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
					Field processStateField = null;
					try {
						processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField(
								"processState");
					} catch (Exception noSuchFieldException) {
						return result;
					}
					List<ActivityManager.RunningAppProcessInfo> ps = am.getRunningAppProcesses();
					if(ps != null && !ps.isEmpty()) {
						ActivityManager.RunningAppProcessInfo foregroundProcess = null;

						for (ActivityManager.RunningAppProcessInfo process : ps) {
							if (process == null || process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
								continue;
							}
							Integer processState = null;
							try {
								processState = (Integer) processStateField.getInt(process);
							} catch (Exception e) {
								return result;
							}
							if (processState == null || processState != 2) {
								continue;
							}
							foregroundProcess = process;
							break;
						}
						if(foregroundProcess != null) {
                            String topProcessName = foregroundProcess.processName;
                            if(topProcessName != null) {
                                int index = topProcessName.lastIndexOf(":");
                                if(index > 0) {
                                    topProcessName = topProcessName.substring(0, index);
                                }
                            }
                            result[1] = topProcessName;
                            result[0] = topProcessName;
						}
					}
				}
			}
		}
		return result;
	}

    /**
     * Runs 'ps' and returns the first column, the user, of the line whose last non-blank field
     * equals this package name; null if none is found or on failure. Lines are split on single
     * spaces, so runs of spaces give empty strings, and values[0] is the user only when the line
     * does not start with a space.
     */
    private String getUserName(Context mContext) {
        String user_name = null;
        Runtime r;
        Process p;
        BufferedReader br = null;
        try
        {
            r = Runtime.getRuntime();
            p = r.exec("/system/bin/sh -c ps");
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;
            while ((line = br.readLine()) != null)
            {
                String values[] = line.split(" ");
                if(line.indexOf(mContext.getPackageName()) >= 0 && values.length > 0)
                {
                    String endStr = null;
                    for(int i = values.length -1; i >= 0 ; i--) {
                        if(values[i] != null && values[i].replaceAll(" ", "").length() > 0) {
                            endStr = values[i].replaceAll(" ", "");
                            break;
                        }
                    }
                    if(endStr != null && endStr.equals(mContext.getPackageName())) {
                        user_name = values[0];
                        user_name.replaceAll(" ", "");
                        break;
                    }
                }
            }
        }
        catch(Exception e)
        {
        }
        finally {
            try {
                if(br != null) {
                    br.close();
                }
            } catch(Exception e){}
        }
        return user_name;
    }

    /**
     * Kills the process tree under refPid breadth-first. Each pass runs 'ps', kills every process
     * whose parent pid (third non-empty column) equals the current pid, and queues it to have its
     * own children killed. Same-user processes on other lines are killed when their parent is 1,
     * unless they are the main package process or its ':platform.gameplugin' processes. refPid
     * itself is not killed.
     */
    public void killForkedProcess(int refPid)
    {
        String user_name = getUserName(mContext);
        BufferedReader br = null;
        try
        {
            List<Integer> processQuene = new ArrayList<Integer>();
            List<Integer> pidList = new ArrayList<Integer>();
            if(refPid > 0)
                processQuene.add(refPid);
            while (processQuene.size() > 0)
            {
                Runtime r = Runtime.getRuntime();
                Process p = r.exec("/system/bin/sh -c ps");
                br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line = null;
                int ref_pid = Integer.valueOf(processQuene.get(0));
                pidList = new ArrayList<Integer>();
                while ((line = br.readLine()) != null)
                {
                    String values[] = line.split(" ");
                    String.valueOf(ref_pid).length();
                    if(line.indexOf(String.valueOf(ref_pid)) >= 0)
                    {
                        // column 1 is the pid, column 2 the parent pid
                        int column = 0;
                        String pid = "-1";
                        for(int beginIndex = 0; beginIndex < values.length && column < 3; beginIndex++)
                        {
                            String value = values[beginIndex];
                            if(value.length() <= 0)
                                continue ;
                            if(column == 1)
                                pid = value;
                            if(column == 2 && value.equals(String.valueOf(ref_pid)))
                            {
                                android.os.Process.killProcess(Integer.parseInt(pid));
                                pidList.add(Integer.parseInt(pid));
                                break;
                            }
                            column++;
                        }
                    }
                    else
                    {
                        int index = line.lastIndexOf(" ");
                        if(index > 0)
                        {
                            index++;
                            String processName = line.substring(index);
                            processName = processName.replaceAll(" ", "");
                            String userName = values[0].replaceAll(" ", "");
                            if(!processName.equals(mContext.getPackageName()) && !processName.contains(mContext.getPackageName()+":platform.gameplugin") && userName.equals(user_name))
                            {
                                int column = 0;
                                String pid = null;
                                for(int beginIndex = 0; beginIndex < values.length; beginIndex++)
                                {
                                    String value = values[beginIndex];
                                    if(value.length() <= 0)
                                        continue;
                                    if(column == 1)
                                        pid = value;
                                    if(column == 2 && Integer.parseInt(value) == 1 && pid != null)
                                    {
                                        android.os.Process.killProcess(Integer.parseInt(pid));
                                    }
                                    column++;
                                }
                            }
                        }
                    }
                }
                if(processQuene != null)
                    processQuene.remove(0);
                // Children found in this pass join the queue, so the walk goes on until a pass
                // finds none.
                if(pidList != null && pidList.size() > 0)
                {
                    for(int index = 0; index < pidList.size(); index++)
                        processQuene.add(pidList.get(index));
                }
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            try {
                if(br != null)
                    br.close();
            } catch (Exception e){}
        }
    }
    /**
     * Kills each process whose 'ps' line contains pkgName and whose parent pid is 1. With other
     * set, it also kills any matching process except this one. The match is a substring of the
     * whole line. The system lets an app kill only processes of its own uid.
     */
    public void killZombieProcess(String pkgName, boolean other)
    {
        if(pkgName == null || pkgName.length() == 0)
        {
            return;
        }
        BufferedReader br = null;
        try
        {

            List<Integer> processQuene = new ArrayList<Integer>();
            Runtime r = Runtime.getRuntime();
            Process p = r.exec("/system/bin/sh -c ps");
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;
            while ((line = br.readLine()) != null)
            {
                String values[] = line.split(" ");
                if(line.indexOf(pkgName) >= 0)
                {
                    // column 1 is the pid, column 2 the parent pid
                    int column = 0;
                    String pid = "-1";
                    for(int beginIndex = 0; beginIndex < values.length && column < 3; beginIndex++)
                    {
                        String value = values[beginIndex];
                        if(value.length() <= 0)
                            continue ;
                        if(column == 1)
                            pid = value;
                        if(column == 2 && (value.equals("1") || other && Integer.parseInt(pid) != android.os.Process.myPid()))
                        {
                            android.os.Process.killProcess(Integer.parseInt(pid));
                            break;
                        }
                        column++;
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            try {
                if(br != null)
                    br.close();
            } catch (Exception e){}
        }
    }

    /**
     * Returns the pid from the line that contains pkgName, belongs to this app's user and has a
     * field exactly equal to pkgName; otherwise -1. If an exception stops the scan after a pid was
     * recorded, that pid is returned.
     */
    public int getRunningProcess(Context context, String pkgName)
    {
        int ret = -1;
        if(pkgName == null || pkgName.length() == 0)
            return ret;
        String user_name = getUserName(context);
        int refPid = -1;
        BufferedReader br = null;
        try
        {
            Runtime r;
            Process p;
            List<Integer> processQuene = new ArrayList<Integer>();
            r = Runtime.getRuntime();
            p = r.exec("/system/bin/sh -c ps");
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;
            refPid = -1;
            boolean totalFound = false;
            while ((line = br.readLine()) != null)
            {
                String values[] = line.split(" ");
                if(line.indexOf(pkgName) >= 0)
                {
                    // column 0 is the user name, column 1 the pid
                    int column = 0;
                    String userNameValue = null;
                    for (int beginIndex = 0; beginIndex < values.length; beginIndex++) {
                        String value = values[beginIndex];
                        if (value.length() <= 0)
                            continue;
                        if (column == 0)
                            userNameValue = value.replaceAll(" ", "");
                        if (column == 1) {
                            if(userNameValue != null && userNameValue.equals(user_name)) {
                                refPid = Integer.parseInt(value);
                            }
                        }
                        column++;
                        // Each same-user line that contains pkgName overwrites refPid, for example
                        // a 'pkg:remote' line. The scan stops only when a field equals pkgName
                        // exactly, so the returned pid comes from that line.
                        if(refPid > 0 && value.equals(pkgName)) {
                            totalFound = true;
                            break;
                        }
                    }
                }
                if(totalFound) {
                    break;
                }
            }
            if(totalFound) {
                ret = refPid;
            }

        } catch(Exception e) {
            e.printStackTrace();
            ret = refPid;
        } finally {
            try {
                if(br != null)
                    br.close();
            } catch (Exception e){}
        }
        return ret;
    }
}
