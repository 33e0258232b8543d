package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlalio.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** App disguise: members switch the launcher entry to the calculator and back; others are offered membership. */
@RunWith(RobolectricTestRunner.class)
public class AppChangeActivityTest {

    private static final String COUNTER = "com.galtenor.kxqp.yhsuper.ui.activity.CounterActivity";
    private static final String SPLASH = "com.galtenor.kxqp.yhsuper.ui.activity.SplashActivity";

    private static int state(Context context, String alias) {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, alias));
    }

    private static void userWithGrade(String grade) {
        CacheManager.getInstance().put(AppConfig.userInfo, "{\"accessToken\":\"tok3\",\"grade\":\"" + grade + "\"}");
    }

    @Test
    public void memberSetsACalculatorPasswordAndSwitchesTheLauncherEntryBackAndForth() {
        userWithGrade("1");
        AppChangeActivity activity = Robolectric.buildActivity(AppChangeActivity.class).setup().get();
        Button change = activity.findViewById(R.id.bt_appchange);
        assertEquals("变身为计算器", change.getText().toString());
        change.performClick();
        ShadowActivity.IntentForResult set = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PasswordSetActivity.class.getName(), set.intent.getComponent().getClassName());

        PasswordSetActivity pwd = Robolectric.buildActivity(PasswordSetActivity.class, set.intent).setup().get();
        ((EditText) pwd.findViewById(R.id.et_counter_pwd)).setText("1+1=");
        pwd.findViewById(R.id.bt_counter_pwd_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
        assertEquals("1+1=", PrefsUtil.getString3(activity, "SPKEY_COUNTER_PWD"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(activity, COUNTER));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(activity, SPLASH));

        shadowOf(activity).receiveResult(set.intent, Activity.RESULT_OK, null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("变身计算器成功", ((TextView) done.findViewById(R.id.tv_basic_dialog_title)).getText().toString());
        done.findViewById(R.id.tv_basic_dialog_ok).performClick();
        assertEquals("关闭变身", change.getText().toString());

        change.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(activity, COUNTER));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(activity, SPLASH));
        assertEquals("", PrefsUtil.getString3(activity, "SPKEY_COUNTER_PWD"));
        assertEquals("变身为计算器", change.getText().toString());
    }

    @Test
    public void nonMemberIsOfferedTheMemberPageInstead() {
        userWithGrade("0");
        AppChangeActivity activity = Robolectric.buildActivity(AppChangeActivity.class).setup().get();
        activity.findViewById(R.id.bt_appchange).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivityForResult() == null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_basic_dialog_ok).performClick();
        Intent member = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), member.getComponent().getClassName());
        assertEquals(ApiUrls.memberUrl + "tok3", member.getStringExtra("url"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                state(RuntimeEnvironment.getApplication(), COUNTER));
    }
}
