/*
 * Shares a link to QQ through the Tencent SDK as soon as the helper is constructed. Both
 * constructors resolve the app id from the "qq_id" string resource, create the Tencent instance
 * and a listener that logs cancel and error, then call shareToQq; the second constructor also sets
 * the summary text. appId, shareListener and shareUrl are static, so each new helper overwrites
 * the values seen by every other instance. The hosting Activity forwards its onActivityResult
 * calls to handleActivityResult, which passes them to the SDK so it can report the outcome to the
 * listener.
 */
package com.zenlalio.yljt.addgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QqShareHelper {
    public static String appId ;
    public Tencent tencent ;
    private Context context;
    public Activity activity;
    private String shareSummary;

    public static IUiListener shareListener ;

    public static String shareUrl = "http://share.example/article";

    public QqShareHelper(Activity activity) {
        this.activity = activity;
        context = activity;
        appId = context.getResources().getString(context.getResources().getIdentifier("qq_id","string",context.getPackageName()));
        tencent = Tencent.createInstance(appId,context.getApplicationContext());
        shareListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
            }

            @Override
            public void onCancel() {
                Log.e(toString(), "qq share onCancel");
            }

            @Override
            public void onError(UiError uiError) {
                Log.e(toString(), "onError: " + uiError.toString());
            }
        };

        // Replaces the instance created with the application context by one created with the
        // activity.
        tencent = Tencent.createInstance(appId, activity);
        shareToQq();
    }

    public QqShareHelper(Activity activity, String shareSummary) {
        this.activity = activity;
        context = activity;
        this.shareSummary = shareSummary;
        appId = context.getResources().getString(context.getResources().getIdentifier("qq_id","string",context.getPackageName()));
        tencent = Tencent.createInstance(appId,context.getApplicationContext());
        shareListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
            }

            @Override
            public void onCancel() {
                Log.e(toString(), "qq share onCancel");
            }

            @Override
            public void onError(UiError uiError) {
                Log.e(toString(), "onError: " + uiError.toString());
            }
        };

        tencent = Tencent.createInstance(appId, activity);
        shareToQq();
    }

    /**
     * The target URL is chosen in this order: a non-empty "addr" from the "appsConfig"
     * preferences, then the "wx_url" string resource if it exists (getIdentifier returns 0 when it
     * does not), then the current static shareUrl. The choice is written back into shareUrl, so
     * later helpers start from it.
     */
    public void shareToQq() {
        Bundle params = new Bundle();
        // 点击分享内容后跳转的页面
        SharedPreferences sp = context.getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : 4 | Context.MODE_PRIVATE);
        String addr = sp.getString("addr", null);
        if (addr == null || addr.length() == 0) {
            Resources localRes = context.getResources();
            int iStrid = localRes.getIdentifier("wx_url", "string", context.getPackageName());
            if (iStrid > 0)
                addr = localRes.getString(iStrid);
            else
                addr = shareUrl;
        }
        shareUrl = addr;
        params.putString("targetUrl", shareUrl);
        params.putString("title", context.getString(context.getResources().getIdentifier("share_title","string",context.getPackageName())));
        // Only the one-argument constructor leaves shareSummary null, so in that case the summary
        // comes from the "share_description_qq" resource.
        if(shareSummary == null ){
            shareSummary = context.getString(context.getResources().getIdentifier("share_description_qq","string",context.getPackageName()));
        }
        params.putString("summary", shareSummary);
        tencent.shareToQQ(activity, params, shareListener);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        tencent.onActivityResult(requestCode, resultCode, data);
    }
}
