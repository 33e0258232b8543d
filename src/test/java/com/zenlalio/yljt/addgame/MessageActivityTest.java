package com.zenlalio.yljt.addgame;

import static com.zenlalio.yljt.addgame.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.game.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.AppServer;

/** The message centre: fetched from the replacement app server, stored in system_message, three row kinds. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String meid;

    @BeforeClass
    public static void pointAtServer() {
        System.setProperty("app.server", AppServer.hostPort());
    }

    @Before
    public void device() {
        // A device of its own, so that the server's unread messages are this test's.
        meid = "meid-msg-" + System.nanoTime();
        UserInfoUtil.imeiCache = meid;
    }

    @After
    public void tearDown() {
        UserInfoUtil.imeiCache = "";
    }

    private static MessageActivity open() {
        return Robolectric.buildActivity(MessageActivity.class).setup().get();
    }

    private static ListView list(MessageActivity a) {
        return a.findViewById(R.id.lv_message);
    }

    /** Text and news rows from the first fetch, a staff reply on the next; the reply row opens that category's chat. */
    @Test
    public void listsStoredMessagesAndOpensTheFeedbackChat() throws Exception {
        final MessageActivity first = open();
        waitUntil(() -> list(first).getVisibility() == View.VISIBLE);
        ListAdapter adapter = list(first).getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals(1, new SystemMessageDao(app).getMessages().size());
        View text = adapter.getView(0, null, list(first));
        assertEquals("欢迎使用", ((TextView) text.findViewById(R.id.tv_reply_title)).getText().toString());
        ListView news = adapter.getView(1, null, list(first)).findViewById(R.id.lv_item_message);
        assertEquals(2, news.getAdapter().getCount());
        news.getAdapter().getView(1, null, news).performClick();
        assertEquals(AppConfig.apiUrl + "v1/article/read/id/32.html",
                shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        AppServer.replyToFeedback(meid, "1", "请更新到最新版本");
        final MessageActivity second = open();
        waitUntil(() -> list(second).getAdapter() != null && list(second).getAdapter().getCount() == 3);
        assertEquals(2, new SystemMessageDao(app).getMessages().size());
        View reply = list(second).getAdapter().getView(2, null, list(second));
        assertEquals("请更新到最新版本", ((TextView) reply.findViewById(R.id.tv_reply_content)).getText().toString());

        reply.performClick();
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("1", show.getBundleExtra(AppConfig.SHOWACTIVITY_BUNDLE).getString("cat_id"));
        ShowActivity host = Robolectric.buildActivity(ShowActivity.class, show).setup().get();
        assertEquals("分身无法打开", ((TextView) host.findViewById(R.id.tv_toolbar)).getText().toString());
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.fl_show_content) instanceof FeedbackFragment);
    }

    /** Nothing new on the server and nothing stored (data cleared): the empty view. */
    @Test
    public void showsTheEmptyViewWithoutMessages() throws Exception {
        final MessageActivity first = open();
        waitUntil(() -> list(first).getVisibility() == View.VISIBLE);
        app.deleteDatabase("handle_user.db");

        final MessageActivity again = open();
        waitUntil(() -> again.findViewById(R.id.ll_no_message).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(again).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.rl_load_message).getVisibility());
    }

    /** A stored message of a kind this version does not know sits in the list beside the server's two. */
    @Test
    public void laysOutAMessageOfAnUnknownType() throws Exception {
        new SystemMessageDao(app).insertMessage(
                "{\"code\":200,\"data\":[{\"type\":\"activity\",\"create_time\":\"2026-01-03 10:00:00\"}]}");
        final MessageActivity a = open();
        waitUntil(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == 3);
        ListView list = list(a);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(3, list.getChildCount());
        assertEquals("欢迎使用", ((TextView) list.getChildAt(1).findViewById(R.id.tv_reply_title)).getText().toString());
    }
}
