package com.telmeno.domultiple.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.telmeno.domultiple.R;

import io.BillingManager;
import io.RewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardDialogsTest {
    private Activity activity;
    private final List<Integer> codes = new ArrayList<>();
    private final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            codes.add(which);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private SharedPreferences adFreePrefs() {
        return activity.getSharedPreferences("ad_free_prefs", Context.MODE_PRIVATE);
    }

    /** Watching the rewarded video grants ad-free time for the remote config's hours. */
    @Test
    public void watchingVideoGrantsAdFreeHours() {
        activity.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putLong("no_ad_reward_hour", 48).commit();
        Dialog dialog = new AdFreeRewardDialog(activity, listener).show2();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dialog.findViewById(R.id.video_loading_progress).getVisibility());

        long before = System.currentTimeMillis();
        dialog.findViewById(R.id.watch_video_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(1, (int) codes.get(0));
        long until = adFreePrefs().getLong("ad_free_until", 0);
        assertTrue(until >= before + 48 * 3600 * 1000L && until <= System.currentTimeMillis() + 48 * 3600 * 1000L);
        assertEquals(1, adFreePrefs().getInt("ad_free_reward_count", 0));
    }

    /** Choosing purchase goes to billing, which answers unpaid: no product, no ad-free time. */
    @Test
    public void purchaseAnswersUnpaid() {
        Dialog dialog = new AdFreeRewardDialog(activity, listener).show2();
        dialog.findViewById(R.id.purchase_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(2, (int) codes.get(0));
        assertFalse(BillingManager.getInstance().getBillingHelper().isPurchased("ad_free"));
        assertFalse(adFreePrefs().contains("ad_free_until"));
    }

    /** The clone dialog reports 1 when the video starts and 3 when its reward comes. */
    @Test
    public void videoRewardDialogReportsReward() {
        Dialog dialog = new VideoRewardDialog(activity, listener, new RewardedAd("slot", null)).show();
        dialog.findViewById(R.id.watch_video_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(2, codes.size());
        assertEquals(1, (int) codes.get(0));
        assertEquals(3, (int) codes.get(1));
    }
}
