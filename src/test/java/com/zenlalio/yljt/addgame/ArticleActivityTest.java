package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.util.H5PayResultModel;
import com.zenlalio.game.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String page = AppConfig.apiUrl + "v1/article/read/id/8.html";

    @Before
    public void setUp() {
        CacheManager.getInstance().put(AppConfig.userInfo, "{\"accessToken\":\"tok-article\"}");
    }

    @After
    public void tearDown() {
        CacheManager.getInstance().put(AppConfig.userInfo, "");
    }

    private ArticleActivity open(String backUrl) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleActivity.startArticleWithBack(caller, page, "http://img/icon.png", "desc", backUrl, true);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ArticleActivity.class, started).setup().get();
    }

    private static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView));
    }

    /** The page opens with the app's headers and the token cookie of the app's hosts, jsClazz bound. */
    @Test
    public void loadsPageWithHeadersCookieAndBridge() {
        ArticleActivity a = open(null);
        ShadowWebView web = web(a);
        assertEquals(page, web.getLastLoadedUrl());
        assertNotNull(web.getLastAdditionalHttpHeaders().get("version"));
        assertTrue(web.getJavascriptInterface("jsClazz") instanceof WebJsInterface);
        // an https page with the bridge loads no plain-http scripts
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE,
                ((WebView) a.findViewById(R.id.webView)).getSettings().getMixedContentMode());
        assertTrue(CookieManager.getInstance().getCookie(AppConfig.apiUrl).contains("access_token=tok-article"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_title_bar_share).getVisibility());
    }

    /** Links: comment link asks for login first; non-http goes to the system; others load in place. */
    @Test
    public void routesLinks() {
        ArticleActivity a = open(null);
        WebView webView = a.findViewById(R.id.webView);
        WebViewClient client = web(a).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "http://comment/?id=42"));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        PrefsUtil.putBoolean(a, "SPKEY_ISLONGIN", true);
        client.shouldOverrideUrlLoading(webView, "http://comment/?id=42");
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("42", comment.getStringExtra("id"));

        client.shouldOverrideUrlLoading(webView, "tel:10086");
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

        String next = AppConfig.apiUrl + "v1/article/read/id/9.html";
        client.shouldOverrideUrlLoading(webView, next);
        assertEquals(next, web(a).getLastLoadedUrl());
    }

    /** Back goes to backUrl once, then closes; the login result reloads the page with the token. */
    @Test
    public void backUrlAndLoginResult() {
        String back = AppConfig.apiUrl + "v1/home.html";
        ArticleActivity a = open(back);
        a.findViewById(R.id.iv_title_bar_back).performClick();
        assertEquals(back, web(a).getLastLoadedUrl());
        assertFalse(a.isFinishing());

        ((WebJsInterface) web(a).getJavascriptInterface("jsClazz")).startLogin(1, page + "?");
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(page + "?", login.getStringExtra("url"));
        Intent result = new Intent().putExtra("token", "t2").putExtra("url", page + "?");
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, result);
        assertEquals(page + "?access_token=t2", web(a).getLastLoadedUrl());

        a.findViewById(R.id.iv_title_bar_back).performClick();
        assertTrue(a.isFinishing());
    }

    /** Collect stores the page and opens the rename dialog on that entry. */
    @Test
    public void collectStoresPageAndOpensDialog() {
        ArticleActivity a = open(null);
        ((TitleBarView) a.findViewById(R.id.layout_bar)).setTitleText("Article 8");
        a.findViewById(R.id.iv_title_bar_collect).performClick();
        List<com.torsarix.nui.yhsuper.bean.WebCollectBean> list = new WebCollectInfoDao(a).queryWebCollects();
        assertEquals("Article 8", list.get(list.size() - 1).getTitle());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CollectDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** An Alipay H5 pay that succeeds ("9000") refreshes the user and opens its return page. */
    @Test
    public void alipaySuccessRefreshesUser() throws Exception {
        ArticleActivity a = open(null);
        H5PayResultModel result = new H5PayResultModel();
        result.setResultCode("9000");
        result.setReturnUrl(AppConfig.apiUrl + "v1/pay/done.html");
        Method handle = ArticleActivity.class.getDeclaredMethod("handlePayResult", H5PayResultModel.class);
        handle.setAccessible(true);
        handle.invoke(a, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ACTION_UPDATA_USERINFO", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertEquals(AppConfig.apiUrl + "v1/pay/done.html", web(a).getLastLoadedUrl());
    }
}
