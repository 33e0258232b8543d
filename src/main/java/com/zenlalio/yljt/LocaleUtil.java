package com.zenlalio.yljt;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last reported status of background tasks (such as an unzip) by task id.
 */
public class LocaleUtil {

	private static final String TAG = "LocaleUtil";
	private static final Map<String, int[]> taskStatus = new HashMap<String, int[]>();

	/** Records that the task reached step, with result 1 (done) or 0 (failed). */
	public static void reportTaskStatus(String taskId, int step, int result) {
		synchronized (taskStatus) {
			taskStatus.put(taskId, new int[]{step, result});
		}
		Log.d(TAG, "task " + taskId + " step " + step + " result " + result);
	}
}
