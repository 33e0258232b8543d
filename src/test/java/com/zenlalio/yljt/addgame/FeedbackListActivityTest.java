package com.zenlalio.yljt.addgame;

import static com.zenlalio.yljt.addgame.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.List;

import stub.server.AppServer;

/** Feedback: categories from the replacement app server, one category's chat in ShowActivity. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void pointAtServer() {
        System.setProperty("app.server", AppServer.hostPort());
    }

    @After
    public void tearDown() {
        UserInfoUtil.imeiCache = "";
    }

    private static ListAdapter chat(ShowActivity host) {
        return ((ListView) host.findViewById(R.id.lv_feedback_fl_content)).getAdapter();
    }

    private static void send(ShowActivity host, String text) {
        ((EditText) host.findViewById(R.id.et_fb_content)).setText(text);
        host.findViewById(R.id.bt_send_fb_content).performClick();
    }

    private static String text(ListAdapter chat, int position, int id) {
        return ((TextView) chat.getView(position, null, null).findViewById(id)).getText().toString();
    }

    /**
     * A guest picks a category and sends twice: the contact dialog comes once, the auto-reply once,
     * both messages reach the server, and a staff reply is pulled when the chat opens again.
     */
    @Test
    public void guestSendsFeedbackInACategoryAndGetsTheReplies() throws Exception {
        String meid = "meid-fb-" + System.nanoTime();
        UserInfoUtil.imeiCache = meid;
        final FeedbackListActivity list = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        final ListView categories = list.findViewById(R.id.lv_feedback_fl);
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
        categories.getAdapter().getView(0, null, categories).performClick();
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackFragment.class, show.getSerializableExtra(AppConfig.SHOWACTIVITY_CLASS));

        final ShowActivity host = Robolectric.buildActivity(ShowActivity.class, show).setup().get();
        assertEquals("分身无法打开", ((TextView) host.findViewById(R.id.tv_toolbar)).getText().toString());
        waitUntil(() -> chat(host) != null);
        assertEquals(0, chat(host).getCount());

        send(host, "打不开了");
        Dialog contact = ShadowDialog.getLatestDialog();
        assertNotNull(contact);
        ((EditText) contact.findViewById(R.id.et_user_contant)).setText("abc");
        contact.findViewById(R.id.tv_commit_feedback).performClick();
        assertEquals("请输入正确的联系方式!", ShadowToast.getTextOfLatestToast());
        ((EditText) contact.findViewById(R.id.et_user_contant)).setText("13900001111");
        contact.findViewById(R.id.tv_commit_feedback).performClick();
        assertEquals(2, chat(host).getCount());
        assertEquals("打不开了", text(chat(host), 0, R.id.tv_chat_right));
        assertEquals("请长按分身选择一键修复后再试。", text(chat(host), 1, R.id.tv_chat_left));

        send(host, "还是不行");
        assertSame(contact, ShadowDialog.getLatestDialog());
        assertEquals(3, chat(host).getCount());
        waitUntil(() -> posted(meid).size() == 2);
        assertTrue(posted(meid).get(1).contains("\"contact\":\"13900001111\""));
        assertTrue(posted(meid).get(1).contains("\"cat_id\":\"1\""));

        AppServer.replyToFeedback(meid, "1", "已为你处理");
        final ShowActivity again = Robolectric.buildActivity(ShowActivity.class, show).setup().get();
        waitUntil(() -> chat(again) != null && chat(again).getCount() == 4);
        assertEquals("已为你处理", text(chat(again), 3, R.id.tv_chat_left));
    }

    private static List<String> posted(String meid) {
        List<String> mine = new java.util.ArrayList<>();
        for (String body : AppServer.uploads("/v1/feedback/create")) {
            if (body.contains("\"meid\":\"" + meid + "\"")) {
                mine.add(body);
            }
        }
        return mine;
    }

    /** Feedback is at most 500 characters; an empty one is refused too. */
    @Test
    public void refusesEmptyAndOver500Characters() throws Exception {
        Intent show = new Intent(app, ShowActivity.class)
                .putExtra(AppConfig.SHOWACTIVITY_CLASS, FeedbackFragment.class)
                .putExtra(AppConfig.SHOWACTIVITY_BUNDLE, new android.os.Bundle());
        show.getBundleExtra(AppConfig.SHOWACTIVITY_BUNDLE).putString("cat_id", "3");
        final ShowActivity host = Robolectric.buildActivity(ShowActivity.class, show).setup().get();
        waitUntil(() -> chat(host) != null);

        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 501; i++) {
            b.append('字');
        }
        send(host, b.toString());
        assertEquals("请控制字数在500字以内~", ShadowToast.getTextOfLatestToast());
        send(host, "  ");
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, chat(host).getCount());

        send(host, b.substring(1));
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
