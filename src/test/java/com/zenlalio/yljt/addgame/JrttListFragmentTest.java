package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenlalio.game.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.server.AppServer;

/** The home news module: one news list per category tab, token then feed from the replacement app server. */
@RunWith(RobolectricTestRunner.class)
public class JrttListFragmentTest {

    @BeforeClass
    public static void pointAtServer() {
        System.setProperty("app.server", AppServer.hostPort());
    }

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.reset();
        // A device that has read its messages: no swinging red dot (an endless animation) on the home tab.
        UserInfoUtil.imeiCache = "meid-news-" + System.nanoTime();
        Map<String, String> device = new HashMap<>();
        device.put("meid", UserInfoUtil.imeiCache);
        device.put("access_token", "");
        RetrofitClient.getServiceApi().getCommonMessage(device).execute().body().close();
        PrefsUtil.putBoolean(HomeTestSupport.app(), "SPKEY_ISCLICK_NEWS_MODULE_SWITCH", true);
        PrefsUtil.putBoolean(HomeTestSupport.app(), "SPKEY_NEWS_MODULE_SWITCH", true);
    }

    @After
    public void tearDown() {
        UserInfoUtil.imeiCache = "";
    }

    private static JrttListFragment news(CommonAppFragment home) {
        Fragment f = home.getChildFragmentManager().findFragmentById(R.id.fl_news);
        return f instanceof JrttListFragment ? (JrttListFragment) f : null;
    }

    /** Runs the main looper, moving its clock a frame at a time (layout passes hold back posted work), until the condition holds. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            HomeTestSupport.advance(Duration.ofMillis(16));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    private static RecyclerView items(JrttListFragment f) {
        return f.getView().findViewById(R.id.recyclerView);
    }

    /** The first tab's list fetches a token and then the feed; a row opens the news page; another tab swaps the list. */
    @Test
    public void newsTabsShowTheFeedOfTheirCategory() throws Exception {
        MainActivity main = HomeTestSupport.main();
        final CommonAppFragment home = HomeTestSupport.home(main);
        waitUntil(() -> news(home) != null && news(home).getView() != null
                && items(news(home)).getAdapter().getItemCount() == 1);
        JrttListFragment first = news(home);
        assertEquals("__all__", first.getArguments().getString("CategoryId"));
        assertNotNull(PrefsUtil.getString(main, JrttListFragment.tokenPrefKey));

        RecyclerView list = items(first);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View row = list.getChildAt(0);
        assertEquals("分身小技巧", ((TextView) row.findViewById(R.id.tv_jrtt_news_title)).getText().toString());
        HomeTestSupport.clearStarted();
        row.performClick();
        assertEquals(AppConfig.apiUrl + "v1/article/read/id/8.html", HomeTestSupport.nextStarted().getStringExtra("url"));

        TabLayout tabs = home.getView().findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        waitUntil(() -> news(home) != first && news(home).getView() != null
                && items(news(home)).getAdapter().getItemCount() == 1);
        assertEquals("news_hot", news(home).getArguments().getString("CategoryId"));
    }
}
