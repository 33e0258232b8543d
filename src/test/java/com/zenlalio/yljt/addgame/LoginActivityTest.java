package com.zenlalio.yljt.addgame;

import static com.zenlalio.yljt.addgame.AccountTestSupport.advance;
import static com.zenlalio.yljt.addgame.AccountTestSupport.newPhone;
import static com.zenlalio.yljt.addgame.AccountTestSupport.registerOnServer;
import static com.zenlalio.yljt.addgame.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.zenlalio.game.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void clearSignIns() {
        ShareSDK.setTestUser(QQ.NAME, null, null);
    }

    static NativeUserInfoBean cachedUser() {
        return DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void tickAgreement(Activity activity) {
        ((CheckBox) activity.findViewById(R.id.check_box_protocol)).setChecked(true);
    }

    /** Asks the server for a code through the screen's button and returns the code it stored. */
    static String fetchCode(Activity activity, String phone) throws Exception {
        activity.findViewById(R.id.tv_get_code).performClick();
        final SharedPreferences codes = activity.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        waitUntil(() -> !codes.getString("MSG_CODE_" + phone, "").isEmpty());
        return codes.getString("MSG_CODE_" + phone, "");
    }

    /** Clicks login and waits until the screen has finished after a successful login. */
    static void loginAndWait(LoginActivity login) throws Exception {
        login.findViewById(R.id.bt_login).performClick();
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String token = shadowOf(login).getResultIntent().getStringExtra("token");
        assertFalse(token.isEmpty());
        assertEquals(token, cachedUser().getAccessToken());
        assertTrue(PrefsUtil.getBooleanDefaultFalse(login, "SPKEY_ISLONGIN"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "SK_LOGIN_SUCCESS".equals(i.getAction())));
    }

    /** SMS login: the server's code, the countdown, the agreement box, then a stored login. */
    @Test
    public void smsCodeLoginStoresUserAndReturnsToken() throws Exception {
        String phone = newPhone();
        registerOnServer(phone, "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("url", "http://back.example/page")).setup().get();
        type(login, R.id.et_login_account_number, phone);
        String code = fetchCode(login, phone);
        assertEquals("59s", ((TextView) login.findViewById(R.id.tv_get_code)).getText().toString());

        type(login, R.id.et_login_pwd, code);
        login.findViewById(R.id.bt_login).performClick();
        assertFalse(login.isFinishing());

        tickAgreement(login);
        loginAndWait(login);
        assertEquals("http://back.example/page", shadowOf(login).getResultIntent().getStringExtra("url"));
        assertEquals(phone, PrefsUtil.getString3(login, "SAVE_LOGIN_TEL"));
        assertTrue(CacheStore.getInstance().get(login, AppConfig.userInfo).contains(cachedUser().getAccessToken()));
    }

    /** A wrong code is refused; the right code issued over 30 minutes ago is refused as expired. */
    @Test
    public void wrongOrExpiredCodeIsRefused() throws Exception {
        String phone = newPhone();
        registerOnServer(phone, "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_account_number, phone);
        String code = fetchCode(login, phone);
        tickAgreement(login);

        type(login, R.id.et_login_pwd, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        SharedPreferences codes = login.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        codes.edit().putLong("MSG_TIME_" + phone, System.currentTimeMillis() - 31 * 60 * 1000L).commit();
        type(login, R.id.et_login_pwd, code);
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("您输入的验证码已过期，请重新获取验证码！", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    /** Password mode: the server refuses a wrong password, then the right one logs in. */
    @Test
    public void passwordLoginRefusesWrongPasswordThenLogsIn() throws Exception {
        String phone = newPhone();
        registerOnServer(phone, "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_change_login_way).performClick();
        advance(Duration.ofSeconds(1));
        assertEquals("账号密码登录", ((TextView) login.findViewById(R.id.tv_toolbar)).getText().toString());
        type(login, R.id.et_login_account_number, phone);
        tickAgreement(login);

        type(login, R.id.et_login_pwd, "abc124");
        login.findViewById(R.id.bt_login).performClick();
        waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, R.id.et_login_pwd, "abc123");
        loginAndWait(login);
        assertEquals("", cachedUser().getPlatformFrom());
    }

    /** Third-party login: an unavailable platform fails; a QQ user handed over logs in. */
    @Test
    public void qqLoginThroughShareSdk() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tickAgreement(login);
        login.findViewById(R.id.iv_wx_login).performClick();
        assertEquals("登录失败,请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        Map<String, Object> face = new HashMap<>();
        face.put("nickname", "小企鹅");
        face.put("figureurl_2", "http://q.example/head.png");
        face.put("gender", "男");
        ShareSDK.setTestUser(QQ.NAME, "qq-" + newPhone(), face);
        login.findViewById(R.id.iv_qq_login).performClick();
        loginAndWait(login);
        assertEquals(QQ.NAME, cachedUser().getPlatformFrom());
        assertEquals("小企鹅", cachedUser().getUserName());
        assertFalse(ShareSDK.getPlatform(QQ.NAME).isAuthValid());
        assertFalse(ShareSDK.getPlatform(Wechat.NAME).isAuthValid());
    }
}
