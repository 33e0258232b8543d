/*
 * Shows one web page in a WebView, under a title bar with back, share and collect actions,
 * pull-to-refresh and a tap-to-retry panel. initViews finds the views and wires the listeners;
 * initData then uses those views, so it must run after initViews. initData reads the intent
 * extras, configures the WebView, sets login cookies and loads the first URL. Every navigation
 * goes through loadUrlWithReferer, which adds a Referer and extra headers. ArticleWebViewClient
 * routes each link to another app, the payment interceptor, the comment screen or this WebView.
 * backUrl, historyClearPending and titleBarHidden are shared by the back button, the back key,
 * page-finish handling and the payment result.
 */
package com.zenlalio.yljt.addgame;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own refresh listener for the SwipeRefreshLayout and its own click listener
 * for the retry panel, so onRefresh and onClick are the handlers for those two views.
 */
public class ArticleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private WebView webView;
    private ProgressBar progressBar;
    private TitleBarView titleBar;
    private ProgressDialog progressDialog;
    private HashMap<String, Object> params;
    private SwipeRefreshLayout refreshLayout;
    /**
     * url, imgUrl and desc start as empty strings, and initData turns missing extras into empty
     * strings, so share and collect never receive null from these fields.
     */
    private String url = "";
    private String imgUrl = "";
    private String desc = "";
    /**
     * backUrl is a one-shot fallback page: it stays null when the extra is absent, and it is set
     * to null again the first time the back button or back key loads it.
     */
    private String backUrl;
    private View rootView;
    private LinearLayout webLoadLayout;
    private static final String TAG = "ArticleActivity";
    /**
     * Delayed title-bar changes are posted through this handler, so they run on the thread that
     * created the activity.
     */
    private Handler handler = new Handler();
    /**
     * historyClearPending is set just before a load. The next onPageFinished clears the WebView
     * history and resets the flag, so the back key cannot return to pages opened before that load.
     */
    private boolean historyClearPending = false;
    /**
     * titleBarHidden is set only when hideTitleBarDelayed hides the bar. onKeyDown reads it
     * together with the bar's current visibility.
     */
    private boolean titleBarHidden = false;

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy(), while the activity still holds it.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected View createContentView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_article_detail, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        titleBar = (TitleBarView) rootView.findViewById(R.id.layout_bar);
        // The dialog is created only once and is reused by the retry click and by onPageFinished.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        titleBar.setIvBackClickListener(new TitleBarView.BackClickListener() {
            @Override
            public void onBackClick(View v) {
                // When a backUrl is pending, the back icon loads that page instead of closing. It
                // marks the history to be cleared so the new page becomes the first entry, and it
                // consumes backUrl so the next tap calls finish().
                if (CommUtils.isNotEmpty(backUrl)) {
                    loadUrlWithReferer(webView, backUrl);
                    historyClearPending = true;
                    backUrl = null;
                } else {
                    finish();
                }
            }
        });
        titleBar.setIvShareClickListener(new TitleBarView.ShareClickListener() {
            @Override
            public void onShareClick(View v) {
                // The current page URL is shared, not the URL the activity was started with.
                share(imgUrl, desc, webView.getUrl());
            }
        });
        titleBar.setIvCollectClickListener(new TitleBarView.CollectClickListener() {
            @Override
            public void onCollectClick(View v) {
                // Any exception from the database insert or the dialog is reduced to a failure
                // toast.
                try {
                    collectArticle();
                } catch (Exception e) {
                    showToast("收藏失败");
                }
            }
        });
        webView = (WebView) rootView.findViewById(R.id.webView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        webLoadLayout = (LinearLayout) rootView.findViewById(R.id.ll_web_loadUrl);
        webLoadLayout.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.app_toolbar);
        // Pull-to-refresh can only start when the page is scrolled to the very top. Any positive
        // scrollY reports that the child can still scroll up, so the gesture scrolls the page
        // instead.
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                if (webView.getScrollY() > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        if (webView != null) {
            // Reloading through loadUrlWithReferer sends the extra headers again. Because the
            // Referer is read before the load, it becomes the current URL itself.
            loadUrlWithReferer(webView, webView.getUrl()); // 刷新当前页面
        }
        if (refreshLayout != null) {
            // The spinner stops at once, not when the reloaded page finishes.
            refreshLayout.setRefreshing(false); // 停止刷新动画
        }
    }

    /**
     * 启动文章详情
     */
    public static void startArticle(Context context, String url) {
        // A null context or an empty URL is ignored silently and nothing is started.
        if (null == context || !CommUtils.isNotEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * 启动文章详情，并传入分享信息
     */
    public static void startArticleWithShare(Context context, String url, String img, String desc, boolean isShowShare) {
        if (null == context || !CommUtils.isNotEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("img", img);
        intent.putExtra("desc", desc);
        intent.putExtra("isShowShare", isShowShare);
        context.startActivity(intent);
    }

    /**
     * Same as startArticleWithShare, plus a backUrl that the back button and back key load once
     * before the activity is allowed to close.
     */
    public static void startArticleWithBack(Context context, String url, String img, String desc, String backUrl, boolean isShowShare) {
        if (null == context || !CommUtils.isNotEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("img", img);
        intent.putExtra("desc", desc);
        intent.putExtra("isShowShare", isShowShare);
        intent.putExtra("backUrl", backUrl);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        // A maximum of 100 matches the 0 to 100 range that onProgressChanged reports.
        progressBar.setMax(100);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        if (url == null) {
            url = "";
        }
        imgUrl = intent.getStringExtra("img");
        if (imgUrl == null) {
            imgUrl = "";
        }
        desc = intent.getStringExtra("desc");
        if (desc == null) {
            desc = "";
        }
        backUrl = intent.getStringExtra("backUrl");
        // A missing extra defaults to false, which hides both the share and the collect icons.
        Boolean isShowShare = intent.getBooleanExtra("isShowShare", false);
        if (isShowShare) {
            titleBar.setShareVisible(true);
            titleBar.setCollectVisible(true);
        } else {
            titleBar.setShareVisible(false);
            titleBar.setCollectVisible(false);
        }

        //启用支持JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setSupportZoom(true);//设置是否允许缩放 默认是false
        webView.getSettings().setLoadWithOverviewMode(true);//设置是否使用WebView推荐的窗口
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true); //支持缩放
        webView.getSettings().setBuiltInZoomControls(true); //显示缩放按钮
        webView.getSettings().setDisplayZoomControls(false); //隐藏缩放按钮

        //兼容模式混合加载http和https, http脚本不加载(针对5.0以上)
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Downloads are not saved by the WebView. Each one is handed to whichever app handles
        // ACTION_VIEW for its URL.
        webView.setDownloadListener(new DownloadHandler());
        // 设置浏览器 UA
        String previousUa = webView.getSettings().getUserAgentString();
        // The user agent keeps the default string and appends a space, a fixed app token and the
        // version name read from ApkInfo.
        String customUa = previousUa + " SampleApp/" + ApkInfo.getApkVersionName(mContext);
        webView.getSettings().setUserAgentString(customUa);

        //添加 JS 接口
        webView.addJavascriptInterface(new WebJsInterface(mContext, this, webView), "jsClazz");
        //兼容模式混合加载http和https, http脚本不加载(针对5.0以上)
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (url != null) {
            syncCookies(url);
        }
        webView.setWebChromeClient(new WebChromeClient() {
                                       @Override
                                       public void onProgressChanged(WebView view, int newProgress) {
                                           progressBar.setProgress(newProgress);
                                           // The bar is hidden once a load reports 100.
                                           if (newProgress == 100) {
                                               progressBar.setVisibility(View.GONE);
                                           }
                                           super.onProgressChanged(view, newProgress);
                                       }

                                       @Override
                                       public void onReceivedIcon(WebView view, Bitmap icon) {
                                           super.onReceivedIcon(view, icon);
                                       }
                                   }
        );

        webView.setWebViewClient(new ArticleWebViewClient());

        if (url != null) {
            loadUrlWithReferer(webView, url);
        }
    }

    private void syncCookies(String url) {
        // Reads the cached user info and enables cookies, including third-party cookies on API 21
        // and later, then removes session cookies for every URL. If the URL contains the API host
        // or the www authority, the access_token cookie is set on both the API URL and the www
        // URL. An unrelated URL only loses its session cookies. The final sync flushes the cookie
        // store.
        NativeUserInfoBean userInfoBean = DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        cookieManager.removeSessionCookie();

        Log.d(TAG, "url = " + url);
        if (url.contains(AppConfig.apiHost) ||
                url.contains(Uri.parse(AppConfig.wwwUrl).getAuthority())){
            cookieManager.setCookie(AppConfig.apiUrl, "access_token=" + userInfoBean.getAccessToken());
            cookieManager.setCookie(AppConfig.wwwUrl, "access_token=" + userInfoBean.getAccessToken());
        }

        CookieSyncManager.getInstance().sync();
    }

    /**
     * Treats null, an empty string, and strings made only of spaces, tabs, CR or LF as blank. For
     * example, " \n" gives true and " a" gives false at its second character.
     */
    private boolean isBlank(String str) {
        if (null == str || "".equals(str)) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
                return false;
            }

        }

        return true;
    }

    public void loadUrlWithReferer(WebView webView, String url) {
        // The Referer is the page shown before this load starts. AdStatsHelper's map supplies the
        // remaining headers, and Referer is added to that same map.
        String referer = webView.getUrl();
        Map<String, String> extraMap = AdStatsHelper.buildUserParams(mContext);
        extraMap.put("Referer", referer);
        // An empty target URL falls back to reloading the current page.
        webView.loadUrl(CommUtils.isNotEmpty(url) ? url : webView.getUrl(), extraMap);
    }

    private void handlePayResult(com.alipay.sdk.util.H5PayResultModel payResult) {
        Log.d(TAG, "onPayResult: getResultCode = " + payResult.getResultCode() + ",getReturnUrl = " + payResult.getReturnUrl());
        String resultCode = payResult.getResultCode();
        final String returnUrl = payResult.getReturnUrl();
        // The result handling is posted to the main thread because it touches the WebView, toasts
        // and the history flag.
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only "9000" takes the success path, marked 支付成功: it broadcasts
                // ACTION_UPDATA_USERINFO, marks the history to be cleared and loads the return
                // URL. The other listed codes only toast, and any unlisted code shows the network
                // error toast.
                switch (resultCode) {
                    case "9000":
                        // 支付成功
                        Intent userInfoIntent = new Intent("ACTION_UPDATA_USERINFO");
                        mContext.sendBroadcast(userInfoIntent);
                        historyClearPending = true;
                        loadUrlWithReferer(webView, returnUrl);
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

    /**
     * Handles the page lifecycle as well as link routing. It dismisses the retry dialog, copies
     * the page title into the bar, clears history when flagged, and shows the retry panel on load
     * errors.
     */
    private class ArticleWebViewClient extends WebViewClient {
        //非 http 链接交给系统应用打开，支付链接交给支付宝拦截，其余在当前 WebView 中加载
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading " + url);
            // The "http" prefix also covers https. For other schemes, failures to find a matching
            // app are swallowed, and true is returned even when the scheme is missing, so the
            // WebView never loads these links itself.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if (scheme != null && !TextUtils.isEmpty(scheme)) {
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e) {
                        // 无符合对应协议的应用
                    }
                }
                return true;
            }

            boolean isIntercept = false;
            // The payment interceptor is tried only after the user has agreed to the privacy
            // dialog. Before that, every http link falls through to normal handling.
            if (PrivacyDialogHelper.isUserAgreed(mContext)) {
                // payInterceptorWithUrl returns true when it takes the URL over. Its later result
                // goes to handlePayResult.
                isIntercept = new PayTask(ArticleActivity.this).payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final com.alipay.sdk.util.H5PayResultModel payResult) {
                        handlePayResult(payResult);
                    }
                });
            }

            if (!isIntercept) {
                String substringUrl = "";
                Log.d(TAG, "url = " + url);
                if(url.length() > 19) {
                    substringUrl = url.substring(0, 19);
                }
                Log.d(TAG, "substringUrl = " + substringUrl);
                if (TextUtils.equals("http://comment/?id=", substringUrl)) {
                    // Logged-in users get CommentActivity with the id and the toolbar title.
                    // Otherwise a toast is shown and LoginActivity is opened.
                    if (PrefsUtil.getBooleanDefaultFalse(mContext,"SPKEY_ISLONGIN")){
                        String id = url.substring(19);
                        Intent intent = new Intent(mContext, CommentActivity.class);
                        intent.putExtra("id",id);
                        intent.putExtra("toolbar","评 论");
                        startActivity(intent);
                    }else{
                        ToastUtils.show(mContext,"请先进行登录");
                        startActivity(new Intent(mContext,LoginActivity.class));
                    }
                } else {
                    // Ordinary links are loaded through loadUrlWithReferer so they carry the extra
                    // headers.
                    loadUrlWithReferer(view, url);
                }
            }
            // Returning true for every URL means the WebView's default loading never runs, so all
            // navigation in this method goes through the branches above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Closes the "正在加载中" dialog that a retry click opened.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            titleBar.setTitleText(view.getTitle());
            // History is cleared only after the flagged page finishes, so that page becomes the
            // oldest entry and canGoBack in onKeyDown is false for it.
            if (historyClearPending) {
                webView.clearHistory();
                historyClearPending = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            view.stopLoading();//停止加载当前页面
            view.clearView();//避免出现default html页面
            // The retry panel stays visible until the user taps it.
            webLoadLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // A retry reloads the page, shows the dialog until onPageFinished dismisses it, and hides
        // the panel again.
        if (v.getId() == R.id.ll_web_loadUrl) {
            webView.reload();
            progressDialog.setMessage("正在加载中...");
            progressDialog.show();
            webLoadLayout.setVisibility(View.GONE);
        }
    }

    private void collectArticle() {
        // Inserts the current title, URL, image and description, then queries all saved entries.
        // The last row is treated as the one just inserted and shown in the dialog. An empty or
        // null result shows no dialog.
        WebCollectInfoDao dao = new WebCollectInfoDao(mContext);
        dao.insertWebCollect(titleBar.getTitltText(), webView.getUrl(), imgUrl, desc);
        List<WebCollectBean> list = dao.queryWebCollects();
        if (null != list && list.size() > 0) {
            WebCollectBean bean = list.get(list.size() - 1);
            CollectDialog infoDialog = new CollectDialog(mContext, bean);
            infoDialog.setCanceledOnTouchOutside(true);
            infoDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String token = data.getStringExtra("token");
            String url = data.getStringExtra("url");
            if (token != null && url != null) {
                historyClearPending = true;
                syncCookies(url);
                loadUrlWithReferer(webView, url + "access_token=" + token);
            }
        }
    }

    public void setHistoryClearPending(boolean historyClearPending) {
        this.historyClearPending = historyClearPending;
    }

    /**
     * A value of 0 hides the bar and any other value shows it. Nothing happens before initViews
     * has set titleBar.
     */
    public void setTitleBarVisibility(int visibility) {
        if (titleBar == null) {
            return;
        }
        if (visibility == 0) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideTitleBarDelayed(final int visibility, int delayMs) {
        // Runs after delayMs. Hiding also records titleBarHidden and switches to full screen,
        // which reloads the page. Showing only changes the bar's visibility.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (titleBar == null) {
                    return;
                }
                if (visibility == 0) {
                    titleBarHidden = true;
                    titleBar.setVisibility(View.GONE);
                    setFullScreen(visibility);
                } else {
                    titleBar.setVisibility(View.VISIBLE);
                }
            }
        }, delayMs);
    }

    /**
     * A value of 0 sets FLAG_FULLSCREEN and any other value clears it. Both branches reload the
     * current page through loadUrlWithReferer.
     */
    private void setFullScreen(int visibility) {
        if (visibility == 0) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        loadUrlWithReferer(webView, webView.getUrl());
    }

    public void share(String iconUrl, String title, String url) {
        String finalTitle = title == null ? "" : title;
        // A null or empty URL falls back to the current page. The WebView's own title is passed
        // along with the caller's title, and a null caller's title becomes an empty string.
        String finalUrl = url == null || TextUtils.isEmpty(url) ? webView.getUrl() : url;
        ShareImageUtils.share(mContext, webView.getTitle(), iconUrl, finalUrl, finalTitle);
    }

    public void close() {
        finish();
    }

    /**
     * Lets callers turn pull-to-refresh off or back on. The call is ignored before the layout
     * exists.
     */
    public void setRefreshEnabled(boolean isEnable) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(isEnable);
        }
    }

    public class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is checked in a fixed order. First it restores a hidden title bar and
        // leaves full screen, which reloads the page. Then it steps back in WebView history. Then
        // it loads the one-shot backUrl. Only after all three does it fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && titleBarHidden && titleBar != null && titleBar.getVisibility() == View.GONE) {
            titleBar.setVisibility(View.VISIBLE);
            setFullScreen(1);
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && CommUtils.isNotEmpty(backUrl)) {
            loadUrlWithReferer(webView, backUrl);
            historyClearPending = true;
            backUrl = null;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
