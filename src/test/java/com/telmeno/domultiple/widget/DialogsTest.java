package com.telmeno.domultiple.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.telmeno.domultiple.R;

import io.AdSuppressor;
import io.NativeAdLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** No negative label leaves one button; the positive one reports 2 and closes the dialog. */
    @Test
    public void commonDialogReportsPositive() {
        final int[] which = {0};
        Dialog dialog = CommonDialog.create(activity, "标题", "内容", null, "确定", -1, R.layout.common_dialog,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        which[0] = w;
                    }
                });
        assertEquals(View.GONE, dialog.findViewById(R.id.button_negative).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tag_img).getVisibility());
        dialog.findViewById(R.id.button_positive).performClick();
        assertEquals(2, which[0]);
        assertFalse(dialog.isShowing());
    }

    /** Five stars opens the store listing; fewer opens feedback with the rating. */
    @Test
    public void rateDialogSendsFiveStarsToStoreAndLessToFeedback() {
        Dialog dialog = new RateDialog(activity, "settings").show();
        dialog.findViewById(R.id.star5).performClick();
        dialog.findViewById(R.id.button_submit).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(activity.getSharedPreferences("ad_free_prefs", Context.MODE_PRIVATE).getBoolean("rated_in_store", false));

        dialog = new RateDialog(activity, "settings").show();
        dialog.findViewById(R.id.star3).performClick();
        dialog.findViewById(R.id.button_submit).performClick();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zenlalio.yljt.addgame.FeedbackListActivity", feedback.getComponent().getClassName());
        assertEquals(3, feedback.getIntExtra("rating", 0));
        assertFalse(dialog.isShowing());
    }

    /** Closing the native ad dialog suppresses its placement for ten days. */
    @Test
    public void nativeAdDialogSuppressesPlacementOnClose() {
        Dialog dialog = NativeAdDialogs.createNativeAdDialog(activity, new NativeAdLoader("home_native", new AdSuppressor()));
        long before = System.currentTimeMillis();
        dialog.findViewById(R.id.cancel_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        long until = activity.getSharedPreferences("ad_suppress", Context.MODE_PRIVATE).getLong("home_native", 0);
        assertTrue(until >= before + 240 * 3600 * 1000L);
    }
}
