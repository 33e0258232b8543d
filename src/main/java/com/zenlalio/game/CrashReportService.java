/*
 * Turns a crash-report intent into one log bundle and uploads it over HTTP, and keeps failed
 * uploads on external storage for a later retry. handleCrashIntent builds a text header from
 * channel and version data, then starts a LogUploadThread. That thread joins the header, the
 * report text and the tombstone file, posts them, and writes them as a CRASHLOG_ file if both
 * tries fail. When the active network is Wi-Fi, uploadPendingLogs renames every saved file to a
 * processedlog_ name and passes the set to a FileUploadThread, which re-sends and deletes each
 * one. LOCK serialises saving and renaming within the process.
 */
package com.zenlalio.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;


import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringBufferInputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPOutputStream;
import com.zenlalio.yljt.addgame.AppConfig;
import com.zenlalio.yljt.ChannelInfo;

/**
 * Calls getPackageManager, getPackageName and getSystemService through ContextHelper, and keeps
 * the constructor's Context in context3 for the calls made on it directly.
 */
public class CrashReportService extends ContextHelper {

    private static final String LOG_TAG = "plr97se69qqjq";
    private static final boolean DEBUG_ENABLED = true;

	/**
	 * DEBUG_ENABLED is true, so every LOG_ENABLED branch runs, including the stack-trace printing.
	 */
	private static final boolean LOG_ENABLED = DEBUG_ENABLED;
	
	/**
	 * handleCrashIntent processes only intents with exactly this action and ignores every other
	 * action.
	 */
	private static final String ACTION_CRASH_REPORT = "com.galtenor.kxqp.platform.action.CRASH_REPORT";
	
	public static final String EXTRA_PKG_NAME = "extra.crashreport.arg.pkgname";
	public static final String EXTRA_PKG_VERSION = "extra.crashreport.arg.pkgversion";
	
	private static final String EXTRA_REPORT = "extra.crashreport.arg.report";
	private static final String EXTRA_TOMBSTONE = "extra.crashreport.arg.tombstone";

	private static final String LOG_FILE_PREFIX = "CRASHLOG_";
	private static final String LOG_NAME_SEPARATOR = "@@@@";
	/**
	 * The lock is static, so it serialises saving and renaming across all instances in the
	 * process.
	 */
	private static final Object LOCK = new Object();
	/**
	 * FileUploadThread registers itself here while it re-sends saved logs.
	 */
	private UploadTracker uploadTracker;
	private Context context3;

	public CrashReportService(UploadTracker uploadTracker, Context c){
		super(c);
		this.context3 = c;
		this.uploadTracker = uploadTracker;
	}

	/**
	 * Returns at once for a null intent or any other action. The channel ids start at -1 and the
	 * version at 0, and they keep those values if the package lookup throws; getInt yields 0 when
	 * metadata exists but lacks a key. The upload thread starts before the network check, so a
	 * fresh report is always tried, while older saved logs are re-sent only on Wi-Fi.
	 */
	public void handleCrashIntent(Intent intent) {
	    if (LOG_ENABLED) Log.d(LOG_TAG, "onHandleIntent: intent "+intent);
	    if (intent == null) {
	        return;
	    }
	    
	    if (TextUtils.equals(intent.getAction(), ACTION_CRASH_REPORT)) {
	        String pkgName = intent.getStringExtra(EXTRA_PKG_NAME);
	        String pkgVer = intent.getStringExtra(EXTRA_PKG_VERSION);
	        String report = intent.getStringExtra(EXTRA_REPORT);
	        String tombstone = intent.getStringExtra(EXTRA_TOMBSTONE);
	        int mainChId = -1;
	        int subChId = -1;
	        int apkVersion = 0;
	        try{
	            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
	            ApplicationInfo appInfo = packageInfo.applicationInfo;
	            if(appInfo.metaData != null) {
	                mainChId = appInfo.metaData.getInt("MainChId", 0);
	                subChId = appInfo.metaData.getInt("SubChId", 0);
	            }
	            apkVersion = packageInfo.versionCode;
	        }catch(Exception e){
	        }
	        // With mainChId 3, subChId 7, package p, version 12, pkgName g and pkgVer 1.0, this
	        // gives 3_7_p_12_g_1.0.log. A null extra appears as the text null.
	        String logFileName = String.format("%s_%s_%s_%s_%s_%s.log", mainChId, subChId, context3.getPackageName(),
	                                           apkVersion, pkgName, pkgVer);
	        
	        StringWriter sw = new StringWriter();
	        PrintWriter logWriter = new PrintWriter(sw, false);
	        logWriter.println("---------------------------------------- HEADER ----------------------------------------");
	        
	        logWriter.println("mainChId:" + mainChId);
	        logWriter.println("subChId:" + subChId);
	        ChannelInfo newInstance = ChannelInfo.getInstance();
	        logWriter.println("compver:" + newInstance.getCompileVersion(context3));
	        logWriter.println("mainver:" + newInstance.getMainVersion());
	        logWriter.println("vercode:" + ChannelInfo.getVersionCode(context3));
	        logWriter.println("vername:" + ChannelInfo.getVersionName(context3));
	        
	        // The blank lines separate the header from the report text that LogUploadThread
	        // appends directly after it.
	        logWriter.print("\n\n");
	        String header = sw.toString();
	        // Runs on its own thread, so this method never waits for the network.
	        new LogUploadThread(logFileName, header, report, tombstone).start();
	        
	        ConnectivityManager cm = null;
	        NetworkInfo netInfo = null;
	        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        if (cm != null) {
	            netInfo = cm.getActiveNetworkInfo();
	        }
	        // Saved logs are re-sent only over a connected Wi-Fi network. On mobile data, or with
	        // no active network, they stay on disk until a later intent.
	        if (netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
	            uploadPendingLogs();
	        }
	    }
	}
	
	// 日志记录在sd卡
	private File getLogDir() {
		File dir = null;
		// Uses the app-specific external files folder. Returns null when external storage is
		// unavailable, or when the folder cannot be created or written, and callers then skip
		// saving or uploading.
		dir = context3.getExternalFilesDir("ma_crash_logs");

		if (dir == null) {
			return null;
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (!dir.exists() || !dir.canWrite()) {
			return null;
		}
		return dir;
	}
	
	/**
	 * Each matching file is renamed before the upload thread starts. The new name lacks the
	 * CRASHLOG_ prefix, so a second call does not pick the same file up again. The thread is
	 * started even when nothing matched, and its run then returns at once.
	 */
	private void uploadPendingLogs() {
		File logDir = getLogDir();
		if(logDir == null){
	        return;
	    }
		if(!logDir.exists()){
			return;
		}
		
		synchronized(LOCK){
			HashMap<String, String> pendingLogs = new HashMap<String, String>();
			File[] pendingFiles = logDir.listFiles();
			for(File logFile : pendingFiles){
				String fileName = logFile.getName();
				int index = fileName.indexOf(LOG_NAME_SEPARATOR);
				// Files without the prefix or the separator are skipped, and that includes any
				// processedlog_ files.
				if(fileName.startsWith(LOG_FILE_PREFIX) && index > 0){
					String finalName = fileName.substring(index + LOG_NAME_SEPARATOR.length());
					// Only the prefix changes, so CRASHLOG_123@@@@a.log becomes
					// processedlog_123@@@@a.log. Any existing file with that name is deleted
					// first.
					File renameTarget = new File(logDir, fileName.replace(LOG_FILE_PREFIX, "processedlog_"));
					if(renameTarget.exists()){
						renameTarget.delete();
					}
					logFile.renameTo(renameTarget);
					if (LOG_ENABLED) Log.d(LOG_TAG, "Rename " + logFile + " to " + renameTarget);
					// The key is the new absolute path, and the value is the report name used as
					// the multipart filename.
					pendingLogs.put(renameTarget.getAbsolutePath(), finalName);
				}
			}
			new FileUploadThread(pendingLogs).start();
		}
	}
	
	/**
	 * Base for both upload threads. tryUpload posts bytes as a multipart form to
	 * AppConfig.uploadLogMultiAccountUrl, while copyString and copyFile fill a buffer from text or
	 * from a file.
	 */
	class UploadThread extends Thread {
		
		private static final String CRLF = "\r\n";
		private static final String BOUNDARY_PREFIX = "--";
		private static final String BOUNDARY = "**UploadThread**";
		/**
		 * Each upload gets at most two attempts, with no pause between them.
		 */
		private static final int MAX_TRIES = 2;
		private final String uploadUrl = AppConfig.uploadLogMultiAccountUrl;
		
		UploadThread(String name){
			super(name);
		}
		
		/**
		 * Returns false without sending anything when data is null or empty. Each exception from
		 * postReport is logged and the loop tries again; the first attempt that returns normally
		 * ends it. Any HTTP status counts as success, since postReport only logs the response
		 * code.
		 */
		boolean tryUpload(String finalReport, byte[] data, String calledFrom) {
			boolean uploaded = false;
			if (data != null && data.length > 0) {
				int tryCount = 0;
				while (++tryCount <= MAX_TRIES) {
					try {
						if (LOG_ENABLED) Log.i(LOG_TAG, "try uploading finalReport: " + finalReport + " (try " + tryCount + "), tag: " + calledFrom);
						postReport(finalReport, data);
						uploaded = true;
						break;
					} catch (Exception e) {
						Log.e(LOG_TAG, "", e);
					}
				}
			}
			return uploaded;
		}
		
		/**
		 * Gzips the data and sets gzip=1; if compression throws, the raw bytes go out with gzip=0.
		 * Device brand, manufacturer, model, SDK level, release and host package are added as
		 * query parameters. IOExceptions from connecting or writing propagate, and tryUpload
		 * counts them as a failed attempt.
		 */
		private void postReport(String finalReport, byte[] data) throws IOException {
			StringBuilder reportConst = new StringBuilder(uploadUrl);
			GZIPOutputStream gzipOS = null;
			byte[] gzipData = data;
			boolean updateParams = false;
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				gzipOS = new GZIPOutputStream(baos);
				gzipOS.write(data, 0 , data.length);
				gzipOS.finish();
				gzipData = baos.toByteArray();
	            if (LOG_ENABLED) Log.d(LOG_TAG, String.format("gzip: log size %d vs. %d", data.length, gzipData.length));
				updateParams = true;
			} catch (Exception ex) {
				if(LOG_ENABLED) ex.printStackTrace();
				gzipData = data;
			} finally {
				if(gzipOS != null) {
					try {
					    gzipOS.close();
					} catch(Exception e) {
					}
				}
			}
			
			try{
				// URLEncoder turns spaces into +, so each + is replaced with %20; a model named A
				// B becomes A%20B. A literal + in a value is already encoded as %2B and is not
				// affected.
				reportConst.append("?&brand=" + URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
				reportConst.append("&manufacturer=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
				reportConst.append("&model=" + URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
				reportConst.append("&sdkint=" + URLEncoder.encode(Integer.toString(Build.VERSION.SDK_INT), "UTF-8").replaceAll("\\+", "%20"));
				reportConst.append("&release=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8").replaceAll("\\+", "%20"));
				reportConst.append("&hostpackage=" + URLEncoder.encode(context3.getPackageName(), "UTF-8").replaceAll("\\+", "%20"));
				String gzip = updateParams ? "1" : "0";
				reportConst.append("&gzip=" + URLEncoder.encode(gzip, "UTF-8").replaceAll("\\+", "%20"));
			}catch(Exception e){
			}
			
			URL url = new URL(reportConst.toString());
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			con.setConnectTimeout(6000);
			// Chunked streaming in 4 KiB chunks sends the body without a known length, so the
			// whole request is not buffered first.
			con.setChunkedStreamingMode(4 * 1024);
			con.setDoInput(true);  //允许输入流
			con.setDoOutput(true);  //允许输出流
			con.setUseCaches(false);  //不允许使用缓存
			con.setRequestMethod("POST");  //请求方式
			con.setRequestProperty("Connection", "Keep-Alive");  //维持长连接
			con.setRequestProperty("Charset", "UTF-8");  //设置注册字符集编码
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);  //请求内容是复杂方式
			//建立输出流
			DataOutputStream dos = null;
			try {
			dos = new DataOutputStream(con.getOutputStream());
			// The body is a single multipart part: the boundary line, a Content-Disposition naming
			// the report, a blank line, the bytes, and then the closing boundary ending in --.
			StringBuilder sb=new StringBuilder();
			sb.append(BOUNDARY_PREFIX);
			sb.append(BOUNDARY);
			sb.append(CRLF);
			sb.append("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + finalReport + "\"" + CRLF);
			sb.append(CRLF);
			dos.writeBytes(sb.toString());
			dos.write(gzipData, 0, gzipData.length);
			dos.writeBytes(CRLF);
			sb.setLength(0);
			sb.append(BOUNDARY_PREFIX);
			sb.append(BOUNDARY);
			sb.append(BOUNDARY_PREFIX);
			sb.append(CRLF);
			dos.writeBytes(sb.toString());
			dos.flush();
			// Reading the response code completes the request; the code and message are only
			// logged.
			int code = con.getResponseCode();
			String message = con.getResponseMessage();
	        if (LOG_ENABLED) Log.d(LOG_TAG, "responseCode:" +code+" responseMessage:"+message);
			} finally {
				// Released whether the upload went through or failed part way.
				try{
					con.disconnect();
					if (dos != null) dos.close();
				}catch(Exception e){
				}
			}

		}
		
		/**
		 * Returns the number of bytes written, or 0 for null or empty text.
		 * StringBufferInputStream yields the low byte of each char, so only single-byte characters
		 * arrive unchanged.
		 */
		int copyString(OutputStream os, String log) throws IOException{
			if (TextUtils.isEmpty(log)) {
				return 0;
			}
			int ret = 0;
			byte[] buffer = new byte[4096];
			StringBufferInputStream sbis = new StringBufferInputStream(log);
			int bytesRead = sbis.read(buffer, 0, buffer.length);
			while (bytesRead > 0) {
				os.write(buffer, 0 , bytesRead);
				ret += bytesRead;
				bytesRead = sbis.read(buffer, 0, buffer.length);
			}
			sbis.close();
			return ret;
		}
		
		/**
		 * Returns 0 for an empty path or a missing file. Otherwise it streams the file in 4 KiB
		 * reads and returns the byte count.
		 */
		int copyFile(OutputStream os, String file) throws IOException{
			if(TextUtils.isEmpty(file)){
				return 0;
			}
			File f = new File(file);
			if(!f.exists()){
				return 0;
			}
			int ret = 0;
			byte[] buffer = new byte[4096];
			FileInputStream fis = new FileInputStream(f);
			int bytesRead = fis.read(buffer, 0, buffer.length);
			while(bytesRead > 0){
				os.write(buffer, 0, bytesRead);
				ret += bytesRead;
				bytesRead = fis.read(buffer, 0, buffer.length);
			}
			fis.close();
			return ret;
		}
	}

	/**
	 * Uploads one fresh crash. The header, the report text and the tombstone file contents are
	 * joined in that order, and the bundle is saved to disk only when both tries fail.
	 */
	class LogUploadThread extends UploadThread{

		private final String fileName;
		private final String stdoutLog;
		private final String stderrLog;
		private final String tombstonePath;
		
		LogUploadThread(String finalReport, String header, String report, String tombstone){
			// The report name is part of the thread name, and it also appears in tryUpload's log
			// tag.
			super("LogUploadThread**" + finalReport);
			this.fileName = finalReport;
			// stdoutLog holds the header that handleCrashIntent built, and stderrLog holds the
			// report text from the intent.
			this.stdoutLog = header;
			this.stderrLog = report;
			this.tombstonePath = tombstone;
		}
		
		@Override
		public void run() {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] data = null;
			try{
				if(stdoutLog != null){
					copyString(os, stdoutLog);
				}
				
				if(stderrLog != null){
					copyString(os, stderrLog);
				}
				
				if(tombstonePath != null){
					copyFile(os, tombstonePath);
				}
				
				os.flush();
				data = os.toByteArray();
			}catch(Exception e){
				if(LOG_ENABLED)e.printStackTrace();
			} finally {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
			// data stays null only when building the buffer threw, and then nothing is uploaded or
			// saved. An empty buffer is not null: tryUpload rejects it, and it is then saved as an
			// empty file.
			if(data == null){
				return;
			}

			boolean saveReport = !tryUpload(fileName, data, "thread " + getName());
			if(saveReport){
				saveToFile(fileName, data);
			}
		}

		/**
		 * Skips when the name is empty, when data is null, or when the log folder is unavailable.
		 * If a file with the same millisecond name already exists, the new data is dropped. A
		 * failed write deletes the partial file.
		 */
		private void saveToFile(String finalReport, byte[] data) {
			if(TextUtils.isEmpty(finalReport) || data == null){
				return;
			}
			FileOutputStream fos = null;
			File dir = getLogDir();
			if(dir == null){
				return;
			}
			synchronized(LOCK){
				File reportFile = new File(dir, String.format("%s%s%s%s", LOG_FILE_PREFIX, System.currentTimeMillis(), LOG_NAME_SEPARATOR, finalReport));
				if(reportFile.exists()){
					return;
				}
				if(LOG_ENABLED) Log.d(LOG_TAG, "saveToFile: save " + finalReport + " to file " + reportFile);
				try{
					fos = new FileOutputStream(reportFile);
					fos.write(data, 0, data.length);
					fos.flush();
				}catch(Exception e){
					if(LOG_ENABLED) e.printStackTrace();
					reportFile.delete();
				} finally{
					try{
						fos.close();
					}catch(Exception e){
					}
				}
			}
		}
	}

    /**
     * Re-sends the files listed by uploadPendingLogs, whose map goes from path to report name.
     * Each file is read whole, uploaded with the usual two tries, and then deleted whatever the
     * outcome, so a saved log gets a single retry round.
     */
    class FileUploadThread extends UploadThread{
    	final HashMap<String, String> pendingReports;
    	FileUploadThread(HashMap<String, String> logs){
    		super("FileUploadThread**");
    		this.pendingReports = logs;
    	}
    	
    	@Override
    	public void run() {
			if(pendingReports == null || pendingReports.size() <= 0){
				return;
			}
			// The thread registers with uploadTracker only when there is work, because an empty or
			// null map returns earlier.
			uploadTracker.add(this);
    		Set<Entry<String, String>> entries = pendingReports.entrySet();
    		Iterator<Entry<String, String>> iter = entries.iterator();
    		while(iter.hasNext()){
				Entry<String, String> info = iter.next();
				File report = new File(info.getKey());
				String finalReport = info.getValue();
				if(!report.exists()){
					Log.e(LOG_TAG, "file " + report + " doesn't exist");
					continue;
				}
				// The pause comes before each file, so n files take at least 2n seconds.
				try{
					// wait for 2 seconds
					sleep(2000);
				}catch(Exception e){
					if(LOG_ENABLED)e.printStackTrace();
				}
				byte[] data = null;
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				try{
					copyFile(os, report.getAbsolutePath());
					os.flush();
					data = os.toByteArray();
				}catch(Exception e){
					if(LOG_ENABLED)e.printStackTrace();
				} finally {
					try {
						os.close();
					} catch (Exception e) {
					}
				}
				if(data != null){
					tryUpload(finalReport, data, getName() + report.getAbsolutePath());
				}else{
					Log.e(LOG_TAG, "finalReport is empty in " + getName());
				}
				// The file is deleted even when both upload attempts failed, or when reading it
				// threw.
				report.delete();
				uploadTracker.remove(this);
			}
    	}
    }
}
