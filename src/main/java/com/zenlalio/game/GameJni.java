/*
 * Static helpers, plus one native method. Most of them either post numbered Message objects to the
 * GameUtilExt instance or answer queries about the version, channel ids, signing certificate,
 * storage path, network and locale. Every call that needs a Context or a handler goes through
 * GameUtilExt.getIntance(), so that instance must be set up before these are used. Messages carry
 * only what and, for downloads, arg1, arg2 and a Bundle.
 */
package com.zenlalio.game;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.zenlalio.yljt.GameUtilExt;

import java.util.Locale;

public class GameJni {
	private static final String LOG_TAG = "GameJNIExt";
	private static final boolean LOG_ENABLED = false;
	
	public static final int MSG_DOWNLOAD = 1;
	public static final int MSG_SHOW_TIPS_A = 12;
	
	public static final int MSG_CODE_B = 13;
	public static final int MSG_CODE_C = 14;
	public static final int MSG_CODE_D = 16;
	public static final int MSG_CODE_E = 17;
	public static final int MSG_CODE_F = 18;
	public static final int MSG_CODE_G = 20;
	public static final int MSG_CODE_H = 21;
	public static final int MSG_CODE_I = 24;

	/**
	 * Stores the text in GameConstants.gameTips before posting message 3, so whatever handles that
	 * message reads the text from there.
	 */
	static public void sendGameTips(String title) {
		GameConstants.gameTips = title;
		Message msg = new Message();
		msg.what = 3;
		GameUtilExt.getIntance().sendMessage(msg);
	}
	
	/**
	 * Posts message 4 with no arguments or data.
	 */
	static public void sendGameStop() {
		Message msg = new Message();
		msg.what = 4;
		GameUtilExt.getIntance().sendMessage(msg);
	}
	
	static public String getVersionName() {
		return GameUtilExt.getVersionName(GameUtilExt.getIntance().getContext());
	}

	static public int getMainChannelId() {
		return GameUtilExt.getMainChId(GameUtilExt.getIntance().getContext());
	}

	static public int getSubChannelId() {
		return GameUtilExt.getSubChId(GameUtilExt.getIntance().getContext());
	}
	
	static public int getApkMainChannel() {
		return GameUtilExt.getIntance().getApkMainCh();
	}

	static public int getApkSubChannel() {
		return GameUtilExt.getIntance().getApkSubCh();
	}
	
	/**
	 * Returns the first signing certificate as a hex-character string. If the lookup or the
	 * indexing throws, the exception is printed and the empty string is returned.
	 */
	static public String getSignature() {
		String strSignature = "";
		try {
			Context context = GameUtilExt.getIntance().getContext();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signature = packageInfo.signatures;
			strSignature = signature[0].toCharsString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strSignature;
	}
	
	/**
	 * Posts a download request to the game handler; size is parsed into arg2.
	 */
	static public void sendDownloadRequest(String type, String version, String url, String size, boolean willCrack, String md5) {
		Log.d(LOG_TAG, url + willCrack);
		Message msg = new Message();
		msg.what = 5;
		// willCrack becomes arg1 as 1 or 0, and the Bundle carries url, md5, type and version.
		msg.arg1 = willCrack ? 1 : 0;
		// Integer.parseInt throws NumberFormatException for a null or non-numeric size, so no
		// message is posted in that case.
		msg.arg2 = Integer.parseInt(size);
		Bundle data = new Bundle();
		data.putString("url", url);
		data.putString("md5", md5);
		data.putString("type", type);
		data.putString("version", version);
		msg.setData(data);
		GameUtilExt.getIntance().sendMessage(msg);
	}
	
	static public void sendWindowCommand() {
		Message msg = new Message();
		// Posts message 15 with no arguments or data.
		msg.what = 15;
		GameUtilExt.getIntance().sendMessage(msg);
	}

	
	static public String getExternalStoragePath()   
	{ 
		// Returns the shared external storage root, not an app-specific folder.
		return Environment.getExternalStorageDirectory().toString(); 
	} 

	static public boolean isWifiConnected()   
	{   
		// Returns true only for a connected Wi-Fi network, and false when there is no active
		// network.
		ConnectivityManager connManager = (ConnectivityManager) GameUtilExt.getIntance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);   
		NetworkInfo ni = connManager.getActiveNetworkInfo();
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}   

	static public String getNetworkTypeName()   
	{   
		ConnectivityManager connManager = (ConnectivityManager) GameUtilExt.getIntance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);   
		NetworkInfo ni = connManager.getActiveNetworkInfo();
		if (ni != null) {
			// Joins the type and subtype names with no separator, so MOBILE with LTE gives
			// MOBILELTE. Returns an empty string when there is no active network.
			return ni.getTypeName() + ni.getSubtypeName();
		}
		return "";
	}  
	
	public static String getLanguage3() 
	{
		// Returns the default locale's language code, such as en.
		return Locale.getDefault().getLanguage();
	}

	public static String getCountry3() 
	{	
    	return Locale.getDefault().getCountry();
    }
	
	/**
	 * The body is empty, so calls are accepted and do nothing.
	 */
	public static void onEvent(String eventId, int nVersion, int size) {
	
	}
	
	/**
	 * Implemented in native code, so calling it before its library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	static public native void bgobserver(String type, String version, String url, int size);
	
	public static final int RESULT_UNKNOWN = -1;
	public static final int RESULT_CANCEL = -2;
	public static final int RESULT_ERROR = -3;
	public static final int RESULT_FAIL = -4;
	
	public static final int STATE_TWO            = 2;
	public static final int STATE_ONE           = 1;
	public static final int STATE_ZERO			  = 0;
	public static final int STATE_THREE           = 3;
   
	public static final int FLAG_LARGE_A = 0x00010001;
	public static final int FLAG_LARGE_B = 0x00010002;
	public static final int FLAG_LARGE_C = 0x00010003;
	public static final int FLAG_LARGE_D = 0x00020001;

	public static final int MSG_ONE = 1;
	public static final int MSG_TWO = 2;
	public static final int MSG_THREE= 3;
	public static final int MSG_FOUR = 4;
	public static final int MSG_SIX = 6;
	public static final int MSG_SEVEN = 7;
	public static final int MSG_EIGHT = 8;
	public static final int MSG_NINE = 9;
	public static final int MSG_TEN = 10;

	public static final int MASK_ZERO = 0;
	/**
	 * Keeps the low 8 bits of an int.
	 */
	public static final int MASK_BYTE = 0x000000FF;
	public static final int MASK_FOUR = 4;
	public static final int MASK_SIX = 6;

}
