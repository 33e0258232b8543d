/*
 * Bridge object whose @JavascriptInterface methods let script in a WebView page drive native
 * features: login screens, social sharing, SMS verification codes, WeChat mini-program launch,
 * payment, local boolean flags and device or app info queries. Android runs these methods on a
 * WebView background thread, so most work that touches ArticleActivity is posted through
 * ThreadPools.runOnMainThread. Those calls do nothing unless the host activity is an
 * ArticleActivity. The invite share runs as a chain: share completes, a loading dialog opens, the
 * invite code is reported to the server, and then either a reward dialog or a download tip
 * appears. SMS toasts need initMobSMS to register smsHandler before getSmsCode is called.
 */
package com.zenlalio.yljt.addgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.torsarix.nui.yhsuper.bean.InviteShareSuccBean;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenlalio.game.R;
import com.zenlalio.yljt.addgame.ResourceUtil2;
import com.zenlalio.yljt.download.PrivacyDialogHelper;
import com.zenlalio.yljt.download.StatusListener;
import com.zenlalio.yljt.download.VersionChecker;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.zenlalio.yljt.ChannelInfo;

public class WebJsInterface {

    private static final String TAG = "JavaScriptInterface";
    private Context context;
    private Activity activity;
    private WebView webView;
    /**
     * Gets SMSSDK events only after initMobSMS registers it. A completed send of a code shows a
     * toast, a completed verification does nothing, and failures are parsed as described below.
     */
    EventHandler smsHandler = new EventHandler() {

        @Override
        public void afterEvent(int event, int result, Object data) {
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) { //验证成功
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) { //发获取验证码成功
                    ToastUtils.show(context, "\u53d1\u9001\u9a8c\u8bc1\u7801\u6210\u529f");
                }
            } else {
                //失败信息返回
                final Throwable e = (Throwable) data;
                e.printStackTrace();

                if (result == SMSSDK.RESULT_ERROR) {
                    String message = e.getMessage();
                    if (message == null || TextUtils.isEmpty(message)) {
                        return;
                    }
                    try {
                        // The error message is parsed as JSON into Holder, and its type field
                        // picks the toast. Codes not listed in the switch show nothing, and parse
                        // errors are only printed by the catch below.
                        Holder holder = GsonUtils.fromJson2(message, Holder.class);
                        switch (holder.getType()) {
                            case 400:
                                ToastUtils.show(context, "\u5ba2\u6237\u7aef\u8bf7\u6c42\u4e0d\u80fd\u88ab\u8bc6\u522b");
                                break;
                            case 462://每分钟发送短信的数量超过限制
                                ToastUtils.show(context, "\u6bcf\u5206\u949f\u53d1\u9001\u77ed\u4fe1\u7684\u6570\u91cf\u8d85\u8fc7\u9650\u5236");
                                break;
                            case 463://输入的手机号码每天发送次数超限
                                ToastUtils.show(context, "\u624b\u673a\u53f7\u7801\u6bcf\u5929\u53d1\u9001\u6b21\u6570\u8d85\u9650");
                                break;
                            case 464:// 每台手机每天发送次数超限
                                ToastUtils.show(context, "\u6bcf\u53f0\u624b\u673a\u6bcf\u5929\u53d1\u9001\u6b21\u6570\u8d85\u9650");
                                break;
                            case 465://号码在App中每天发送短信的次数超限
                                ToastUtils.show(context, "\u53f7\u7801\u5728App\u4e2d\u6bcf\u5929\u53d1\u9001\u77ed\u4fe1\u7684\u6b21\u6570\u8d85\u9650");
                                break;
                            case 472:
                                ToastUtils.show(context, "\u5ba2\u6237\u7aef\u8bf7\u6c42\u53d1\u9001\u77ed\u4fe1\u9a8c\u8bc1\u8fc7\u4e8e\u9891\u7e41");
                                break;
                            case 477:
                                ToastUtils.show(context, "\u5f53\u524d\u624b\u673a\u53f7\u53d1\u9001\u77ed\u4fe1\u7684\u6570\u91cf\u8d85\u8fc7\u9650\u989d");
                                break;
                            case 478:
                                ToastUtils.show(context, "\u5f53\u524d\u624b\u673a\u53f7\u53d1\u9001\u8d85\u8fc7\u9650\u989d");
                                break;
                            case 500:
                                ToastUtils.show(context, "\u670d\u52a1\u5668\u5185\u90e8\u9519\u8bef,\u8bf7\u91cd\u8bd5");
                                break;
                            case 600:
                                ToastUtils.show(context, "\u8bf7\u6c42\u592a\u9891\u7e41,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                                break;
                            case 601:
                                ToastUtils.show(context, "\u77ed\u4fe1\u53d1\u9001\u53d7\u9650");
                                break;
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    };


    /**
     * Several methods cast context to Activity to finish it or start one for a result, so it must
     * be an Activity. The activity field is tested with instanceof before each use instead.
     */
    public WebJsInterface(Context context, Activity activity, WebView webView){
        this.context = context;
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void customServiceQq() {
        CommUtils.openQqChat(context, "123456789");
    }


    @JavascriptInterface
    public void joinQQGroup(String key) {
        CommUtils.openQqQrCode(context, key);
    }

    @JavascriptInterface
    public void startLogin(int loginType, String url) {
        // Calls the three-argument overload with isShowOtherLogin set to true.
        startLogin(loginType, url, true);
    }

    @JavascriptInterface
    public void startLogin(int loginType, String url, boolean isShowOtherLogin) {
        // loginType is also the request code, so the host activity's onActivityResult gets it back
        // to tell login kinds apart.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isShowOtherLogin", isShowOtherLogin);
        ((Activity) context).startActivityForResult(intent, loginType);
    }


    @JavascriptInterface
    public void shareToFriend(final String imageUrl) {
        // Opens the platform chooser with the image. The customize callback changes only the QZone
        // parameters and uses imageUrl as both the title link and the site link.
        final OnekeyShare oks = new OnekeyShare();
        oks.setImageUrl(imageUrl);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (QZone.NAME.equals(platform.getName())) {
                    paramsToShare.setTitle("\u8d85\u7ea7\u53cc\u5f00\u52a9\u624b");
                    paramsToShare.setTitleUrl(imageUrl); // 标题的超链接
                    paramsToShare.setSite("\u8d85\u7ea7\u53cc\u5f00\u52a9\u624b");
                    paramsToShare.setText("\u8fd9\u6b3e\u9006\u5929\u9ed1\u79d1\u6280\uff0c\u6211\u53ea\u5077\u5077\u5206\u4eab\u4f60");
                    paramsToShare.setSiteUrl(imageUrl);
                }
            }
        });
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtils.show(context, "\u5206\u4eab\u6210\u529f");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtils.show(context, "\u5206\u4eab\u9519\u8bef~\u8bf7\u91cd\u65b0\u5206\u4eab");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.show(context, "\u5206\u4eab\u53d6\u6d88~");
            }
        });

        //显示分享窗口
        oks.show(context);
    }

    /**
     * type picks a fixed target: 0 Wechat, 1 WechatMoments, 2 QQ, 3 QZone, 4 SinaWeibo. Any other
     * value sets no platform. Only the QZone case also fills title, links, site and text.
     */
    @JavascriptInterface
    public void shareToFriend(int type, final String imageUrl, final String inviteCode) {
        final OnekeyShare oks = new OnekeyShare();
        oks.setImageUrl(imageUrl);
        switch (type) {
            case 0:
                oks.setPlatform(Wechat.NAME);
                break;
            case 1:
                oks.setPlatform(WechatMoments.NAME);
                break;
            case 2:
                oks.setPlatform(QQ.NAME);
                break;
            case 3:
                oks.setTitle("\u8d85\u7ea7\u53cc\u5f00\u52a9\u624b");
                oks.setTitleUrl(imageUrl); // 标题的超链接
                oks.setSite("\u8d85\u7ea7\u53cc\u5f00\u52a9\u624b");
                oks.setText("\u8fd9\u6b3e\u9006\u5929\u9ed1\u79d1\u6280\uff0c\u6211\u53ea\u5077\u5077\u5206\u4eab\u4f60");
                oks.setSiteUrl(imageUrl);
                oks.setPlatform(QZone.NAME);
                break;
            case 4:
                oks.setPlatform(SinaWeibo.NAME);
                break;
        }

        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // A successful share opens the loading dialog before the report is sent; both
                // callbacks of sendInviteShareSuccess dismiss it.
                LoadingDialog.show(context);
                sendInviteShareSuccess(inviteCode);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtils.show(context, "\u5206\u4eab\u9519\u8bef~\u8bf7\u91cd\u65b0\u5206\u4eab");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.show(context, "\u5206\u4eab\u53d6\u6d88~");
            }
        });

        //显示分享窗口
        oks.show(context);
    }

    private void sendInviteShareSuccess(String inviteCode) {
        // Reports the invite code asynchronously. The reward dialog appears only when HTTP
        // succeeds, the body code is 200 and data.is equals 1. Every other outcome, including a
        // network failure, shows the download tip, so a body with code 200 but is 0 still leads to
        // the tip.
        RetrofitClient.getServiceApi().inviteShareSuccess(inviteCode).enqueue(new Callback<InviteShareSuccBean>() {
            @Override
            public void onResponse(Call<InviteShareSuccBean> call, Response<InviteShareSuccBean> response) {
                LoadingDialog.dismiss();
                if (response.isSuccessful()) {
                    InviteShareSuccBean inviteShareSuccBean = response.body();
                    if (inviteShareSuccBean != null && inviteShareSuccBean.getCode() == 200 && inviteShareSuccBean.getData().getIs() == 1) {
                        showGetDaysDialog(inviteShareSuccBean.getData().getDay());
                        return;
                    }
                }
                showFriendDownloadTip();
            }

            @Override
            public void onFailure(Call<InviteShareSuccBean> call, Throwable t) {
                LoadingDialog.dismiss();
                showFriendDownloadTip();
            }
        });
    }

    private void showFriendDownloadTip() {
        // Both buttons only dismiss the dialog, and a tap outside it also closes it.
        final AlertDialog dialog = DialogUtil.createDialog(context, R.layout.dialog_basic_view);
        dialog.setCanceledOnTouchOutside(true);
        TextView tvDesc = (TextView) dialog.findViewById(R.id.tv_basic_dialog_desc);
        SpannableStringBuilder builder = new SpannableStringBuilder("\u597d\u53cb\u4e0b\u8f7d\u9886\u53d6TA\u7684\u5956\u52b1\u540e\n\u8bf7\u9000\u51fa\u91cd\u8fdb\u8d85\u7ea7\u53cc\u5f00\uff0c\u60a8\u5c06\u5f97\u5230\u5bf9\u5e94\u5956\u52b1");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ffb700"));
        // Colours the characters at indices 14 through 17 of the text in #ffb700, since the end
        // index 18 is exclusive.
        builder.setSpan(foregroundColorSpan, 14, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvDesc.setText(builder);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_basic_dialog_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView tvOk = (TextView) dialog.findViewById(R.id.tv_basic_dialog_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows how many days were granted. The button closes this dialog, finishes the current
     * activity and opens MainActivity on tab 0.
     */
    private void showGetDaysDialog(int days) {
        final AlertDialog dialog = DialogUtil.createDialog(context, R.layout.dialog_invite_sharesucc_get5day);
        dialog.setCanceledOnTouchOutside(true);
        View ivClose = dialog.findViewById(R.id.iv_close_dialog);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        View btTasteVip = dialog.findViewById(R.id.bt_taste_vip);
        btTasteVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ((Activity) context).finish();
                // The activity is finished first, but its context can still start the new
                // activity.
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("tabType", 0);
                context.startActivity(intent);
            }
        });
        TextView tvDay = (TextView) dialog.findViewById(R.id.tv_getday);
        tvDay.setText(days+"\u5929");
    }


    @JavascriptInterface
    public void startMianActivity() {
        ((Activity) context).finish();
        // Does the same as the reward dialog's button: it finishes the current activity and opens
        // MainActivity with tabType 0.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tabType", 0);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void umengTjVipClick(String param) {
        // Only logs the parameter, with an empty tag.
        Log.d("", "umengTjVipClick: event = " + param);
    }


    @JavascriptInterface
    public void initMobSMS() {
        // Must run before getSmsCode, or the send result produces no toast.
        SMSSDK.registerEventHandler(smsHandler);//注册短信回调
    }

    @JavascriptInterface
    public void getSmsCode(String phone) {
        // The number is always sent with the fixed country code +86, so the page passes the bare
        // local number.
        SMSSDK.getVerificationCode("+86", phone);
    }


    /**
     * 分享
     */
    @JavascriptInterface
    public void webViewShare(final String title, final String url) {
        // This overload passes an empty image string to share. The three-argument version forwards
        // shareImg instead.
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof ArticleActivity) {
                    ((ArticleActivity)activity).share("", title, url);
                }
            }
        });
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void webViewShare(final String title, final String url, final String shareImg) {
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof ArticleActivity) {
                    ((ArticleActivity)activity).share(shareImg, title, url);
                }
            }
        });
    }

    /**
     * 分享图片
     */
    @JavascriptInterface
    public void webViewShareImg(final String imgUrl, final String title) {
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the other share calls, this one does not depend on the host being an
                // ArticleActivity.
                ShareImageUtils.shareImage(context, title, imgUrl);
            }
        });
    }

    /**
     * 工具条是否显示
     */
    @JavascriptInterface
    public void hasWebViewToolbar(final int isShow) {
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // isShow is passed through as an int, and ArticleActivity decides what each value
                // means.
                if (activity instanceof ArticleActivity) {
                    ((ArticleActivity)activity).setTitleBarVisibility(isShow);
                }
            }
        });
    }


    /**
     * 工具条是否显示
     */
    @JavascriptInterface
    public void hasWebViewToolbar(final int isShow, final int delayMillis) {
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Same as the one-argument version, but ArticleActivity applies the change after
                // delayMillis.
                if (activity instanceof ArticleActivity) {
                    ((ArticleActivity)activity).hideTitleBarDelayed(isShow, delayMillis);
                }
            }
        });
    }

    @JavascriptInterface
    public void webViewGoBack() {
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof ArticleActivity) {
                    ((ArticleActivity)activity).close();
                }
            }
        });
    }

    // 登录
    @JavascriptInterface
    public void resumeLogin() {
        // Refreshes the stored user info and then broadcasts the SK_LOGIN_SUCCESS action so that
        // registered receivers can update.
        CommUtils commUtils = new CommUtils();
        commUtils.refreshUserInfo(context);
        Intent intent = new Intent("SK_LOGIN_SUCCESS");
        context.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void cleanWebViewHistory() {
        // Only sets a pending flag. The history is cleared later, inside ArticleActivity.
        if (activity instanceof ArticleActivity) {
            ((ArticleActivity)activity).setHistoryClearPending(true);
        }
    }

    @JavascriptInterface
    public void webStartActivity(String className) {
        Intent it = new Intent();
        // className is resolved inside this app's package and must be a fully qualified activity
        // declared in the manifest, or startActivity throws ActivityNotFoundException.
        ComponentName com = new ComponentName(context.getPackageName(), className);
        it.setComponent(com);
        context.startActivity(it);
    }

    @JavascriptInterface
    public boolean getBoolean_false(String key) {
        // Reads through PrefsUtil, which uses the same keys that saveBoolean writes, so the page
        // can keep its own flags across sessions.
        return PrefsUtil.getBooleanDefaultFalse(context, key);
    }

    @JavascriptInterface
    public void saveBoolean(String key, boolean value) {
        PrefsUtil.putBoolean(context, key, value);
    }

    @JavascriptInterface
    public String getDeviceModel() {
        // Build.BRAND is matched case-sensitively. A device that reports "HUAWEI" in capitals does
        // not match "Huawei" and gets "".
        String root = android.os.Build.BRAND;
        //按手机品牌返回名称，其他品牌返回空串
        switch (root) {
            case "Huawei":
                return "Huawei";
            case "Meizu":
                return "Meizu";
            case "Xiaomi":
                return "Xiaomi";
            case "Sony":
                return "Sony";
            case "OPPO":
                return "OPPO";
            case "LG":
                return "LG";
            case "Letv":
                return "Letv";
            case "vivo":
                return "vivo";
            case "OnePlus":
                return "OnePlus";
            case "360":
                return "360";
            case "nubia":
                return "nubia";
            case "ZUK":
                return "ZUK";
        }
        return "";
    }

    /**
     * 获取用户和设备信息
     */
    @JavascriptInterface
    public String getUserDevices() {
        // Serializes whatever AdStatsHelper.buildUserParams collects into a JSON string for the
        // page.
        String json = GsonUtils.toJson2(AdStatsHelper.buildUserParams(context));
        return json;
    }


    /**
     * 分享图片到好友
     */
    @JavascriptInterface
    public void shareToFriendImg(final int type, final String imgUrl, final String content) {
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // This overload passes an empty path. The four-argument version forwards the
                // page's path.
                ShareImageUtils.shareImageToFriend(context, type, imgUrl, content, "");
            }
        });
    }

    /**
     * 分享图片到好友
     */
    @JavascriptInterface
    public void shareToFriendImg(final int type, final String imgUrl, final String content, final String path) {
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ShareImageUtils.shareImageToFriend(context, type, imgUrl, content, path);
            }
        });
    }

    @JavascriptInterface
    public void refreshWebView() {
        // Runs ArticleActivity's refresh and does nothing for any other host.
        if (activity instanceof ArticleActivity) {
            ((ArticleActivity)activity).onRefresh();
        }
    }

    /**
     * 是否允许刷新
     */
    @JavascriptInterface
    public void setRefreshEnable(final boolean isRefresh) {
        if (activity instanceof ArticleActivity) {
            ThreadPools.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((ArticleActivity)activity).setRefreshEnabled(isRefresh);
                }
            });
        }
    }

    /**
     * 打开微信小程序
     *
     * @param userName    小程序原始id
     * @param path        跳转小程序的路径，为空时不设置
     * @param married_type 小程序版本类型，0、1、2 原样传入，其他值按 0 处理
     */
    @JavascriptInterface
    public void openWxXcx(String userName, String path, int married_type) {
        // A new API object is created on every call, using the fixed app id.
        IWXAPI appApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        if (CommUtils.isNotEmpty(path)) {
            req.path = path;
        }
        // Any value outside 0–2 leaves type at 0, so married_type 5 launches with miniprogramType
        // 0.
        int type = 0;
        switch (married_type) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
        }
        req.miniprogramType = type;// 可选打开 开发版，体验版和正式版
        appApi.sendReq(req);
    }

    // web调起支付
    @JavascriptInterface
    public void wxParam(final String data) {
        Log.d(TAG, "wxParam: data = " + data + ", mArticleActivity = " + activity);
        // With no activity or empty data, the call returns without paying.
        if (activity == null || TextUtils.isEmpty(data)) {
            return;
        }
        try {
            // The page sends the payment parameters AES-encrypted with JsBridge.PAY_AES_KEY. The
            // decrypted text goes into the map under "data" for WxPayManager. Decryption or
            // payment errors are only printed.
            String outParams = AesUtils.decrypt(data, JsBridge.PAY_AES_KEY);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("data", outParams);
            WxPayManager.getInstance(activity).pay(activity, map, new StatusListener() {
                @Override
                public void onStatus(int status, int position, String price) {
                    // The status callback only logs. Nothing is reported back to the page.
                    Log.d(TAG, "onPayFinish: type = " + status + ", result = " + position + ", payId = " + price);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getApkName() {
        // Reads the label through ChannelInfo and, when it is empty, falls back to the app_name
        // string resource.
        String apkName = ChannelInfo.getAppLabel(context, context.getPackageName());
        if (TextUtils.isEmpty(apkName)) {
            apkName = ResourceUtil2.getString(context, "app_name");
        }
        Log.d(TAG, "getApkName: appName=" + apkName);
        return apkName;
    }

    @JavascriptInterface
    public String getPhoneInfo() {
        try {
            JSONObject json = new JSONObject();
            // Device identifiers are added only after the user has agreed in the privacy dialog.
            // Channel, version and build fields are always included.
            if (PrivacyDialogHelper.isUserAgreed(context)) {
                json.put("aid", DeviceInfo.getImeiAuto(context));
                json.put("imei", DeviceInfo.getMainApkImei(context));
            }

            json.put("chid", VersionChecker.getInstance(context).getMainChannelId());
            json.put("subchid", VersionChecker.getInstance(context).getSubChannelId());
            json.put("vercode", ApkInfo.getApkVersionCode(context));
            json.put("vername", ApkInfo.getApkVersionName(context));
            // 编码为UTF-8
            json.put("manufacturer", URLEncoder.encode(android.os.Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            json.put("model", android.os.Build.MODEL);
            json.put("product", android.os.Build.PRODUCT);
            json.put("api", android.os.Build.VERSION.SDK_INT);
            Log.d(TAG, "getPhoneInfo: " + json.toString());
            return json.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any exception, such as a JSONException or an unsupported encoding, makes the page
        // receive "".
        return "";
    }

    /**
     * Gson target for the JSON error message from SMSSDK. Its type carries the numeric error code
     * that the switch in smsHandler reads.
     */
    private class Holder {
        private int type;
        private String value;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
