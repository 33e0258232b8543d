package com.galtenor.staticslio.task;

import android.content.Context;

import com.galtenor.staticslio.beans.AdvCtrlBean;
import com.galtenor.staticslio.util.StatisticsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Hashtable;
import java.util.Map;

/**
 * 请求行为统计控制信息(multiadctrol.php)
 */
public class AdvCtrlRequest implements Runnable {
    private static final String TAG = "AdvCtrlRequest";

    public boolean networkAvailable;
    private final String url;
    private AdvRequestCallback callback;

    public AdvCtrlRequest(Context context, String url) {
        this.url = url;
    }

    public void setCallback(AdvRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onBegin();
        }
        Map<String, AdvCtrlBean> result = null;
        if (networkAvailable && url != null) {
            String json = TaskManager.fetch(url);
            if (json != null) {
                result = parseAdvCtrl(json);
            }
        }
        if (callback != null) {
            callback.onFinish(result, result != null);
        }
    }

    /**
     * {"ctrl_info":[{stat_id, appid, behav, valid_time(秒), upload_cycle(秒)}]}, 键为 "stat_id,appid",
     * 有效时间换算为毫秒; 无法解析时返回 null
     */
    public static Map<String, AdvCtrlBean> parseAdvCtrl(String json) {
        try {
            JSONArray array = new JSONObject(json).getJSONArray("ctrl_info");
            Map<String, AdvCtrlBean> map = new Hashtable<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AdvCtrlBean bean = new AdvCtrlBean(item.getInt("appid"), item.getInt("stat_id"),
                        item.getInt("behav"), item.getLong("upload_cycle"), item.getLong("valid_time") * 1000L);
                map.put(bean.getStatId() + "," + bean.getAppId(), bean);
            }
            return map;
        } catch (Exception e) {
            StatisticsUtil.logTagged(TAG, "parseAdvCtrl: " + e);
            return null;
        }
    }

    public interface AdvRequestCallback {
        void onBegin();

        void onFinish(Map<String, AdvCtrlBean> ctrl, boolean success);
    }
}
