package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenlalio.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AuthoritySetActivityTest {

    /** Notifications off: "去开启" and the system page; back on: "已开启" and the broadcast. */
    @Test
    public void showsNotificationStateAndOpensSystemPage() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        ActivityController<AuthoritySetActivity> controller = Robolectric.buildActivity(AuthoritySetActivity.class).setup();
        AuthoritySetActivity activity = controller.get();
        assertEquals("去开启", ((TextView) activity.findViewById(R.id.tv_open_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_not_open_notice).getVisibility());

        activity.findViewById(R.id.rl_open_notice).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals("com.zenlalio.game", settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        shadowOf(nm).setNotificationsEnabled(true);
        controller.pause().resume();
        assertEquals("已开启", ((TextView) activity.findViewById(R.id.tv_open_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_not_open_notice).getVisibility());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "OPEN_SYSTEM_NOTICE_SK".equals(i.getAction())));
    }
}
