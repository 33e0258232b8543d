package com.galtenor.staticslio.task;

import android.content.Context;

import com.galtenor.staticslio.beans.CtrlBean;
import com.galtenor.staticslio.util.StatisticsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Hashtable;
import java.util.Map;

/**
 * 请求功能统计控制信息(getctrl.php)
 */
public class CtrlRepository implements Runnable {
    private static final String TAG = "CtrlRepository";

    public boolean networkAvailable;
    private final String url;
    private CtrlRequestCallback callback;

    public CtrlRepository(Context context, String url) {
        this.url = url;
    }

    public void setCallback(CtrlRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onBegin();
        }
        Map<String, CtrlBean> result = null;
        if (networkAvailable && url != null) {
            String json = TaskManager.fetch(url);
            if (json != null) {
                result = parseCtrl(json);
            }
        }
        if (callback != null) {
            callback.onFinish(result, result != null);
        }
    }

    /**
     * {"ctrl_info":[{stat_id, upload_cycle(秒)}]}, 键为功能id; 无法解析时返回 null
     */
    static Map<String, CtrlBean> parseCtrl(String json) {
        try {
            JSONArray array = new JSONObject(json).getJSONArray("ctrl_info");
            Map<String, CtrlBean> map = new Hashtable<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                CtrlBean bean = new CtrlBean(item.getInt("stat_id"), item.getLong("upload_cycle"));
                map.put(String.valueOf(bean.getFunID()), bean);
            }
            return map;
        } catch (Exception e) {
            StatisticsUtil.logTagged(TAG, "parseCtrl: " + e);
            return null;
        }
    }

    public interface CtrlRequestCallback {
        void onBegin();

        void onFinish(Map<String, CtrlBean> ctrl, boolean success);
    }
}
