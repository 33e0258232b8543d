package com.zenlalio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.zenlalio.yljt.addgame.QqShareHelper;
import com.zenlalio.yljt.download.SearchTextWatcher;
import com.zenlalio.yljt.fvn34oe26ktlc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareEntryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent receive(Intent broadcast) {
        app.sendBroadcast(broadcast.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Installs an app on the device with one activity that answers the filter. */
    private void install(String pkg, String activity, IntentFilter filter) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName component = new ComponentName(pkg, pkg + "." + activity);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** The <package>.share broadcast opens the share entry with its gpath; an error one only tells. */
    @Test
    public void receiverOpensShareEntry() {
        Intent started = receive(new Intent(app.getPackageName() + ".share").putExtra("gpath", "qq"));
        assertEquals(fvn34oe26ktlc.class.getName(), started.getComponent().getClassName());
        assertEquals("qq", started.getStringExtra("gpath"));

        assertEquals(null, receive(new Intent(app.getPackageName() + ".share").putExtra("error", true)));
        assertEquals(app.getString(R.string.upload_error), ShadowToast.getTextOfLatestToast());
    }

    /** "qq": without QQ the screen just closes; with QQ the link goes to QqShareHelper. */
    @Test
    public void qqRoutesThroughQqShareHelper() throws Exception {
        Intent qq = new Intent(app, fvn34oe26ktlc.class).putExtra("gpath", "qq");
        QqShareHelper.shareUrl = "unset";
        assertTrue(Robolectric.buildActivity(fvn34oe26ktlc.class, qq).setup().get().isFinishing());
        assertEquals("unset", QqShareHelper.shareUrl);

        install("com.tencent.mobileqq", "SplashActivity",
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        fvn34oe26ktlc entry = Robolectric.buildActivity(fvn34oe26ktlc.class, qq).setup().get();
        assertEquals(app.getString(R.string.wx_url), QqShareHelper.shareUrl);
        entry.onActivityResult(1, 0, null);
        assertTrue(entry.isFinishing());
    }

    /** "facebook" sends the search text to the Facebook app and closes on its answer; "googleplus" without Google+ closes. */
    @Test
    public void facebookAndGooglePlusShareTheSearchText() throws Exception {
        SearchTextWatcher.lastText = "game";
        Intent plus = new Intent(app, fvn34oe26ktlc.class).putExtra("gpath", "googleplus");
        assertTrue(Robolectric.buildActivity(fvn34oe26ktlc.class, plus).setup().get().isFinishing());

        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        install("com.facebook.katana", "ShareActivity", send);
        Intent facebook = new Intent(app, fvn34oe26ktlc.class).putExtra("gpath", "facebook");
        fvn34oe26ktlc entry = Robolectric.buildActivity(fvn34oe26ktlc.class, facebook).setup().get();
        ShadowActivity.IntentForResult sent = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals("com.facebook.katana", sent.intent.getPackage());
        assertEquals("game", sent.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(entry.isFinishing());
        shadowOf(entry).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertTrue(entry.isFinishing());
    }

    /** Any other gpath offers WeChat friend / Moments with the download text; a pick closes it. */
    @Test
    public void otherPathOffersWeChatRows() {
        Intent intent = new Intent(app, fvn34oe26ktlc.class).putExtra("gpath", "http://share.example/g/1");
        fvn34oe26ktlc entry = Robolectric.buildActivity(fvn34oe26ktlc.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView friend = dialog.findViewById(R.id.about_item_1);
        assertEquals("微信好友", friend.getText().toString());
        friend.performClick();
        assertTrue(entry.isFinishing());
    }
}
