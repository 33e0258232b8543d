package com.zenlalio.yljt.addgame;

import static com.zenlalio.yljt.addgame.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenlalio.game.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.AppServer;

/** The article list tab (FragmentFactory position 1), fed by the replacement app server. */
@RunWith(RobolectricTestRunner.class)
public class ArticleFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void pointAtServer() {
        System.setProperty("app.server", AppServer.hostPort());
    }

    private RecyclerView open() throws Exception {
        FragmentFactory.getInstance().clear();
        BaseFragment fragment = FragmentFactory.getInstance().getFragment(1);
        assertTrue(fragment instanceof ArticleFragment);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() > 0 && list.getVisibility() == View.VISIBLE
                && ((View) list.getParent()).getVisibility() == View.VISIBLE);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Page 1 comes from the server, is kept in the cache under its request path, and a row opens its article. */
    @Test
    public void firstPageFromServerIsShownCachedAndOpensArticles() throws Exception {
        RecyclerView list = open();

        assertEquals(4, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("如何添加分身", ((TextView) row.findViewById(R.id.tv_article_title)).getText().toString());
        String key = "article?page=1&list_rows=15&version=" + ApkInfo.getApkVersionName(app);
        assertTrue(CacheStore.getInstance().get(app, key).contains("私密空间说明"));

        row.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(AppConfig.apiUrl + "v1/article/read/id/8.html", started.getStringExtra("url"));
    }
}
