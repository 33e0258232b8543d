package com.zenlalio.yljt.addgame;

import static com.zenlalio.yljt.addgame.AccountTestSupport.logIn;
import static com.zenlalio.yljt.addgame.AccountTestSupport.loginOnServer;
import static com.zenlalio.yljt.addgame.AccountTestSupport.waitUntil;
import static com.zenlalio.yljt.addgame.LoginActivityTest.cachedUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.gson.Gson;
import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.torsarix.nui.yhsuper.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.friends.Wechat;

@RunWith(RobolectricTestRunner.class)
public class AccountRefreshTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The refresh replaces a stale cached user with the server's account info, keeping its platform. */
    @Test
    public void refreshUserInfoTakesServerAccount() throws Exception {
        String phone = logIn(context, Wechat.NAME);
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
        String phone = logIn(context, "");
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
}
