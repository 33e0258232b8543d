package com.telmeno.domultiple.components.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.telmeno.domultiple.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** The page named by extra_url loads under the title from extra_title. */
    @Test
    public void loadsUrlUnderTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("extra_url", "http://localhost/help.html")
                .putExtra("extra_title", "帮助");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("帮助", activity.getTitle().toString());
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals("http://localhost/help.html", shadowOf(webView).getLastLoadedUrl());
    }
}
