package com.zenlalio.yljt.ui.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.zenlalio.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementActivityTest {

    /** Each page loads its own URL with a bridge bound to its own WebView; the radio group switches them. */
    @Test
    public void radioGroupSwitchesBetweenTheTwoPages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAgreementActivity.class)
                .putExtra("urlLeft", "http://127.0.0.1/agreement").putExtra("urlRight", "http://127.0.0.1/privacy");
        UserAgreementActivity activity = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
        WebView left = activity.findViewById(R.id.webView_left);
        WebView right = activity.findViewById(R.id.webView_right);
        assertEquals("http://127.0.0.1/agreement", shadowOf(left).getLastLoadedUrl());
        assertEquals("http://127.0.0.1/privacy", shadowOf(right).getLastLoadedUrl());
        assertSame(left, ReflectionHelpers.getField(shadowOf(left).getJavascriptInterface("jsClazz"), "webView"));
        assertSame(right, ReflectionHelpers.getField(shadowOf(right).getJavascriptInterface("jsClazz"), "webView"));

        activity.findViewById(R.id.rb_user_agreement_right).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_right_agreement).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_left_agreement).getVisibility());
        activity.findViewById(R.id.rb_user_agreement_left).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_left_agreement).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_right_agreement).getVisibility());
    }
}
