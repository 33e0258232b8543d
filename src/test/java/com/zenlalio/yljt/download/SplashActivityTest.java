package com.zenlalio.yljt.download;

import static com.zenlalio.yljt.addgame.HomeTestSupport.answered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zenlalio.game.R;
import com.zenlalio.yljt.addgame.GuideActivity;
import com.zenlalio.yljt.addgame.MainActivity;
import com.zenlalio.yljt.addgame.PrefsUtil;
import com.zenlalio.yljt.addgame.SignPwdActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Context context;
    private ShadowApplication app;

    @BeforeClass
    public static void pointAtServer() throws Exception {
        System.setProperty("app.server", AppServer.hostPort());
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper (timers included) until done, or about 30 s of app time. */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * First launch: the consent dialog, agreeing, the storage request, registration with the
     * server, the server's splash ad with its countdown and the remove-ads entry for a
     * non-member, then the guide.
     */
    @Test
    public void firstLaunchAgreesRegistersShowsAdAndOpensGuide() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = PrivacyDialogHelper.getInstance().getDialog();
        assertTrue(consent.isShowing());
        TextView text = consent.findViewById(R.id.permission_privacy_tv);
        Spanned terms = (Spanned) text.getText();
        int agreement = terms.toString().indexOf("《用户协议》");
        terms.getSpans(agreement, agreement + 1, ClickableSpan.class)[0].onClick(text);
        assertTrue(shadowOf(splash).getNextStartedActivity().getStringExtra("url").endsWith("/agreement"));

        consent.findViewById(R.id.btn_agree_continue).performClick();

        assertTrue(PrivacyDialogHelper.isUserAgreed(context));
        assertEquals("com.galtenor.kxqp.action.upload", app.getNextStartedService().getAction());
        assertEquals("com.galtenor.kxqp.action.smtsrv", app.getNextStartedService().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // The host's permission screen is the only page started so far.
        while (shadowOf(splash).getNextStartedActivity() != null) {
        }
        splash.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null
                && !PrefsUtil.getString(context, "SPKEY_NEWUSER_CREATETIME").isEmpty());
        Intent next = shadowOf(splash).getNextStartedActivity();

        assertFalse(PrefsUtil.getString(context, "SPKEY_NEWUSER_CREATETIME").isEmpty());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_other_ad).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.dislodge_ad).getVisibility());
        assertEquals("跳过 0S", ((TextView) splash.findViewById(R.id.skip_view)).getText().toString());
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.galtenor.kxqp.action.init", app.getNextStartedService().getAction());
        assertTrue(splash.isFinishing());
    }

    /** Refusing twice closes the app without storing consent or starting anything. */
    @Test
    public void refusingTwiceClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog first = PrivacyDialogHelper.getInstance().getDialog();
        first.findViewById(R.id.btn_disagree).performClick();

        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        assertTrue(((TextView) second.findViewById(R.id.permission_privacy_tv)).getText().toString()
                .startsWith("不同意将无法使用本应用"));
        assertFalse(splash.isFinishing());

        second.findViewById(R.id.btn_disagree).performClick();

        assertTrue(splash.isFinishing());
        assertFalse(PrivacyDialogHelper.isUserAgreed(context));
        assertNull(app.getNextStartedService());
    }

    /** Recreated before agreeing (e.g. rotated): the new splash shows its own consent dialog. */
    @Test
    public void recreatedSplashShowsConsentAgain() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog first = PrivacyDialogHelper.getInstance().getDialog();
        controller.recreate();
        SplashActivity splash = controller.get();

        Dialog consent = PrivacyDialogHelper.getInstance().getDialog();
        assertNotSame(first, consent);
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.btn_agree_continue).performClick();

        assertTrue(PrivacyDialogHelper.isUserAgreed(context));
        assertEquals(1, shadowOf(splash).getLastRequestedPermission().requestCode);
    }

    private Intent nextPageAfterSkip() throws Exception {
        PrefsUtil.putBoolean(context, "SPKEY_SHOW_PRIVACY_DIALOG", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.skipAd();
        assertTrue(splash.isFinishing());
        answered();
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Next page: the lock screen (going on to the main page) when a gesture pattern is set. */
    @Test
    public void nextPageIsGestureLockWhenPatternSet() throws Exception {
        PrefsUtil.putBoolean(context, "SPKEY_NAV", true);
        PrefsUtil.putBoolean(context, "SPKEY_HAVE_PWD", true);
        Intent next = nextPageAfterSkip();
        assertEquals(SignPwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(SignPwdActivity.EXTRA_START_TARGET, -1));
    }

    /** Next page: the main screen once the guide has been seen and no pattern is set. */
    @Test
    public void nextPageIsMainScreenAfterGuide() throws Exception {
        PrefsUtil.putBoolean(context, "SPKEY_NAV", true);
        Intent next = nextPageAfterSkip();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Back from a shortcut result goes straight to the main screen, without the splash ad. */
    @Test
    public void backFromShortcutGoesStraightToMainScreen() throws Exception {
        PrefsUtil.putBoolean(context, "SPKEY_SHOW_PRIVACY_DIALOG", true);
        PrefsUtil.putBoolean(context, "SPKEY_ISBACK_TABLEMAIN", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        answered();
    }
}
