package com.zenlalio.yljt.addgame;

import static com.zenlalio.yljt.addgame.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.zenlalio.game.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.server.AppServer;

/** My comments on an article: listed page by page and posted through the replacement app server. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @BeforeClass
    public static void pointAtServer() {
        System.setProperty("app.server", AppServer.hostPort());
    }

    @After
    public void logOut() {
        CacheManager.getInstance().put(AppConfig.userInfo, "");
    }

    private static void logIn() throws Exception {
        String phone = AccountTestSupport.newPhone();
        AccountTestSupport.registerOnServer(phone, "secret12");
        new NativeUserInfoBean(AccountTestSupport.loginOnServer(phone, "secret12"));
    }

    private static ListAdapter comments(CommentActivity a) {
        return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.lv_me_comment)).getAdapter()).getWrappedAdapter();
    }

    /** Opens the screen for the article and waits for the first page of my comments. */
    private static CommentActivity open(String articleId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("id", articleId).putExtra("toolbar", "评论");
        // The first page replaces the adapter built in initViews (before any looper run).
        ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class, intent).create();
        final CommentActivity a = controller.get();
        final ListAdapter first = comments(a);
        controller.start().resume().visible();
        waitUntil(() -> comments(a) != first);
        return a;
    }

    private static void post(CommentActivity a, String text) {
        ((EditText) a.findViewById(R.id.et_comment_content)).setText(text);
        a.findViewById(R.id.bt_commit_comment).performClick();
    }

    private static String repeat(char c, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(c);
        }
        return b.toString();
    }

    /** No comments yet: an empty list; a posted comment closes the screen and is listed when it opens again. */
    @Test
    public void postsACommentAndListsIt() throws Exception {
        logIn();
        final CommentActivity a = open("25");
        assertEquals(0, comments(a).getCount());
        assertEquals("评论", ((TextView) a.findViewById(R.id.tv_toolbar)).getText().toString());

        post(a, "  很有用  ");
        waitUntil(a::isFinishing);
        assertEquals("评论成功~", ShadowToast.getTextOfLatestToast());

        CommentActivity again = open("25");
        assertEquals(1, comments(again).getCount());
        TextView content = comments(again).getView(0, null, null).findViewById(R.id.tv_me_comment_content);
        assertEquals("很有用", content.getText().toString());
    }

    /** 150 characters is the most a comment may have; a longer one is refused before any request. */
    @Test
    public void refusesMoreThan150Characters() throws Exception {
        logIn();
        CommentActivity a = open("32");

        post(a, repeat('长', 151));
        assertEquals("请控制字数在150个以内", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        post(a, repeat('长', 150));
        waitUntil(a::isFinishing);
        assertEquals("评论成功~", ShadowToast.getTextOfLatestToast());
    }

    /** Without a login there is no token: posting fails at once, and the list stays empty. */
    @Test
    public void notLoggedInCannotPost() throws Exception {
        CommentActivity a = open("8");
        assertEquals(0, comments(a).getCount());

        post(a, "看不到");
        assertEquals("评论失败,请重试~", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        post(a, " ");
        assertEquals("请先填写评论内容", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
