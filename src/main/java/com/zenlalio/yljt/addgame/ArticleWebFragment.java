/*
 * Shows an article web page inside a fragment. It reads url, img, desc and isShowShare from the
 * arguments, sets up a JavaScript-enabled WebView with a bridge, copies the cached access token
 * into cookies for the app's own hosts, and loads every page through loadPage with user headers
 * and a Referer. ArticleWebViewClient routes taps on links: non-http schemes go to an external
 * activity, payment URLs go to the Alipay PayTask interceptor, comment links open the comment
 * screen, and any other link opens a new article screen instead of navigating in place. Login and
 * logout broadcasts, resume, becoming visible, login results and payment success each resync
 * cookies, reload, or do both. onCreateView must run before the public helpers, because they use
 * the views it binds.
 */
package com.zenlalio.yljt.addgame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.torsarix.nui.yhsuper.bean.WebCollectBean;
import com.zenlalio.game.R;
import com.zenlalio.yljt.download.PrivacyDialogHelper;

import java.util.List;
import java.util.Map;
import com.zenlalio.yljt.ara40lhg.log.LogUtil;

public class ArticleWebFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    public static final String TAG = "WebFragment";
    /**
     * Shown by the retry click in onClick and dismissed in onPageFinished.
     */
    private ProgressDialog progressDialog;
    private View rootView;
    private TitleBarView titleBar;
    private LinearLayout loadUrlLayout;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;

    private WebView webView;
    /**
     * Taken from the "url" argument and set to "" when absent, so the later null checks on it
     * always pass.
     */
    private String url;
    /**
     * Set only by the one-argument constructor and used only to set up the title bar ad; the page
     * that loads comes from the arguments.
     */
    private String initialUrl;
    /**
     * Image and description come from the arguments, with "" when absent; both are passed to share
     * and saved by collectArticle.
     */
    private String shareImage;
    private String shareDesc;
    /**
     * Bound to the thread that constructs the fragment; setTitleBarVisibleDelayed posts to it.
     */
    private Handler handler = new Handler();
    /**
     * One-shot flag. Setting it before a load makes onPageFinished clear the WebView back stack
     * once that page finishes, then reset the flag.
     */
    private boolean shouldClearHistory = false;
    private LoginStatusReceiver receiver;
    /**
     * One-shot flag read by shouldOverrideUrlLoading: when true, the next link is loaded in this
     * WebView instead of being routed, and the flag drops back to false.
     */
    private boolean shouldInterceptUrl = false;

    public ArticleWebFragment() {
    }

    public ArticleWebFragment(String url) {
        this.initialUrl = url;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root's own layout_* attributes are
        // ignored.
        rootView = LayoutInflater.from(context).inflate(R.layout.activity_article_detail, null);
        // initViews must run first, because initWebView uses the titleBar, progressBar and webView
        // that it binds.
        initViews();
        initWebView();
        // 注册登录广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("SK_LOGIN_SUCCESS");
        filter.addAction("SK_LOGOUT_SUCCESS");
        receiver = new LoginStatusReceiver();
        // 只接收本应用发出的登录/登出广播
        if (Build.VERSION.SDK_INT >= 26) {
            // A new receiver is registered each time the view is created; onDestroyView
            // unregisters it, so registrations match view lifecycles.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 在页面显示时同步cookies
        if (webView != null) {
            syncCookies(webView.getUrl());
        }
    }

    /**
     * 登录状态广播接收器
     */
    private class LoginStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions are handled alike: refreshUrl re-writes the token cookie for the
            // current page and reloads it, so the page sees the new login state.
            if (action.equals("SK_LOGIN_SUCCESS") || action.equals("SK_LOGOUT_SUCCESS")) {
                // 登录或登出成功后，同步cookies并刷新页面
                if (webView != null) {
                    refreshUrl(webView.getUrl());
                }
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 取消注册广播接收器
        if (receiver != null && context != null) {
            // Pairs with the registration in onCreateView.
            context.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed only in onDestroy, after the view hierarchy is gone,
            // releasing its resources.
            webView.destroy();
        }
        super.onDestroy();
    }


    private void initViews() {
        titleBar = rootView.findViewById(R.id.layout_bar);
        if (CommUtils.isNotEmpty(initialUrl)) {
            titleBar.initAd(initialUrl, "SPKEY_ADLIST_POSITION22", "SPKEY_AD_SHOW_COUNT22");
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }

        titleBar.setIvShareClickListener(new TitleBarView.ShareClickListener() {
            @Override
            public void onShareClick(View v) {
                // Uses the WebView's current URL rather than the argument, so after in-page
                // navigation the link shared is the page being viewed.
                share(shareImage, shareDesc, webView.getUrl());
            }
        });
        titleBar.setIvCollectClickListener(new TitleBarView.CollectClickListener() {
            @Override
            public void onCollectClick(View v) {
                try {
                    // Any exception from the DAO or the dialog becomes a failure toast rather than
                    // a crash.
                    collectArticle();
                } catch (Exception e) {
                    showToast("收藏失败");
                }
            }
        });

        webView = rootView.findViewById(R.id.webView);
        progressBar = rootView.findViewById(R.id.pb);
        loadUrlLayout = rootView.findViewById(R.id.ll_web_loadUrl);
        // Error panel made visible by onReceivedError; tapping it triggers the retry in onClick.
        loadUrlLayout.setOnClickListener(this);

        // 初始化SwipeRefreshLayout
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.app_toolbar);
        // Returning true while the page is scrolled down gives the gesture to the WebView; only at
        // scrollY 0 does a pull reach onRefresh.
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                // 当WebView滚动位置大于0时，允许滚动；当滚动位置为0时，才触发下拉刷新
                return webView.getScrollY() > 0;
            }
        });
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "mWebView = " + webView);
        if (webView != null) {
            // Uses loadPage rather than reload so the user headers are sent again, with the
            // current URL as Referer.
            loadPage(webView, webView.getUrl());
        }
        if (refreshLayout != null) {
            // The spinner is stopped at once, not when the page finishes loading.
            refreshLayout.setRefreshing(false);
        }
    }

    protected void initWebView() {
        progressBar.setMax(100);
        // Arguments are required here: the bundle is read without a null check.
        Bundle bundle = getArguments();
        url = bundle.getString("url");
        if (url == null) {
            url = "";
        }
        shareImage = bundle.getString("img");
        if (shareImage == null) {
            shareImage = "";
        }
        shareDesc = bundle.getString("desc");
        if (shareDesc == null) {
            shareDesc = "";
        }
        titleBar.setBackVisible(false);
        // The share and collect buttons are shown or hidden together.
        Boolean isShowShare = bundle.getBoolean("isShowShare", false);
        if (isShowShare) {
            titleBar.setShareVisible(true);
            titleBar.setCollectVisible(true);
        } else {
            titleBar.setShareVisible(false);
            titleBar.setCollectVisible(false);
        }
        // 设置可用JS
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置网页默认编码
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // 设置支持手势缩放
        webView.getSettings().setSupportZoom(true);
        //自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 开启缩放
        webView.getSettings().setSupportZoom(true);
        // 启用内置的缩放控件（放大和缩小按钮）
        webView.getSettings().setBuiltInZoomControls(true);
        // 隐藏默认的缩放按钮
        webView.getSettings().setDisplayZoomControls(false);
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setDownloadListener(new WebDownloadListener());
        String userAgentString = webView.getSettings().getUserAgentString();
        // Appends an app marker and the version name to the default user agent, so pages can tell
        // they run inside this app.
        webView.getSettings().setUserAgentString(userAgentString + " iShuangKai/" + ApkInfo.getApkVersionName(context));
        // Exposes JsBridge to page scripts under the name jsClazz, giving the pages a way to call
        // Java code.
        webView.addJavascriptInterface(new JsBridge(context, this, webView), "jsClazz");

        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (url != null) {
            // Cookies are written before the first request so that it already carries the access
            // token.
            syncCookies(url);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden when loading completes, and no code in this class makes it
                // visible again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtil.debug(TAG, "");

            }

        });

        webView.setWebViewClient(new ArticleWebViewClient());
        Log.d(TAG, "setWebViewClient = " + url);
        if (url != null) {
        	// When the initial URL contains this address, the first link tapped afterwards is
        	// loaded in place instead of opening a new screen.
        	if(url.contains("https://content.mlinks.co/p/QETPPYIN")) {
        		shouldInterceptUrl = true;
            }
            loadPage(webView, url);
        }
    }

    public void syncCookies(String url) {

        // Needs the WebView both for the fallback URL and for the third-party cookie setting.
        if(webView == null) return;

        // An empty argument falls back to the page currently shown.
        if (TextUtils.isEmpty(url) || url == null) {
            url = webView.getUrl();
        }

        // The logged-in user's data, including the token, is read from DataCache.
        NativeUserInfoBean userInfoBean = (NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
        // createInstance is called before the getInstance().sync() call at the end.
        CookieSyncManager.createInstance(context);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above, third-party cookies are allowed for this WebView.
            cm.setAcceptThirdPartyCookies(webView, true);
        }
        Log.d(TAG, "url = " + url);
        // Clears session cookies on every call, including the expiry-less access_token cookies
        // written below; they are written back only when the URL matches an app host, so syncing
        // for an outside URL leaves the token cookie removed.
        cm.removeSessionCookie();
        // A URL counts as an app host when it contains apiHost or the authority of wwwUrl.
        if (url.contains(AppConfig.apiHost) || url.contains(Uri.parse(AppConfig.wwwUrl).getAuthority())) {
            String accessToken = userInfoBean.getAccessToken();
            Log.d(TAG, "accessToken = " + (TextUtils.isEmpty(accessToken) ? "empty" : "***"));
            // The token is written for both apiUrl and wwwUrl, whichever host matched.
            cm.setCookie(AppConfig.apiUrl, "access_token=" + accessToken);
            cm.setCookie(AppConfig.wwwUrl, "access_token=" + userInfoBean.getAccessToken());
            Log.d(TAG, "cookie set = " + (cm.getCookie(AppConfig.apiUrl) != null));
        }

        CookieSyncManager.getInstance().sync();
    }

    /**
     * Returns true for null, for "", or for a string made only of spaces, tabs, CRs and LFs; any
     * other character, including other Unicode whitespace, counts as content.
     */
    private boolean isBlank(String str) {
        if (str == null || "".equals(str)) {
            return true;
        } else {
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                    return false;
                }
            }
            return true;
        }
    }

    private void loadPage(WebView webView, String url) {
        // The Referer is read before the URL fallback, so it names the page now shown, and is null
        // before the first load.
        String referer = webView.getUrl();
        Log.d(TAG, "url = " + url + ", referer = " + referer);
        Map<String, String> headers =  AdStatsHelper.buildUserParams(context);
        headers.put("Referer", referer);
        // An empty URL turns this into a reload of the current page that still sends the headers.
        if (!CommUtils.isNotEmpty(url)) {
            url = webView.getUrl();
        }
        webView.loadUrl(url, headers);
    }

    public void refreshUrl(String url){
        // Cookies are written before the request so the load carries the current token.
        syncCookies(url);
        loadPage(webView,url);
    }

    private class ArticleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading = " + url);
            // Consumes the one-shot flag set in initWebView.
            if(shouldInterceptUrl){
            	loadPage(view, url);
            	shouldInterceptUrl = false;
            	return true;
            }
            // A URL such as "tel:123" has the scheme "tel" and is passed to ACTION_VIEW. A missing
            // handler is ignored, and true is returned either way so the WebView never tries to
            // load it.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if (scheme != null && !TextUtils.isEmpty(scheme)) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e) {

                    }

                }
                return true;
            }
            boolean b = false;
            // Payment interception runs only after the privacy agreement; until then b stays false
            // and the URL is routed as an ordinary link. The host context must be a MainActivity
            // for the cast.
            if (PrivacyDialogHelper.isUserAgreed(context)) {
                // Returns true when PayTask takes over the URL; the outcome arrives later through
                // the callback, in handlePayResult.
                b = new PayTask((MainActivity) context).payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final com.alipay.sdk.util.H5PayResultModel payResult) {
                        handlePayResult(payResult);
                    }
                });
            }
            Log.d(TAG, "isIntercepted = " + b);
            if (!b) {
                String qpPath = "";
                if (url.length() > 19) {
                    qpPath = url.substring(0, 19);
                }
                Log.d(TAG, "url = " + url + "\n substringUrl = " + qpPath);

                if (TextUtils.equals("http://comment/?id=", qpPath)) {
                    boolean uslogin = PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_ISLONGIN");
                    Log.d(TAG, "uslogin = " + uslogin);
                    if (uslogin) {
                        String id = url.substring(19);
                        Intent intent = new Intent(context, CommentActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("toolbar", "评 论");
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(context, "请先进行登录");
                        startActivity(new Intent(context, LoginActivity.class));
                    }
                } else {
                    Log.d(TAG, "ArticleActivity startActivity " + url);
                    // Every other http link opens a new ArticleActivity, so this WebView stays on
                    // its current page.
                    ArticleActivity.startArticle(context, url);
                }
            }
            // Always true: the WebView never navigates by itself, and only loadPage changes its
            // page.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Dismisses the dialog shown by the retry in onClick.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            titleBar.setTitleText(view.getTitle());
            if (shouldClearHistory) {
                // 清空WebView历史记录
                webView.clearHistory();
                shouldClearHistory = false; // 重置标记
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The failed content is stopped and cleared, and the retry panel is shown over it.
            view.stopLoading();
            view.clearView();
            loadUrlLayout.setVisibility(View.VISIBLE);
        }
    }

    public class WebDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are handed to whatever app handles the URL through ACTION_VIEW; the MIME
            // type, size and other parameters are not used.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private void handlePayResult(final com.alipay.sdk.util.H5PayResultModel payResult) {
        Log.d(TAG, "onPayResult: getResultCode = " + payResult.getResultCode() + ",getReturnUrl = " + payResult.getReturnUrl());
        final String status = payResult.getResultCode();
        final String returnUrl = payResult.getReturnUrl();
        // Posts the handling to the main thread, because it touches the WebView, broadcasts and
        // toasts.
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only "9000" refreshes state: it broadcasts a user-info refresh, marks the
                // history for clearing and loads the return URL. Other listed codes show their
                // toast, and any unlisted code shows the network error toast.
                switch (status) {
                    case "9000": {
                        Intent intent = new Intent("ACTION_UPDATA_USERINFO");
                        context.sendBroadcast(intent);  // 通知刷新用户信息
                        shouldClearHistory = true; // 设置标记让WebViewClient清空历史记录
                        // An empty return URL makes loadPage reload the current page.
                        loadPage(webView, returnUrl);
                    }
                    break;
                    case "8000":
                        showToast("正在处理中...");
                        break;
                    case "4000":
                        showToast("订单支付失败");
                        break;
                    case "5000":
                        showToast("重复请求");
                        break;
                    case "6001":
                        showToast("取消支付");
                        break;
                    default:
                        showToast("网络连接出错");
                        break;
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // 当Fragment变为可见时同步cookies
            if (webView != null) {
                // Cookies are refreshed whenever the fragment becomes visible, not when it is
                // hidden.
                syncCookies(webView.getUrl());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_web_loadUrl) {
            // 重新加载URL
            webView.reload();
            progressDialog.setMessage("正在加载中...");
            progressDialog.show();
            loadUrlLayout.setVisibility(View.GONE);
        }
    }

    private void collectArticle() {
        WebCollectInfoDao webCollectInfoDao = new WebCollectInfoDao(context);
        // Saves the current title, URL, image and description, then shows the last entry of the
        // query result in the dialog.
        webCollectInfoDao.insertWebCollect(titleBar.getTitltText(), webView.getUrl(), shareImage, shareDesc);
        List<WebCollectBean> webCollectBeans = webCollectInfoDao.queryWebCollects();
        if (webCollectBeans != null && webCollectBeans.size() > 0) {
            WebCollectBean collectBean = webCollectBeans.get(webCollectBeans.size() - 1);
            CollectDialog collectDialog = new CollectDialog(context, collectBean);
            collectDialog.setCanceledOnTouchOutside(true);
            collectDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only requestCode 1 with RESULT_OK and non-null data.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // 处理登录返回的 token 与跳转地址
            String token = data.getStringExtra("token");
            String redirectUrl = data.getStringExtra("url");
            // Both extras are required. The history flag is set before the load, so it is cleared
            // once the redirect page finishes, and cookies are written for the redirect URL before
            // the token is appended to it.
            if (token != null && redirectUrl != null) {
                // 设置标记让WebViewClient清空历史记录
                shouldClearHistory = true;
                // 同步cookies
                syncCookies(redirectUrl);

                // 带上 token 重新加载跳转地址
                loadPage(webView, redirectUrl + "access_token=" + token);
            }
        }
    }

    /**
     * 设置是否在下次页面加载完成时清空WebView历史记录
     */
    public void setShouldClearHistory(boolean shouldClear) {
        // Read and reset by onPageFinished.
        this.shouldClearHistory = shouldClear;
    }

    /**
     * 设置标题栏显示隐藏：传入 0 时隐藏，否则显示
     */
    public void setTitleBarVisible(int currentDisplay) {
        if (titleBar != null) {
            // View.VISIBLE is 0, so passing VISIBLE hides the bar and any other value shows it;
            // setTitleBarVisible(View.GONE), for example, shows it.
            if (currentDisplay == View.VISIBLE) {
                titleBar.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 延迟设置标题栏显示隐藏：传入 0 时隐藏，否则显示
     * @param delayTime 延迟时间（毫秒）
     */
    public void setTitleBarVisibleDelayed(int currentDisplay, int delayTime) {
        // Runs on the handler's thread after delayTime ms, with the same inverted mapping;
        // titleBar is checked when the task runs, not when it is posted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (titleBar != null) {
                    if (currentDisplay == View.VISIBLE) {
                        titleBar.setVisibility(View.GONE);
                    } else {
                        titleBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, delayTime);
    }

    /**
     * 设置下拉刷新是否可用
     */
    public void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            // Turning this off stops pull-to-refresh completely, whatever canChildScrollUp
            // returns.
            refreshLayout.setEnabled(enabled);
        }
    }

    public void share(String imgUrl, String desc, String url) {
        String description = desc;
        if (description == null) {
            description = "";
        }
        // A null or empty URL falls back to the page now shown.
        if (url == null || TextUtils.isEmpty(url)) {
            url = webView.getUrl();
        }
        // The title is read from the WebView at share time, not from the arguments.
        ShareImageUtils.share(context, webView.getTitle(), imgUrl, url, description);
    }

    /**
     * WebView 可后退时返回上一页
     */
    public void goBack() {
        // Does nothing when there is no earlier entry, for example right after the history was
        // cleared.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }
}
