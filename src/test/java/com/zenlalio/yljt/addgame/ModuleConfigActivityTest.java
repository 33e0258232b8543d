package com.zenlalio.yljt.addgame;

import static com.zenlalio.yljt.addgame.AccountTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.zenlalio.game.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ModuleConfigActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void pointAtServer() {
        System.setProperty("app.server", AppServer.hostPort());
    }

    /** A non-member may switch a module on but not off: the member page opens, with the token. */
    @Test
    public void nonMemberCannotSwitchOffAndGetsTheMemberPage() throws Exception {
        logIn(app, "");
        String token = ((NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class)).getAccessToken();
        ModuleConfigActivity config = Robolectric.buildActivity(ModuleConfigActivity.class).setup().get();

        config.findViewById(R.id.rl_news_switch).performClick();
        assertTrue(PrefsUtil.getBooleanDefaultFalse(app, "SPKEY_NEWS_MODULE_SWITCH"));
        boolean push = PrefsUtil.getBoolean(app, "privacy_setting_status");
        config.findViewById(R.id.personalized_push_switch).performClick();
        assertEquals(!push, PrefsUtil.getBoolean(app, "privacy_setting_status"));

        config.findViewById(R.id.rl_news_switch).performClick();
        assertTrue(PrefsUtil.getBooleanDefaultFalse(app, "SPKEY_NEWS_MODULE_SWITCH"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_basic_dialog_ok).performClick();
        Intent member = shadowOf(config).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), member.getComponent().getClassName());
        assertEquals(ApiUrls.memberUrl + token, member.getStringExtra("url"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "MODULE_SWITCH_CHANGE".equals(i.getAction())));
    }
}
