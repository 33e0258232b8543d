package com.zenlalio.yljt.addgame;

import static com.zenlalio.yljt.addgame.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zenlalio.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ArticleWebFragmentTest {

    private final String page = AppConfig.apiUrl + "article?page=1";

    /** The discover tab as FragmentFactory builds it: ad site "22", page in args, fragment bridge, reload on login. */
    @Test
    public void tabLoadsPageShowsAdAndReloadsOnLogin() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final ArticleWebFragment fragment = new ArticleWebFragment("22");
        Bundle args = new Bundle();
        args.putString("url", page);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        WebView webView = host.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);
        assertEquals(page, web.getLastLoadedUrl());
        assertNull(web.getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(web.getJavascriptInterface("jsClazz") instanceof JsBridge);
        assertEquals(View.GONE, host.findViewById(R.id.iv_title_bar_back).getVisibility());

        final View ad = host.findViewById(R.id.iv_title_bar_ad);
        waitUntil(() -> ad.getVisibility() == View.VISIBLE && ((ImageView) ad).getDrawable() != null);
        ad.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), opened.getComponent().getClassName());
        // The click is reported to the server.
        HomeTestSupport.answered();

        host.sendBroadcast(new Intent("SK_LOGIN_SUCCESS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, web.getLastAdditionalHttpHeaders().get("Referer"));
    }

    /** Links open in the article screen; a comment link with a one-digit id opens the comments. */
    @Test
    public void linksOpenArticleOrComments() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArticleWebFragment fragment = new ArticleWebFragment();
        Bundle args = new Bundle();
        args.putString("url", page);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        WebView webView = host.findViewById(R.id.webView);

        String link = AppConfig.apiUrl + "v1/article/read/id/3.html";
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        assertEquals(link, shadowOf(host).getNextStartedActivity().getStringExtra("url"));

        PrefsUtil.putBoolean(host, "SPKEY_ISLONGIN", true);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://comment/?id=7");
        Intent comment = shadowOf(host).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("7", comment.getStringExtra("id"));
    }
}
