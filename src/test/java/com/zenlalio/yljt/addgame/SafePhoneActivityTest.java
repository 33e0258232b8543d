package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlalio.game.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.AppServer;

/** The safe phone of the private space: bound by an SMS code from the server, then verified to reset. */
@RunWith(RobolectricTestRunner.class)
public class SafePhoneActivityTest {

    @BeforeClass
    public static void pointAtServer() throws Exception {
        System.setProperty("app.server", AppServer.hostPort());
    }

    /** Asks the server for a code the way the screen does and returns the code it got. */
    private static String requestCode(SafePhoneActivity activity, final String phone) throws Exception {
        final SharedPreferences codes = activity.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        activity.findViewById(R.id.tv_get_sms_code).performClick();
        AccountTestSupport.waitUntil(() -> !codes.getString("MSG_CODE_" + phone, "").isEmpty());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        return codes.getString("MSG_CODE_" + phone, "");
    }

    @Test
    public void bindingChecksTheSmsCodeThenSavesPhoneAndPassword() throws Exception {
        String phone = AccountTestSupport.newPhone();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SafePhoneActivity.class)
                .putExtra("title", "安全手机").putExtra("pwd", "2580");
        SafePhoneActivity activity = Robolectric.buildActivity(SafePhoneActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_safephone_number)).setText(phone);
        String code = requestCode(activity, phone);

        ((EditText) activity.findViewById(R.id.et_sms_code)).setText("x" + code);
        activity.findViewById(R.id.bt_safephone_affirm).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_sms_code)).setText(code);
        activity.findViewById(R.id.bt_safephone_affirm).performClick();
        assertEquals(phone, PrefsUtil.getString3(activity, "SPKEY_SAFE_LOCK_PHONENUM"));
        assertEquals("2580", PrefsUtil.getString3(activity, "SPKEY_SAFE_LOCK_PWD"));
        assertEquals(PrivSpaceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void verifyingTheBoundPhoneLetsANewPasswordBeSet() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String phone = AccountTestSupport.newPhone();
        PrefsUtil.putString(context, "SPKEY_SAFE_LOCK_PHONENUM", phone);
        PrefsUtil.putString(context, "SPKEY_SAFE_LOCK_PWD", "2580");
        Intent intent = new Intent(context, SafePhoneActivity.class).putExtra("isSetting", true);
        SafePhoneActivity activity = Robolectric.buildActivity(SafePhoneActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_input_safephone).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.tv_safe_phone_num)).getText().toString().contains(phone));

        ((EditText) activity.findViewById(R.id.et_sms_code)).setText(requestCode(activity, phone));
        activity.findViewById(R.id.bt_safephone_affirm).performClick();
        assertEquals("", PrefsUtil.getString3(context, "SPKEY_SAFE_LOCK_PWD"));
        Intent revise = shadowOf(activity).getNextStartedActivity();
        assertEquals(SafePasswordActivity.class.getName(), revise.getComponent().getClassName());

        SafePasswordActivity reset = Robolectric.buildActivity(SafePasswordActivity.class, revise).setup().get();
        ((EditText) reset.findViewById(R.id.et_safe_pwd)).setText("1470");
        reset.findViewById(R.id.bt_safe_pwd_ok).performClick();
        assertEquals("1470", PrefsUtil.getString3(context, "SPKEY_SAFE_LOCK_PWD"));
        assertEquals(PrivSpaceActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
    }
}
