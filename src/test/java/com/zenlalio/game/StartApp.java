package com.zenlalio.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenlalio.yljt.download.PrivacyDialogHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.server.AppServer;

/**
 * The start command (README): runs the app as its host does, against the replacement server, from
 * the launcher activity through consent and the guide to the main screen, and writes a PNG of each
 * screen under target/. Not part of the normal test run; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("app.server", AppServer.hostPort());
    }

    @Before
    public void framesFollowTheClock() {
        // Endless view animations (the home tab's message icon) would keep the looper busy.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        Dialog consent = PrivacyDialogHelper.getInstance().getDialog();
        shot("start-1-consent.png", splash.getWindow().getDecorView(), consent.getWindow().getDecorView());

        consent.findViewById(R.id.btn_agree_continue).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            // The host's permission screen: the user allows storage.
            while (shadowOf(splash).getNextStartedActivity() != null) {
            }
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        final Activity s = splash;
        waitUntil(() -> s.findViewById(R.id.skip_view).getVisibility() == View.VISIBLE
                || shadowOf(s).peekNextStartedActivity() != null, 50);
        waitFor(1000);
        shot("start-2-splash.png", splash.getWindow().getDecorView());

        waitUntil(() -> shadowOf(s).peekNextStartedActivity() != null, 200);
        final Activity guide = start(shadowOf(splash).getNextStartedActivity());
        final TextView button = guide.findViewById(R.id.rg_button);
        waitUntil(() -> "开启使用".contentEquals(button.getText()), 200);
        shot("start-3-guide.png", guide.getWindow().getDecorView());

        button.performClick();
        final Activity main = start(shadowOf(guide).getNextStartedActivity());
        waitUntil(() -> main.findViewById(R.id.rl_discover).getVisibility() == View.VISIBLE, 100);
        waitFor(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            shot("start-4-main-dialog.png", main.getWindow().getDecorView(), dialog.getWindow().getDecorView());
            dialog.dismiss();
        }
        shot("start-5-main.png", main.getWindow().getDecorView());

        main.findViewById(R.id.rb_me).performClick();
        waitFor(500);
        final RecyclerView menu = ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("3").getView().findViewById(R.id.recyclerView);
        waitUntil(() -> menu.getChildCount() > 0, 100);
        shot("start-6-me.png", main.getWindow().getDecorView());
    }

    private static Activity start(Intent intent) throws Exception {
        // The launcher entry may be an activity-alias; the host runs its target activity.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        waitFor(200);
        return activity;
    }

    private static void waitFor(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static void waitUntil(Callable<Boolean> done, int steps) throws Exception {
        for (int i = 0; i < steps && !done.call(); i++) {
            waitFor(100);
        }
    }

    /** Draws an activity's window, then any dialog windows centred over it, into target/NAME. */
    private static void shot(String name, View... views) throws Exception {
        View base = views[0];
        Bitmap bm = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        base.draw(canvas);
        for (int i = 1; i < views.length; i++) {
            View v = views[i];
            if (v.getWidth() == 0) {
                v.measure(View.MeasureSpec.makeMeasureSpec(base.getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(base.getHeight(), View.MeasureSpec.AT_MOST));
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            }
            if (v.getWidth() != base.getWidth() || v.getHeight() != base.getHeight()) {
                canvas.drawColor(0x66000000);
            }
            canvas.save();
            canvas.translate((base.getWidth() - v.getWidth()) / 2f, (base.getHeight() - v.getHeight()) / 2f);
            v.draw(canvas);
            canvas.restore();
        }
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/" + name);
    }
}
