/*
 * Carries out WeChat payments for PayBase. getInstance keeps one shared manager, and its
 * constructor registers payResultReceiver. pay parses a JSON order string stored under the map key
 * "data" into a PayReq and sends it from a new thread. WeChat's answer arrives through
 * WxPayEntryActivity as a broadcast, which the receiver maps to 0, 1 or 2 and hands to the
 * callback from the latest pay call. startPayment unregisters the receiver and clears the context,
 * the callback and the instance, so the next getInstance builds and registers a new manager.
 */
package com.zenlalio.yljt.addgame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenlalio.yljt.download.PayBase;
import com.zenlalio.yljt.download.StatusListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WxPayManager extends PayBase {
    public static final String TAG = "WxPay";

    /**
     * Created lazily by getInstance and cleared by startPayment.
     */
    static WxPayManager instance = null;
    private IWXAPI wxApi;

    String pendingPayId;
    int payStatus = 0;


    /**
     * Replaced on each pay call; the receiver drops results while it is null.
     */
    StatusListener callback2;

    private Context context;
    private static final int TIMEOUT_MS = 30000;
    /**
     * Filled by prepareConnection; left null when preparation fails.
     */
    private HttpURLConnection connection = null;

    /**
     * 微信支付结果由微信应用回调，需要一个广播来接收微信支付结果
     */
    BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;

            if (action.equals(context.getPackageName() + ".action.payresult")) {
                if (callback2 == null)
                    return;
                //微信支付结果由 WxPayEntryActivity#onResp 以 errCode 广播过来
                int wxRet = intent.getIntExtra("result", -1);
                String wxPrepayId = intent.getStringExtra("prepayId");
                // Mapping: errCode 0 gives 0, -2 gives 1, and anything else, including the -1
                // default when the extra is absent, gives 2.
                int result = 0;
                if (wxRet == 0) {
                    result = 0;
                } else if (wxRet == -2) {
                    result = 1;
                } else {
                    result = 2;
                }
                log("wxRet = " + wxRet + ", result = " + result);
                // The prepay id is null when the broadcast carried no prepayId extra.
                callback2.onStatus(2, result, wxPrepayId);

            }
        }
    };

    public WxPayManager(Context context) {
        super(2);
        this.context = context;
        IntentFilter filter = new IntentFilter(context.getPackageName() + ".action.payresult");
        // Registering on the application context keeps the receiver working after the Activity
        // that created this object is gone; startPayment unregisters with the same context choice.
        // Only this app's WxPayEntryActivity sends the result, so the receiver is not exported.
        Context receiverContext = context instanceof Activity ? context.getApplicationContext() : context;
        if (Build.VERSION.SDK_INT >= 26)
            receiverContext.registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            receiverContext.registerReceiver(payResultReceiver, filter);
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored until startPayment
     * clears the instance.
     */
    public static WxPayManager getInstance(Context context) {
        if (instance == null) {
            instance = new WxPayManager(context);
        }
        return instance;
    }

    @Override
    public int payWithoutMap(float price, int priceId, String binId, StatusListener callback) {
        return payWithMoney(price, priceId, binId, "", callback);
    }

    @Override
    public int payWithMoney(float price, int priceId, String binId, String money, StatusListener callback) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("flag", priceId);
        map.put("payId", binId);
        map.put("money", money);
        return pay(null, map, callback);
    }

    @Override
    public int pay(Activity activity, Map<String, Object> map, StatusListener callback) {
        // Returns 1 when called on a manager whose instance was already cleared by startPayment.
        if (instance == null) {
            return 1;
        }
        // Stored before any validation, so even a pay that returns -1 replaces the previous
        // callback.
        this.callback2 = callback;
        final String wxAppId, wxPartnerId, wxPrepayId, wxPackage, wxNonceStr, wxTimeStamp, wxSign, wxExtData;
        if (map != null) {
            String data = (String) map.get("data");
            // A missing or empty "data" entry returns -1 without sending anything.
            if (TextUtils.isEmpty(data)) {
                Log.d(TAG, "pay: data is empty");
                return -1;
            }
            try {
                //json 解析
                JSONObject jsonObject = new JSONObject(data);
                // optString yields an empty string for absent keys, so missing fields reach PayReq
                // as "" rather than null.
                wxAppId = jsonObject.optString("appid");
                wxPartnerId = jsonObject.optString("partnerid");
                wxPrepayId = jsonObject.optString("prepayid");
                wxPackage = jsonObject.optString("package");
                wxNonceStr = jsonObject.optString("noncestr");
                wxTimeStamp = jsonObject.optString("timestamp");
                wxSign = jsonObject.optString("sign");
                wxExtData = jsonObject.optString("extdata");
                log("fetchWxSignResult: appid = " + wxAppId + ", partnerid = " + wxPartnerId
                        + ", prepayid = " + wxPrepayId + ", pkg = " + wxPackage
                        + ", noncestr = " + wxNonceStr + ", timestamp = " + wxTimeStamp
                        + ", sign = " + wxSign + ", extdata = " + wxExtData);
                // The request is sent off the calling thread; a return of 0 only means the request
                // was started, not that payment succeeded.
                Thread approvePayThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendPayRequest(wxAppId, wxPartnerId, wxPrepayId, wxNonceStr,
                                wxTimeStamp, wxPackage, wxSign, wxExtData);
                    }
                });
                approvePayThread.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        log("map is null");
        return -1;
    }


    @Override
    public void startPayment() {
        try {
            // Uses the same context choice as the constructor so the unregister matches the
            // registration; the exception thrown when the receiver is already unregistered is
            // ignored.
            if (context instanceof Activity)
                context.getApplicationContext().unregisterReceiver(payResultReceiver);
            else
                context.unregisterReceiver(payResultReceiver);
        } catch (Exception e) {
        }
        context = null;
        callback2 = null;
        instance = null;
    }


    private void sendPayRequest(String appId, String partnerId, String prepayId, String nonceStr,
                                String timeStamp, String packageValue, String sign, String extData) {
        // Builds an API object with the appid from the order, and registers it before sending.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, appId);
        wxApi.registerApp(appId);
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.packageValue = packageValue;
        request.sign = sign;
        // extData is set only when non-empty, so an empty "extdata" leaves the request field
        // untouched.
        if (extData != null && extData.length() > 0)
            request.extData = extData;
        wxApi.sendReq(request);
    }

    public boolean prepareConnection(final String url) {
        try {
            // Reset first so that a failure leaves connection null and returns false.
            connection = null;
            URL urlAddress = new URL(url);
            // openConnection does not contact the server; the connection is made on first use,
            // with 30-second connect and read timeouts set below.
            HttpURLConnection urlConnection = (HttpURLConnection) urlAddress.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setConnectTimeout(TIMEOUT_MS);
            urlConnection.setReadTimeout(TIMEOUT_MS);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection = urlConnection;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    private static void log(String msg) {
        Log.d(TAG, msg + "");
    }


}
