package com.zenlalio.yljt.addgame;

import static com.zenlalio.yljt.addgame.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.zenlalio.game.R;
import com.zenlalio.yljt.download.addgame.CollectActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The bridge's methods called the way a page calls them on window.jsClazz. */
@RunWith(RobolectricTestRunner.class)
public class WebJsInterfaceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        if (WxPayManager.instance != null) {
            WxPayManager.instance.startPayment();
        }
    }

    private ArticleActivity article() {
        Intent intent = new Intent(app, ArticleActivity.class).putExtra("url", AppConfig.apiUrl + "v1/article/read/id/8.html");
        return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
    }

    private static Object bridge(android.app.Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView)).getJavascriptInterface("jsClazz");
    }

    private Intent sharedIntent() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void prefsActivitiesAndDeviceInfo() throws Exception {
        ArticleActivity a = article();
        WebJsInterface js = (WebJsInterface) bridge(a);
        js.saveBoolean("page_flag", true);
        assertTrue(js.getBoolean_false("page_flag"));
        assertFalse(js.getBoolean_false("never_saved"));

        js.webStartActivity(CollectActivity.class.getName());
        assertEquals(CollectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        JSONObject phone = new JSONObject(js.getPhoneInfo());
        assertEquals(1, phone.getInt("vercode"));
        assertFalse(phone.has("imei"));
        assertTrue(new JSONObject(js.getUserDevices()).has("version"));

        js.resumeLogin();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("SK_LOGIN_SUCCESS", sent.get(sent.size() - 1).getAction());
        // The user is refreshed from the server.
        HomeTestSupport.answered();
    }

    @Test
    public void pageControlsAndShare() {
        ArticleActivity a = article();
        WebJsInterface js = (WebJsInterface) bridge(a);
        js.hasWebViewToolbar(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.layout_bar).getVisibility());

        js.webViewShare("A page worth reading", "http://pages.example/x.html");
        String text = sharedIntent().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("A page worth reading") && text.endsWith("http://pages.example/x.html"));

        js.webViewGoBack();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    /** A shared invite with no reward on the server shows the "friend downloads" tip. */
    @Test
    public void inviteShareWithoutRewardShowsTip() throws Exception {
        ArticleActivity a = article();
        ((WebJsInterface) bridge(a)).shareToFriend(0, "http://pages.example/invite.png", "no-such-code");
        assertNotNull(sharedIntent());
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_basic_dialog_desc) != null);
        assertTrue(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_basic_dialog_desc))
                .getText().toString().startsWith("好友下载领取TA的奖励后"));
    }

    private static String payData() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_SECRET_KEY_".getBytes("UTF-8"), "AES"));
        String data = "{\"appid\":\"wx0123\",\"prepayid\":\"wx-prepay-9\"}";
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /** An article page's pay data, encoded by the same server, reaches WeChat pay too. */
    @Test
    public void articleBridgeDecryptsPayData() throws Exception {
        ((WebJsInterface) bridge(article())).wxParam(payData());
        assertNotNull(WxPayManager.instance);
        assertNotNull(WxPayManager.instance.callback2);
    }

    /** The tab's bridge takes the page's AES-encoded pay data and hands it to WeChat pay. */
    @Test
    public void fragmentBridgeDecryptsPayData() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArticleWebFragment fragment = new ArticleWebFragment();
        Bundle args = new Bundle();
        args.putString("url", AppConfig.apiUrl + "v1/vip/index.html");
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        JsBridge js = (JsBridge) bridge(host);

        js.wxParam(payData());
        assertNotNull(WxPayManager.instance);
        assertNotNull(WxPayManager.instance.callback2);

        js.setRefreshEnable(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.findViewById(R.id.swipeRefreshLayout).isEnabled());
    }
}
