package com.zenlalio.yljt.addgame;

import static com.zenlalio.yljt.addgame.AccountTestSupport.loginOnServer;
import static com.zenlalio.yljt.addgame.AccountTestSupport.newPhone;
import static com.zenlalio.yljt.addgame.AccountTestSupport.registerOnServer;
import static com.zenlalio.yljt.addgame.AccountTestSupport.waitUntil;
import static com.zenlalio.yljt.addgame.LoginActivityTest.cachedUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.torsarix.nui.yhsuper.bean.UserBean;
import com.zenlalio.game.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

@RunWith(RobolectricTestRunner.class)
public class AccountRefreshLogoutTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearSignIns() {
        ShareSDK.setTestUser(QQ.NAME, null, null);
    }

    /** Logs a new account in on the server and stores it as the app's user, from the given platform. */
    private String logIn(String platformFrom) throws Exception {
        String phone = newPhone();
        registerOnServer(phone, "abc123");
        UserBean.DataBean data = loginOnServer(phone, "abc123");
        data.setPlatformFrom(platformFrom);
        new NativeUserInfoBean(data);
        PrefsUtil.putBoolean(context, "SPKEY_ISLONGIN", true);
        return phone;
    }

    /** The refresh replaces a stale cached user with the server's account info, keeping its platform. */
    @Test
    public void refreshUserInfoTakesServerAccount() throws Exception {
        String phone = logIn(Wechat.NAME);
        String token = cachedUser().getAccessToken();
        UserBean.DataBean stale = new Gson().fromJson("{\"access_token\":\"" + token
                + "\",\"user_name\":\"旧名字\",\"grade\":\"3\"}", UserBean.DataBean.class);
        stale.setPlatformFrom(Wechat.NAME);
        new NativeUserInfoBean(stale);

        new CommUtils().refreshUserInfo(context);
        waitUntil(() -> phone.equals(cachedUser().getUserName()));
        assertEquals(token, cachedUser().getAccessToken());
        assertEquals("0", cachedUser().getGrade());
        assertEquals(Wechat.NAME, cachedUser().getPlatformFrom());
    }

    /** A token the server no longer knows (1006) logs the user out. */
    @Test
    public void expiredLoginIsLoggedOutOnRefresh() throws Exception {
        String phone = logIn("");
        loginOnServer(phone, "abc123");
        CommonAppFragment home = new CommonAppFragment();
        home.context = context;
        new CommAppPresenter(home).refreshLoginState();
        waitUntil(() -> !PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_ISLONGIN"));
        assertEquals("", cachedUser().getAccessToken());
        assertEquals("登陆失效,请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "ACTION_LOGIN_LOSE".equals(i.getAction())));

    }

    /** Logout removes the QQ sign-in and the user; cancellation clears a phone account. */
    @Test
    public void logoutAndCancellationClearTheUser() throws Exception {
        logIn(QQ.NAME);
        ShareSDK.setTestUser(QQ.NAME, "qq-about", Collections.<String, Object>singletonMap("nickname", "q"));
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(null);
        qq.showUser(null);
        assertTrue(qq.isAuthValid());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View logout = about.findViewById(R.id.bt_me_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertFalse(qq.isAuthValid());
        assertEquals("", cachedUser().getAccessToken());
        assertFalse(PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_ISLONGIN"));
        assertEquals(View.GONE, logout.getVisibility());
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "SK_LOGOUT_SUCCESS".equals(i.getAction())));

        logIn("");
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.tv_cancellation).performClick();
        assertEquals(context.getString(R.string.account_cancellation_hint),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", cachedUser().getAccessToken());
        assertEquals(View.GONE, about.findViewById(R.id.tv_cancellation).getVisibility());
    }
}
