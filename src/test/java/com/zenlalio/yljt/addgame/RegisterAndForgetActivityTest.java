package com.zenlalio.yljt.addgame;

import static com.zenlalio.yljt.addgame.AccountTestSupport.advance;
import static com.zenlalio.yljt.addgame.AccountTestSupport.newPhone;
import static com.zenlalio.yljt.addgame.AccountTestSupport.registerOnServer;
import static com.zenlalio.yljt.addgame.AccountTestSupport.waitUntil;
import static com.zenlalio.yljt.addgame.LoginActivityTest.fetchCode;
import static com.zenlalio.yljt.addgame.LoginActivityTest.loginAndWait;
import static com.zenlalio.yljt.addgame.LoginActivityTest.tickAgreement;
import static com.zenlalio.yljt.addgame.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenlalio.game.R;
import com.zenlalio.yljt.ui.addgame.UserAgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndForgetActivityTest {

    /** Fills phone, server code and password, submits, and hands the result back to login. */
    private static void submitAndReturn(LoginActivity login, Intent opened, String phone, String pwd,
                                        boolean tick) throws Exception {
        RegisterAndForgetActivity page = Robolectric.buildActivity(RegisterAndForgetActivity.class, opened).setup().get();
        type(page, R.id.et_register_account_number, phone);
        type(page, R.id.et_register_smscode, fetchCode(page, phone));
        type(page, R.id.et_register_pwd, pwd);
        if (tick) {
            tickAgreement(page);
        }
        page.findViewById(R.id.bt_now_register).performClick();
        waitUntil(page::isFinishing);
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(phone, result.getStringExtra("account"));
        assertEquals(pwd, result.getStringExtra("pwd"));
        shadowOf(login).receiveResult(opened, Activity.RESULT_OK, result);
        advance(Duration.ofSeconds(1));
    }

    /** Register from the login screen; back there the new password logs in. */
    @Test
    public void registerThenLoginWithNewPassword() throws Exception {
        String phone = newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register_now).performClick();
        Intent opened = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("REGISTER", opened.getStringExtra("type"));

        submitAndReturn(login, opened, phone, "Reg2024ok", true);
        assertEquals(phone, ((EditText) login.findViewById(R.id.et_login_account_number)).getText().toString());
        assertEquals("Reg2024ok", ((EditText) login.findViewById(R.id.et_login_pwd)).getText().toString());
        tickAgreement(login);
        loginAndWait(login);
    }

    /** Forgot password: the agreement row is hidden and not asked for; the new password logs in. */
    @Test
    public void forgotPasswordWithoutAgreementThenLogin() throws Exception {
        String phone = newPhone();
        registerOnServer(phone, "old1234");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgot_password).performClick();
        Intent opened = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("FORGET", opened.getStringExtra("type"));

        submitAndReturn(login, opened, phone, "new5678", false);
        tickAgreement(login);
        loginAndWait(login);
    }

    /** The agreement link; a registered phone gets no register code; an unticked box or a bad password stops submit. */
    @Test
    public void duplicateRegistrationAndLocalRulesAreRefused() throws Exception {
        String phone = newPhone();
        registerOnServer(phone, "abc123");
        RegisterAndForgetActivity page = Robolectric.buildActivity(RegisterAndForgetActivity.class,
                new Intent().putExtra("type", "REGISTER")).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_user_agreement).getVisibility());
        assertEquals("立即注册", ((Button) page.findViewById(R.id.bt_now_register)).getText().toString());
        page.findViewById(R.id.tv_user_agreement).performClick();
        Intent agreement = shadowOf(page).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(ApiUrls.agreementUrl, agreement.getStringExtra("urlLeft"));
        type(page, R.id.et_register_account_number, phone);
        page.findViewById(R.id.tv_get_code).performClick();
        waitUntil(() -> "当前手机号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", page.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE)
                .getString("MSG_CODE_" + phone, ""));

        String other = newPhone();
        type(page, R.id.et_register_account_number, other);
        type(page, R.id.et_register_smscode, fetchCode(page, other));
        type(page, R.id.et_register_pwd, "abc_123");
        page.findViewById(R.id.bt_now_register).performClick();
        assertFalse(page.isFinishing());
        tickAgreement(page);
        page.findViewById(R.id.bt_now_register).performClick();
        assertEquals("密码只能有数字和字母组成", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }
}
