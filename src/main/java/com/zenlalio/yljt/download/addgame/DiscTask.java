/*
 * Runs a background request for recommended news. On a worker thread it counts the entries
 * returned by SkInfoUtils, reads this app's version code, builds a four-field query map and calls
 * the Retrofit service synchronously. The parsed body becomes the task result. The result is null
 * when the HTTP status is not successful or any exception is thrown. onPostExecute only logs, so
 * nothing in this class uses the result.
 */
package com.zenlalio.yljt.download.addgame;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.torsarix.nui.yhsuper.bean.RecommendNewsBean;
import com.zenlalio.yljt.addgame.RetrofitClient;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;
import com.zenlalio.yljt.addgame.SkInfoUtils;
import com.zenlalio.yljt.addgame.ApkInfo;

public class DiscTask  extends AsyncTask {

    public static final String TAG="DiscTask";
    private Context context;

    public DiscTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        //获取app_count
        int size = SkInfoUtils.loadInfoList().size();

        // Looked up for this app's own package, so the server receives the installed version of
        // the caller.
        int versionCode = ApkInfo.getPackageVersionCode(context, context.getPackageName());

        String channel = "";
        if (TextUtils.isEmpty("")) {
            channel = "unknown";
        }

        String appRecommendId = "4";

        // Every value is sent as a string, which is why the numbers below are concatenated onto an
        // empty string.
        Map<String, String> map = new HashMap();

        map.put("channel", channel);
        map.put("version", "" + versionCode);
        map.put("app_count", "" + size);
        map.put("app_recommend_id", appRecommendId);

        try {
            // execute() blocks until the response arrives; this works only because doInBackground
            // runs off the main thread.
            Response<RecommendNewsBean> response = RetrofitClient
                    .getServiceApi()
                    .getRecommendNews(map)
                    .execute();
            if (response.isSuccessful()) {
                return response.body();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onCancelled() {

        Log.d(TAG, "post之后的一个返回：onCancelled");

        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object o) {

        Log.d(TAG, "onPostExecute");
        super.onPostExecute(o);
    }

    @Override
    protected void onPreExecute() {

        Log.d(TAG, "onPreExecute");
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
    }

}
