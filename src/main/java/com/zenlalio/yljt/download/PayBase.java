/*
 * Abstract payment base that stores a pay type and a callback field and defines state and
 * result-code constants. The deprecated payWithMoney packs its arguments into a map and forwards
 * to pay with a null activity. pay only logs its arguments and returns -1, so every payment entry
 * point shown here yields -1.
 */
package com.zenlalio.yljt.download;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class PayBase {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_ERROR = 3;
    private static final String LOG_TAG = "BasePay";
    public static final String CODE_SUCCESS = "9000";
    public static final String CODE_PROCESSING = "8000";
    public static final String CODE_FAILURE = "4000";
    public static final String CODE_ALREADY_PAID = "5000";
    public static final String CODE_CANCELLED = "6001";
    public static final String CODE_NETWORK_ERROR = "6002";
    public static final String CODE_UNKNOWN = "6004";
    int payType = 0;
    StatusListener callback;

    public PayBase(int type) {
        payType = type;
    }

    public abstract void startPayment();

    @Deprecated
    public int payWithMoney(float monery, int price_type, String pay_data, String key, StatusListener callback) {
        Map<String, Object> map = new HashMap<String, Object>();
        // price_type is stringified by concatenation, so 2 is stored as "2".
        map.put("flag", "" + price_type);
        map.put("payId", pay_data);
        map.put("money", key);
        return pay(null,map, callback);
    }

    public int pay( Activity activity,Map<String,Object> payParams,StatusListener callback) {
        Log.d(LOG_TAG, "pay " + activity + ", map = " + payParams);
        // Returns -1 whatever the input, so payWithMoney also always returns -1.
        return -1;

    }



    @Deprecated
    public int payWithoutMap(float monery, int price_type, String pay_data, StatusListener callback) {

        return -1;

    }
}
