/*
 * Builds statistics records and hands them to StatisticsManager on a new thread. Each uploadData
 * overload places its strings into fixed positions among the eight data fields of uploadDataAsync.
 * uploadDataAsync joins the code and the fields with "||" into one string. It sends that string
 * together with the category from getCodeId and the code parsed as an integer.
 */
package com.zenlalio.yljt.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.staticslio.StatisticsManager;

public class StatisticsUploader {

    protected final static String SEPARATOR = "||";
    /**
     * String concatenation turns null into the text "null", so this constant reads ||null||null||.
     */
    protected final static String EMPTY_FIELDS = SEPARATOR + null + SEPARATOR + null + SEPARATOR;

    public final static String CODE_460 = "460";
    public final static String CODE_461 = "461";
    public final static String CODE_490 = "490";
    public final static String CODE_483 = "483";
    public final static String CODE_524 = "524";

    protected final static int CODE_ID_483 = 45;
    protected final static int CODE_ID_524 = 59;
    protected final static int CODE_ID_460 = 101;
    protected final static int CODE_ID_461 = 102;
    protected final static int CODE_ID_OTHER = 103;
    
    protected static String cachedKey = null;
	protected static String cachedValue = null;
    private static final String TAG = "UploadstaticData";

    public static void uploadData(Context mContext, String codeId, String s1, String s2){
        // s1 and s2 land in data2 and data3, with data1 left null.
        uploadDataAsync(mContext, codeId, null, s1, s2, null, null, null, null, null);
    }
    
    public static void uploadData(Context mContext, final String codeId, final String data1, final String data2, final String data3){
        uploadDataAsync(mContext, codeId, data1, data2, data3, null, null, null, null, null);
    }

    public static void uploadData(Context mContext, final String codeId, final String data1, final String data2, final String data3, final String data4){
        // In this and the next two overloads the last argument goes to data7. Here the record
        // reads code||d1||d2||d3||null||null||null||d4||null.
        uploadDataAsync(mContext, codeId, data1, data2, data3, null, null, null, data4, null);
    }

    public static void uploadData(Context mContext, final String codeId, final String data1, final String data2, final String data3, final String data4, final String data5){
        uploadDataAsync(mContext, codeId, data1, data2, data3, data4, null, null, data5, null);
    }

    public static void uploadData(Context mContext, final String codeId, final String data1, final String data2, final String data3, final String data4, final String data5, final String data6){
        uploadDataAsync(mContext, codeId, data1, data2, data3, data4, data5, null, data6, null);
    }

    /**
     * Joins the fields with "||" and uploads them on a background thread.
     */
    public static void uploadDataAsync(final Context mContext, final String codeId,
									   final String data1, final String data2, final String data3, final String data4,
									   final String data5, final String data6, final String data7, final String data8){

		new Thread(new Runnable() {
			@Override
			public void run() {
			StringBuffer buffer = new StringBuffer();
			// Null fields are appended as the text "null", so every record has nine fields and
			// eight separators. For example, uploadData(ctx, "461", "a", "b") sends
			// 461||null||a||b||null||null||null||null||null.
			buffer.append(codeId).append(SEPARATOR).append(data1).append(SEPARATOR).append(data2).append(SEPARATOR).append(data3)
				.append(SEPARATOR).append(data4).append(SEPARATOR).append(data5).append(SEPARATOR).append(data6)
				.append(SEPARATOR).append(data7).append(SEPARATOR).append(data8);
			try {
				// Integer.valueOf throws for a non-numeric code. That exception, like any upload
				// error, is caught and only logged on this background thread.
				StatisticsManager.getInstance(mContext).uploadStaticData(getCodeId(codeId), Integer.valueOf(codeId), buffer.toString());
			} catch (Exception e) {
				Log.e(TAG, "statics error:" + e);
			}
			}
		}).start();
    }
    
    public static void uploadDataLegacy(Context mContext, final String codeId, final String s0, final String s1, final String s2, final String s3, final String s4){
        return ;
    }
    
    /**
     * Maps codes to category ids: 460 and 490 give 101, 461 gives 102, 483 gives 45, 524 gives 59,
     * any other non-empty code gives 103, and null or empty gives 0.
     */
    public static int getCodeId(String codeId) {
        int id = 0;
        if (TextUtils.isEmpty(codeId)) {
            return id;
        }
        if (codeId.equals(CODE_460) || codeId.equals(CODE_490)) {
            id = CODE_ID_460;
        } else if (codeId.equals(CODE_461)) {
            id = CODE_ID_461;
        } else if (codeId.equals(CODE_483)) {
            id = CODE_ID_483;
        } else if (codeId.equals(CODE_524)) {
            id = CODE_ID_524;
        } else {
            id = CODE_ID_OTHER;
        }
        return id;
    }

}
