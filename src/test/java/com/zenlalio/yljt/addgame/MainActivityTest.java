package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenlalio.game.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void pointAtServer() throws Exception {
        System.setProperty("app.server", AppServer.hostPort());
    }

    @Before
    public void freshTabs() {
        // The factory caches the tab fragments for the process; each test has its own activity.
        FragmentFactory.getInstance().clear();
        // The home tab's swinging message icon animates without end; frames run only as the
        // tests advance the clock.
        ShadowChoreographer.setPaused(true);
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Home tab first; the server's tab config names and shows the other tabs; back twice leaves. */
    @Test
    public void showsServerTabsAndLeavesOnSecondBack() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("0") instanceof CommonAppFragment);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_input_invite_code));
        HomeTestSupport.versionChecked();

        waitUntil(() -> main.findViewById(R.id.rl_discover).getVisibility() == View.VISIBLE);
        assertEquals("发现", ((RadioButton) main.findViewById(R.id.rb_discover)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_activity).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_have_disc_message).getVisibility());
        assertEquals(1, PrefsUtil.getInt(main, "SPKEY_NEWS_TYPE"));

        main.selectTab(1);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_discover)).isChecked());
        assertFalse(((RadioButton) main.findViewById(R.id.rb_multi)).isChecked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("1") instanceof ArticleWebFragment);
        // The news tab's title bar shows the ad of site 22 with its picture.
        final ImageView ad = main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.iv_title_bar_ad);
        waitUntil(() -> ad.getVisibility() == View.VISIBLE && ad.getDrawable() != null);

        main.onBackPressed();
        assertEquals("再按一次退出双开助手", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** The "me" tab lists the server's menu; a row opens the screen it names. */
    @Test
    public void meTabListsServerMenuAndRowsOpenTheirScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeTestSupport.versionChecked();
        main.findViewById(R.id.rb_me).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("3");
        assertTrue(me instanceof MeFragment);
        final RecyclerView list = me.getView().findViewById(R.id.recyclerView);

        waitUntil(() -> list.getChildCount() == 6);
        list.getChildAt(5).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        View feedbackRow = list.getChildAt(2);
        assertEquals("意见反馈", ((TextView) feedbackRow.findViewById(R.id.tv_me_item_name)).getText().toString());
        feedbackRow.performClick();
        assertEquals("com.zenlalio.yljt.addgame.FeedbackListActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        list.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/v1/question/index"));
    }
}
