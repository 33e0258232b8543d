/*
 * Reports app opens and daily activations to the server and decides when a daily report is due.
 * Both uploads send the same parameters from buildCommonParams: a device identifier, the installed
 * version code and a channel. A successful daily upload stores the current time under a
 * preferences key. isDailyActiveDue reads that time back and compares it with now, so its answer
 * changes only after a daily upload has succeeded.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.torsarix.nui.yhsuper.bean.UserClickBean;
import com.zenlalio.yljt.download.SplashActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatPresenter {

    private String logTag  =  "HelloPresenter";
    private Handler handler = new Handler();
    private SplashActivity host;

    private final Context context;
    public StatPresenter(SplashActivity host) {
        this.host = host;
        // The host activity also serves as the Context for preferences, version lookups and device
        // info.
        this.context = host;
    }
    /**
     * Fire-and-forget: a data value of 1 or more is only logged, and failures are ignored.
     */
    public void uploadOpenNumber(){
        Map<String, String> params = buildCommonParams();
        RetrofitClient.getServiceApi().upLoadOpenNumber(params).enqueue(new Callback<UserClickBean>() {
            @Override
            public void onResponse(Call<UserClickBean> call, Response<UserClickBean> response) {
                if(response.isSuccessful()){
                    UserClickBean body = response.body();
                    if(body == null)return;
                    int data = body.getData();
                    if(data >= 1){
                        Log.d(logTag,"success");
                    }
                }
            }

            @Override
            public void onFailure(Call<UserClickBean> call, Throwable throwable) {

            }
        });
    }
    /**
     * 每天第一次激活上报
     */
    public void uploadDailyActive(){
        // The timestamp is stored for any successful response with a non-null body, whatever the
        // body contains, and that resets the due check.
        Map<String, String> params = buildCommonParams();
        RetrofitClient.getServiceApi().upLoadEveryDayActive(params).enqueue(new Callback<UserClickBean>() {
            @Override
            public void onResponse(Call<UserClickBean> call, Response<UserClickBean> response) {
                if(response.isSuccessful()){
                    UserClickBean body = response.body();
                    if(body == null)return;
                    String time = DateUtils.getCurrentTime();
                    // Uses DateUtils.getCurrentTime, the same source isDailyActiveDue reads for
                    // "now", so both sides share one format.
                    PrefsUtil.putString(context, "TJEVERYDAYACTIVE_SUCCESSTIME", time);
                }

            }

            @Override
            public void onFailure(Call<UserClickBean> call, Throwable throwable) {

            }
        });
    }
    private Map<String, String> buildCommonParams() {
        Map<String, String> params = new HashMap<>();
        int versionCode = ApkInfo.getPackageVersionCode(context,context.getPackageName());
        String channel = TextUtils.isEmpty("")?"unknown" : "";
        params.put("meid", DeviceInfo.getMainApkImei(context));
        params.put("version",""+versionCode);
        params.put("channel",channel);
        return params;
    }

    /**
     * 判断每日第一次激活是否已过一天
     */
    public boolean isDailyActiveDue(){
        String time = PrefsUtil.getString3(context, "TJEVERYDAYACTIVE_SUCCESSTIME");
        String currTime = DateUtils.getCurrentTime();
        // This pattern has to match the format DateUtils.getCurrentTime writes, or parsing fails
        // and the method returns true every time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        // No stored time, as before any successful daily upload, counts as due.
        if (TextUtils.isEmpty(time)) {
            return true;
        } else {
            int differDays = 0;
            try {
                differDays = DateUtils.dayDiff(format.parse(time),
                        format.parse(currTime));
            } catch (ParseException e) {
                e.printStackTrace();
                Log.d("===11",e.getMessage()+"1");
                // An unparseable stored or current time counts as due instead of blocking reports.
                return true;
            }
            // Due once DateUtils.dayDiff reports at least one day between the last success and
            // now.
            if (differDays >= 1) {
                return true;
            }
            // Any difference below one, including a negative one when the stored time is later
            // than now, is not due.
            return false;
        }
    }
}
