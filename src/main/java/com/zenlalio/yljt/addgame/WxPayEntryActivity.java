/*
 * Receives the WeChat SDK's callbacks. onCreate and onNewIntent pass the incoming intent to
 * handleIntent, which calls onReq or onResp on this class. For a pay response, onResp rebroadcasts
 * the errCode, and the prepayId when the response is a PayResp, on the app-private action that
 * WxPayManager's receiver listens for. The activity finishes after any response.
 */
package com.zenlalio.yljt.addgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    private static final String tag = "WXPayEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent before handling it.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(tag, "onReq: " + req);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Everything after the type and errCode is added to the log only when resp is non-null.
        Log.d(tag, "onResp: " + resp + (resp != null ? ", " + resp.getType() + ", " + resp.errCode
                + ", " + resp.errStr + ", " + resp.transaction : ""));
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.d(tag, "COMMAND_PAY_BY_WX, errCode = " + resp.errCode);

            switch (resp.errCode) {
                case 0: //成功
                case -2:  //取消
                    break;
                default:
                    break;
            }

            // This action string must equal the one WxPayManager builds for its IntentFilter.
            Intent intent = new Intent(getPackageName() + ".action.payresult");
            // Limiting the broadcast to this package means only this app's receivers get the
            // result.
            intent.setPackage(getPackageName());
            if (resp instanceof PayResp) {
                intent.putExtra("prepayId", ((PayResp) resp).prepayId);
            }
            // 0 means success and -2 means cancel, per the case comments above; WxPayManager maps
            // these codes.
            intent.putExtra("result", resp.errCode);
            sendBroadcast(intent);
        }

        // Finishes for every response type, pay or not, so the activity never stays on screen.
        finish();
    }
}
