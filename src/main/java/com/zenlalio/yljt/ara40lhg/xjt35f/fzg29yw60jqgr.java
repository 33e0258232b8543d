package com.zenlalio.yljt.ara40lhg.xjt35f;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenlalio.yljt.addgame.WxConstants;

/**
 * Shares a text through WeChat, to a chat or to Moments (the share entry's two rows).
 */
public class fzg29yw60jqgr {

    private static fzg29yw60jqgr instance;
    private final IWXAPI wxApi;

    private fzg29yw60jqgr(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, WxConstants.WX_APP_ID);
        wxApi.registerApp(WxConstants.WX_APP_ID);
    }

    public static synchronized fzg29yw60jqgr getInstance(Context context) {
        if (instance == null) {
            instance = new fzg29yw60jqgr(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Sends the text to Moments when timeline is true, else to a chat; false when WeChat did not
     * take it (not installed or too old).
     */
    public boolean shareText(boolean timeline, String text) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage message = new WXMediaMessage(textObject);
        message.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text" + System.currentTimeMillis();
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return wxApi.sendReq(req);
    }
}
