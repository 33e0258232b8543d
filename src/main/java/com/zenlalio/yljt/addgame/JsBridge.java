/*
 * Exposes native actions to the page in a WebView through @JavascriptInterface methods: login,
 * third-party sharing, SMS codes, title bar and refresh control, preferences, device details,
 * mini-program launch and payment. The WebView calls these methods on a background thread, so
 * methods that touch views post their work to the main thread through ThreadPools.runOnMainThread.
 * The shared state is the host Context, which several methods cast to Activity or MainActivity,
 * and the optional ArticleWebFragment listener, which is checked for null before each use.
 * initMobSMS must run before getSmsCode so that smsEventHandler receives the SMS results.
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
import com.zenlalio.yljt.download.StatusListener;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JsBridge {

    private static final String TAG = "JavaScriptInterfaceWebFragment";
    /**
     * Key handed to AesUtils.decrypt in wxParam; the page must encrypt its payment payload with
     * the same key.
     */
    static final String PAY_AES_KEY = "YOUR_SECRET_KEY_";
    private Context context;
    /**
     * Fragment that owns the WebView; title bar, history, refresh, back and share requests go to
     * it and are dropped when it is null.
     */
    private ArticleWebFragment listener;
    private WebView webView;

    public JsBridge(Context context,
                    ArticleWebFragment listener, WebView webView) {
        this.context = context;
        this.listener = listener;
        this.listener = listener;
        this.webView = webView;
    }

    @JavascriptInterface
    public void customServiceQq() {
        CommUtils.openQqChat(context, "123456789");
    }

    /**
     * 启动登陆
     *
     * @param resultCode
     * @param webUrl
     */
    @JavascriptInterface
    public void startLogin(int resultCode, String webUrl) {
        // Calls the three-argument overload with ifphoneNoLogin set to true.
        startLogin(resultCode, webUrl, true);
    }

    /**
     * The context must be a MainActivity or the cast throws. resultCode becomes the request code,
     * so LoginActivity's result comes back to MainActivity's onActivityResult under that code, and
     * ifphoneNoLogin is passed as the isShowOtherLogin extra.
     */
    @JavascriptInterface
    public void startLogin(int resultCode, String webUrl, boolean ifphoneNoLogin) {
        Log.d(TAG, "webUrl = " + webUrl);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("url", webUrl);
        intent.putExtra("isShowOtherLogin",ifphoneNoLogin);
        ((MainActivity) context).startActivityForResult(intent, resultCode);
    }

    /**
     * h5分享
     *
     * @param mobUrl
     */
    @JavascriptInterface
    public void shareToFriend(final String mobUrl) {
        // Opens the share panel with mobUrl as the image. Only when the chosen platform is QZone
        // does the customize callback add a title, text and site, with mobUrl as both the title
        // link and the site link. Each outcome only shows a toast.
        OnekeyShare oks = new OnekeyShare();
        oks.setImageUrl(mobUrl);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (QZone.NAME.equals(platform.getName())) {
                    paramsToShare.setTitle("超级双开助手");
                    paramsToShare.setTitleUrl(mobUrl); // 标题的超链接
                    paramsToShare.setSite("超级双开助手");
                    paramsToShare.setText("这款逆天黑科技，我只偷偷分享你");
                    paramsToShare.setSiteUrl(mobUrl);
                }
            }
        });
        //回调信息，可以在这里获取详细的分享信息
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtils.show(context, "分享成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtils.show(context, "分享错误~请重新分享");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.show(context, "分享取消~");
            }
        });
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * h5分享到指定平台
     *
     * @param type
     * @param title
     * @param shareId
     */
    @JavascriptInterface
    public void shareToFriend(int type, final String title, final String shareId) {
        // type picks the target: 0 WeChat friend, 1 Moments, 2 QQ, 3 QZone with title, text and
        // links, 4 Weibo; any other value sets no platform. The title argument serves as the image
        // URL and, for QZone, as the link. Only a completed share goes on to the server, through
        // reportInviteShare with shareId, behind a loading dialog.
        OnekeyShare oks = new OnekeyShare();
        oks.setImageUrl(title);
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
                oks.setTitle("超级双开助手");
                oks.setTitleUrl(title); // 标题的超链接
                oks.setSite("超级双开助手");
                oks.setText("这款逆天黑科技，我只偷偷分享你");
                oks.setSiteUrl(title);
                oks.setPlatform(QZone.NAME);
                break;
            case 4:
                oks.setPlatform(SinaWeibo.NAME);
                break;
            default:
                break;
        }
        //回调信息，可以在这里获取详细的分享信息
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                LoadingDialog.show(context);
                reportInviteShare(shareId);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                ToastUtils.show(context, "分享错误~请重新分享");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.show(context, "分享取消~");
            }
        });
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * Reports a finished share and removes the loading dialog on every path. The reward dialog
     * opens only when the HTTP call succeeds, the body's code is 200 and data.is equals 1; for
     * example, code 200 with is equal to 0 shows the hint dialog, as do an HTTP error, a null body
     * and a network failure.
     */
    private void reportInviteShare(String shareId) {
        Call<InviteShareSuccBean> inviteShareSuccBeanCall = RetrofitClient.getServiceApi().inviteShareSuccess(shareId);
        inviteShareSuccBeanCall.enqueue(new Callback<InviteShareSuccBean>() {
            @Override
            public void onResponse(Call<InviteShareSuccBean> call, Response<InviteShareSuccBean> response) {
                LoadingDialog.dismiss();
                if (!response.isSuccessful()) {
                    showInviteHintDialog();
                    return;
                }
                InviteShareSuccBean body = response.body();
                if (body != null && body.getCode() == 200) {
                    // Relies on getData() being non-null whenever code is 200.
                    if (body.getData().getIs() == 1) {
                        showRewardDaysDialog(body.getData().getDay());
                    } else {
                        showInviteHintDialog();
                    }
                } else {
                    showInviteHintDialog();
                }
            }

            @Override
            public void onFailure(Call<InviteShareSuccBean> call, Throwable t) {
                LoadingDialog.dismiss();
                showInviteHintDialog();
            }
        });
    }

    /**
     * Explains when the invite reward arrives; both buttons and a touch outside only close the
     * dialog.
     */
    private void showInviteHintDialog() {
        final AlertDialog android = DialogUtil.createDialog(context, R.layout.dialog_basic_view);
        android.setCanceledOnTouchOutside(true);
        TextView textView = android.findViewById(R.id.tv_basic_dialog_desc);
        String desc = "好友下载领取TA的奖励后\n请退出重进超级双开，您将得到对应奖励";
        SpannableStringBuilder style = new SpannableStringBuilder(desc);
        // 高亮“退出重进”
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffb700")), 14, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(style);
        TextView tv_cancel = android.findViewById(R.id.tv_basic_dialog_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.dismiss();
            }
        });
        android.findViewById(R.id.tv_basic_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.dismiss();
            }
        });
    }

    /**
     * Shows the granted days as day followed by 天, so 5 displays as 5天. Its main button finishes
     * the current Activity, which requires an Activity context, and opens MainActivity on tab 0.
     */
    private void showRewardDaysDialog(int day) {
        final AlertDialog android = DialogUtil.createDialog(context, R.layout.dialog_invite_sharesucc_get5day);
        android.setCanceledOnTouchOutside(true);
        android.findViewById(R.id.iv_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.dismiss();
            }
        });
        android.findViewById(R.id.bt_taste_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.dismiss();
                ((Activity) context).finish();
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("tabType", 0);
                context.startActivity(intent);
            }
        });
        TextView tv = android.findViewById(R.id.tv_getday);
        tv.setText(day + "天");
    }

    /**
     * 启动主Activity
     */
    @JavascriptInterface
    public void startMianActivity() {
        ((Activity) context).finish();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tabType", 0);
        context.startActivity(intent);
    }

    /**
     * 初始化mobSms
     */
    @JavascriptInterface
    public void initMobSMS() {
        // Must run before getSmsCode, otherwise nothing listens for the sent or failed results.
        SMSSDK.registerEventHandler(smsEventHandler); //注册短信回调
    }

    /**
     * 获取MobSMS验证码
     */
    @JavascriptInterface
    public void getSmsCode(String phone) {
        // Always uses the +86 country code; the outcome arrives later in smsEventHandler, not as a
        // return value.
        SMSSDK.getVerificationCode("+86", phone);
    }

    /**
     * 超级双开的webView里分享文件链接
     *
     * @param title
     * @param mobUrl
     */
    @JavascriptInterface
    public void webViewShare(final String title, final String mobUrl) {
        // Posted to the main thread because the fragment's share works on views; this overload
        // passes an empty image string.
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.share("", title, mobUrl);
                }
            }
        });
    }

    /**
     * 超级双开的webView里分享文件链接
     *
     * @param title
     * @param mobUrl
     */
    @JavascriptInterface
    public void webViewShare(final String title, final String mobUrl, final String imgStr) {
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.share(imgStr, title, mobUrl);
                }
            }
        });
    }

    /**
     * 超级双开的webView里分享图片
     *
     * @param platFormNum
     * @param mobUrl
     */
    @JavascriptInterface
    public void webViewShareImg(final String platFormNum, final String mobUrl) {
        // platFormNum is passed through as a string; ShareImageUtils decides what it means.
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ShareImageUtils.shareImage(context, mobUrl, platFormNum);
            }
        });
    }


    /**
     * 设置webView的标题栏是否显示（使用js给原生传递0：不显示/1：显示指令）
     *
     * @param visiableStatus
     */
    @JavascriptInterface
    public void hasWebViewToolbar(final int visiableStatus) {
        // Forwards the 0 or 1 flag unchanged on the main thread.
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.setTitleBarVisible(visiableStatus);
                }
            }
        });
    }

    /**
     * 唤起QQ
     */
    @JavascriptInterface
    public void joinQQGroup(String link) {
        // Passes the link to CommUtils.openQqQrCode without checking it.
        CommUtils.openQqQrCode(context, link);
    }

    /**
     * 设置webView的标题栏是否显示（使用js给原生传递0：不显示/1：显示指令，延迟delay秒显示标题栏）
     *
     * @param visiableStatus
     */
    @JavascriptInterface
    public void hasWebViewToolbar(final int visiableStatus, final int delay) {
        // Same as the one-argument overload, but the fragment applies the change after delay.
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.setTitleBarVisibleDelayed(visiableStatus, delay);
                }
            }
        });

    }

    @JavascriptInterface
    public void webViewGoBack() {
        // Navigation goes through the fragment on the main thread, so the fragment decides what
        // happens when there is no history.
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.goBack();
                }
            }
        });
    }

    /**
     * 登录后，刷新本地用户数据
     */
    @JavascriptInterface
    public void resumeLogin() {
        // Reloads the local user data, then sends the SK_LOGIN_SUCCESS broadcast as soon as
        // refreshUserInfo returns, so other screens can update.
        CommUtils commUtils = new CommUtils();
        commUtils.refreshUserInfo(context);
        Intent intent = new Intent("SK_LOGIN_SUCCESS");
        context.sendBroadcast(intent);
    }

    /**
     * 请求清空所有历史记录
     */
    @JavascriptInterface
    public void cleanWebViewHistory() {
        // Only sets a flag on the fragment; the history is cleared later, when the fragment acts
        // on it.
        if (listener != null) {
            listener.setShouldClearHistory(true);
        }
    }

    /**
     * 按类名启动本应用内的Activity
     */
    @JavascriptInterface
    public void webStartActivity(String payment) {
        // payment must be a fully qualified class name; it is paired with this app's own package,
        // so only components of this app can be resolved.
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(context.getPackageName(), payment);
        intent.setComponent(cn);
        context.startActivity(intent);
    }

    /**
     * 获取Boolean
     */
    @JavascriptInterface
    public boolean getBoolean_false(String key) {
        // A key that was never saved reads as false.
        return PrefsUtil.getBooleanDefaultFalse(context, key);
    }
 /**
     * 保存Boolean
     */
    @JavascriptInterface
    public void saveBoolean( String key,boolean ifTrue) {
        PrefsUtil.putBoolean(context, key,ifTrue);
    }

    @JavascriptInterface
    public void umengTjVipClick(String clickStr) {
    }

    @JavascriptInterface
    public String getDeviceModel() {
        // 获取品牌
        String brand = Build.BRAND;
        // 正在运行的rom
        switch (brand) {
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
            default:
                return "";

        }

    }

    /**
     * 获取手机配置信息
     */
    @JavascriptInterface
    public String getUserDevices() {
        // Gives the page the same user parameters AdStatsHelper builds, serialized as a JSON
        // string.
        return GsonUtils.toJson2(AdStatsHelper.buildUserParams(context));
    }

    /**
     * 分享图片到微信或者qq
     */
    @JavascriptInterface
    public void shareToFriendImg(final int sharePlatform, final String url, final String title) {
        // Same as the four-argument overload, with an empty help text.
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ShareImageUtils.shareImageToFriend(context, sharePlatform, url, title, "");
            }
        });
    }

    /**
     * 分享图片到微信或者qq
     */
    @JavascriptInterface
    public void shareToFriendImg(final int sharePlatform, final String url, final String title, final String help) {
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ShareImageUtils.shareImageToFriend(context, sharePlatform, url, title,help);
            }
        });
    }

    /**
     * H5刷新页面
     */
    @JavascriptInterface
    public void refreshWebView() {
        // Forwards directly to the fragment without posting to the main thread.
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * 设置H5页面下拉刷新
     */
    @JavascriptInterface
    public void setRefreshEnable(final boolean enable) {
        // The null check runs before posting, so no task is queued when there is no fragment.
        if (listener != null) {
            ThreadPools.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.setRefreshEnabled(enable);
                }
            });
        }
    }


    @JavascriptInterface
    public void openWxXcx(String id, String msg, int type) {
        // id becomes the mini-program user name, and path is set only for a non-empty msg, so an
        // empty msg opens the mini-program's default page. type 0, 1 and 2 pass through as the
        // program type, and any other value, such as 5, falls back to 0.
        IWXAPI iWXApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = id;
        if (CommUtils.isNotEmpty(msg)) {
            req.path = msg;
        }
        int miniprogramType = 0;
        if (type == 0) {
            miniprogramType = 0;
        } else if (type == 1) {
            miniprogramType = 1;
        } else if (type == 2) {
            miniprogramType = 2;
        }
        req.miniprogramType = miniprogramType;
        iWXApi.sendReq(req);
    }

    /**
     * 解密H5传来的支付参数并发起支付
     *
     * @param content
     */
    @JavascriptInterface
    public void wxParam(String content) {
        // Does nothing when the context is null or content is empty. Otherwise the content is
        // decrypted, the plaintext is placed under the "data" key and handed to WxPayManager, and
        // the context must be an Activity. Any exception, including a failed decryption, is
        // printed and swallowed, so the page gets no response, and the pay status is only logged.
        Log.d(TAG, "wxParam: data = " + content + ", context = " + context);
        if (context != null && !TextUtils.isEmpty(content)) {
            try {
                String data = AesUtils.decrypt(content, PAY_AES_KEY);
                Map<String, Object> param = new HashMap<>();
                param.put("data", data);
                WxPayManager.getInstance(context).pay((Activity) context, param, new StatusListener() {
                    @Override
                    public void onStatus(int payType, int status, String orderId) {
                        Log.d(TAG, "onPayFinish: type = " + payType + ", result = " + status + ", payId = " + orderId);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //短信验证回调监听
    EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {

                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    ToastUtils.show(context, "发送验证码成功");
                }
            } else {
                Throwable throwable = (Throwable) data;
                throwable.printStackTrace();
                if (result == SMSSDK.RESULT_ERROR) {
                    String body = throwable.getMessage();
                    if (body != null && !TextUtils.isEmpty(body)) {
                        try {
                            // The exception message is expected to be JSON with a code field.
                            // Listed codes map to toasts, unlisted codes show nothing, and
                            // malformed JSON is printed and ignored.
                            ErrorResponse errorResponse = GsonUtils.fromJson2(body, ErrorResponse.class);
                            switch (errorResponse.getCode()) {
                                case 400:
                                    ToastUtils.show(context, "客户端请求不能被识别");
                                    break;
                                case 477:
                                    ToastUtils.show(context, "当前手机号发送短信的数量超过限额");
                                    break;
                                case 478:
                                    ToastUtils.show(context, "当前手机号发送超过限额");
                                    break;
                                case 500:
                                    ToastUtils.show(context, "服务器内部错误,请重试");
                                    break;
                                case 600:
                                    ToastUtils.show(context, "请求太频繁,请稍后重试");
                                    break;
                                case 601:
                                    ToastUtils.show(context, "短信发送受限");
                                    break;
                                case 472:
                                    ToastUtils.show(context, "客户端请求发送短信验证过于频繁");
                                    break;
                                case 465:
                                    ToastUtils.show(context, "号码在App中每天发送短信的次数超限");
                                    break;
                                case 462:
                                    ToastUtils.show(context, "每分钟发送短信的数量超过限制");
                                    break;
                                case 463:
                                    ToastUtils.show(context, "手机号码每天发送次数超限");
                                    break;
                                case 464:
                                    ToastUtils.show(context, "每台手机每天发送次数超限");
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * Gson target for that error JSON; fields are filled by name from "code" and "message".
     */
    private class ErrorResponse {
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
