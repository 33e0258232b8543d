package com.zenlalio.yljt.addgame;

import static com.zenlalio.yljt.addgame.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torsarix.nui.ui.SystemPermissionActivity;
import com.zenlalio.game.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @BeforeClass
    public static void pointAtServer() {
        System.setProperty("app.server", AppServer.hostPort());
    }

    @After
    public void noMoreVersion() {
        AppServer.offerAppVersion(null);
    }

    static void offerAppVersion(String versionCode, String toggle) {
        Map<String, String> v = new LinkedHashMap<>();
        v.put("version_code", versionCode);
        v.put("toggle", toggle);
        v.put("app_url", AppServer.start() + "download/app.apk");
        v.put("app_desc", "修复已知问题#提升稳定性");
        AppServer.offerAppVersion(v);
    }

    /** The check says "latest" for the installed version and offers the download for a newer one. */
    @Test
    public void updateCheckOffersOnlyANewerVersion() throws Exception {
        PrefsUtil.putBoolean(RuntimeEnvironment.getApplication(), "SPKEY_ISNEW_VERSION", true);
        final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.VISIBLE, about.findViewById(R.id.ll_about_update_remind).getVisibility());

        about.findViewById(R.id.rl_about_update).performClick();
        waitUntil(() -> "当前已经是最新版本!".equals(ShadowToast.getTextOfLatestToast()));

        offerAppVersion("2", "1");
        about.findViewById(R.id.rl_about_update).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_find_newVersion_desc1) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题\n提升稳定性",
                ((TextView) dialog.findViewById(R.id.tv_find_newVersion_desc1)).getText().toString());
        dialog.findViewById(R.id.tv_findNewsVirsion_nextUpdata).performClick();
        assertEquals(false, dialog.isShowing());
    }

    /** A non-numeric version_code from the server is reported as a request error instead of crashing. */
    @Test
    public void updateCheckReportsANonNumericVersionAsAnError() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        offerAppVersion("v2", "1");
        about.findViewById(R.id.rl_about_update).performClick();
        waitUntil(() -> "网络请求错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** The rows open the about page, notice settings and system permissions; rating opens feedback or the store. */
    @Test
    public void rowsAndRatingOpenTheirPages() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.tv_about_about_our).performClick();
        assertEquals(AboutOurActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.tv_notice_setting).performClick();
        assertEquals(NoticeSettingActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.system_permission_manager).performClick();
        assertEquals(SystemPermissionActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        about.findViewById(R.id.tv_grade).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_feedback).performClick();
        assertEquals(FeedbackListActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.tv_grade).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_goto_appstore).performClick();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.zenlalio.game", market.getDataString());
    }
}
