package com.zenlalio.yljt.addgame;

import static com.zenlalio.yljt.addgame.AccountTestSupport.logIn;
import static com.zenlalio.yljt.addgame.LoginActivityTest.cachedUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenlalio.game.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityLogoutTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearSignIns() {
        ShareSDK.setTestUser(QQ.NAME, null, null);
    }

    /** Logout removes the QQ sign-in and the user; cancellation clears a phone account. */
    @Test
    public void logoutAndCancellationClearTheUser() throws Exception {
        logIn(context, QQ.NAME);
        ShareSDK.setTestUser(QQ.NAME, "qq-about", Collections.<String, Object>singletonMap("nickname", "q"));
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(null);
        qq.showUser(null);
        assertTrue(qq.isAuthValid());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View logout = about.findViewById(R.id.bt_me_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertFalse(qq.isAuthValid());
        assertEquals("", cachedUser().getAccessToken());
        assertFalse(PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_ISLONGIN"));
        assertEquals(View.GONE, logout.getVisibility());
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "SK_LOGOUT_SUCCESS".equals(i.getAction())));

        logIn(context, "");
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.tv_cancellation).performClick();
        assertEquals(context.getString(R.string.account_cancellation_hint),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", cachedUser().getAccessToken());
        assertEquals(View.GONE, about.findViewById(R.id.tv_cancellation).getVisibility());
        // Both resets refresh the user from the server.
        HomeTestSupport.answered();
    }
}
