package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtenor.kxqp.ShortCutActivity;
import com.zenlalio.game.R;
import com.zenlalio.yljt.app.gesture.GestureLockView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.AppServer;

/** The gesture lock: set, unlock at start and before a clone launch, forgot pattern, close. */
@RunWith(RobolectricTestRunner.class)
public class SignPwdActivityTest {

    private Context context;

    @BeforeClass
    public static void pointAtServer() throws Exception {
        System.setProperty("app.server", AppServer.hostPort());
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private SignPwdActivity open(Intent intent) {
        SignPwdActivity activity = Robolectric.buildActivity(SignPwdActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent lockIntent() {
        return new Intent(context, SignPwdActivity.class);
    }

    private void lockWith(String pattern) {
        PrefsUtil.putBoolean(context, "SPKEY_HAVE_PWD", true);
        PrefsUtil.putString(context, "SPKEY_PWD_CONTENT", pattern);
    }

    /** Draws through the given cells (column, row) of the 3x3 grid in one stroke. */
    private static void draw(SignPwdActivity activity, int... cells) {
        GestureLockView lock = activity.findViewById(R.id.gustureLock);
        float step = lock.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i += 2) {
            float x = step / 2 + cells[i] * step;
            float y = step / 2 + cells[i + 1] * step;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i + 2 == cells.length) {
                lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // past the 1 s reset of the grid
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Top row left to right, then down one: digits 1,2,3,6. */
    private static void drawL(SignPwdActivity activity) {
        draw(activity, 0, 0, 1, 0, 2, 0, 2, 1);
    }

    private static String note(SignPwdActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_notification01)).getText().toString();
    }

    @Test
    public void setPatternTwiceThenSafeQuestionSavesTheLock() {
        SignPwdActivity activity = open(lockIntent().putExtra("isSetPwd", true));
        drawL(activity);
        assertEquals("再次绘制图案进行确认", note(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_redrawAndok).getVisibility());

        drawL(activity);
        assertEquals("您的新手势密码", note(activity));
        activity.findViewById(R.id.tv_signpwd_save).performClick();
        Intent question = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SafeQuestionActivity.class.getName(), question.getComponent().getClassName());

        SafeQuestionActivity safe = Robolectric.buildActivity(SafeQuestionActivity.class, question).setup().get();
        ((EditText) safe.findViewById(R.id.et_safe_num)).setText("4");
        safe.findViewById(R.id.bt_save_safe_num).performClick();
        assertEquals("请输入两位数字", ShadowToast.getTextOfLatestToast());
        ((EditText) safe.findViewById(R.id.et_safe_num)).setText("42");
        safe.findViewById(R.id.bt_save_safe_num).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(safe).getResultCode());
        assertEquals("42", PrefsUtil.getString3(context, "SIGN_PWD_SAFE_NUM"));

        shadowOf(activity).receiveResult(question, Activity.RESULT_OK, null);
        assertTrue(PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_HAVE_PWD"));
        assertEquals("1236", PrefsUtil.getString3(context, "SPKEY_PWD_CONTENT"));
        assertEquals("", PrefsUtil.getString3(context, "SPKEY_DRAW_PWD_CONTENT"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tooShortAndMismatchedPatternsAreNotTaken() {
        SignPwdActivity activity = open(lockIntent().putExtra("isSetPwd", true));
        draw(activity, 0, 0, 1, 0, 2, 0);
        assertEquals("至少需要连接四个点，请重试", note(activity));
        assertEquals("", PrefsUtil.getString3(context, "SPKEY_DRAW_PWD_CONTENT"));

        drawL(activity);
        draw(activity, 0, 0, 1, 1, 2, 2, 2, 1);
        assertEquals("两次绘制的密码不一样", note(activity));
        activity.findViewById(R.id.tv_signpwd_save).performClick();
        assertEquals("保存失败，请重试!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_HAVE_PWD"));
    }

    @Test
    public void unlockAtStartOpensMainScreenOnlyForTheRightPattern() {
        lockWith("1236");
        SignPwdActivity activity = open(lockIntent().putExtra(SignPwdActivity.EXTRA_START_TARGET, 1));
        draw(activity, 0, 0, 0, 1, 0, 2, 1, 2);
        assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        drawL(activity);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOffTheCellsDuringTheErrorDelayStillLetsTheRightPatternUnlock() {
        lockWith("1236");
        SignPwdActivity activity = open(lockIntent().putExtra(SignPwdActivity.EXTRA_START_TARGET, 1));
        GestureLockView lock = activity.findViewById(R.id.gustureLock);
        float step = lock.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        // wrong pattern 1,4,7,8, released without waiting out the 1 s error reset
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, step / 2, step / 2, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, step / 2, step * 3 / 2, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_MOVE, step / 2, step * 5 / 2, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 3, MotionEvent.ACTION_MOVE, step * 3 / 2, step * 5 / 2, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 4, MotionEvent.ACTION_UP, step * 3 / 2, step * 5 / 2, 0));
        assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
        // a tap in the gap between the first four cells, within the delay
        lock.dispatchTouchEvent(MotionEvent.obtain(t + 5, t + 5, MotionEvent.ACTION_DOWN, step, step, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t + 5, t + 6, MotionEvent.ACTION_UP, step, step, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        drawL(activity);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlockBeforeCloneLaunchGoesBackToTheShortcut() {
        lockWith("1236");
        SignPwdActivity activity = open(lockIntent().putExtra(SignPwdActivity.EXTRA_START_TARGET, 2)
                .putExtra("gameid", "g7").putExtra("gamelib", "com.example.x").putExtra("user", 1));
        drawL(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShortCutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.x", next.getStringExtra("gamelib"));
        assertEquals(1, next.getIntExtra("user", 0));
        assertEquals(1, next.getIntExtra("isNeedPwd", 0));
    }

    @Test
    public void forgotPatternBySafeNumberClearsLockAndAsksForANewOne() {
        lockWith("1236");
        PrefsUtil.putString(context, "SIGN_PWD_SAFE_NUM", "42");
        SignPwdActivity activity = open(lockIntent().putExtra(SignPwdActivity.EXTRA_START_TARGET, 1));
        activity.findViewById(R.id.tv_forget_sign_pwd).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_safe_num)).setText("41");
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        assertEquals("密码不匹配", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_safe_num)).setText("42");
        dialog.findViewById(R.id.tv_dialog_ok).performClick();

        assertFalse(PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_HAVE_PWD"));
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignPwdActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("isSetPwd", false));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closeModeBackArrowKeepsTheLockAndTheRightPatternTurnsItOff() {
        lockWith("1236");
        SignPwdActivity back = open(lockIntent().putExtra("isClose", true));
        back.findViewById(R.id.iv_back).performClick();
        assertTrue(back.isFinishing());
        assertTrue(PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_HAVE_PWD"));
        assertEquals("1236", PrefsUtil.getString3(context, "SPKEY_PWD_CONTENT"));

        SignPwdActivity close = open(lockIntent().putExtra("isClose", true));
        drawL(close);
        assertFalse(PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_HAVE_PWD"));
        assertEquals("", PrefsUtil.getString3(context, "SPKEY_PWD_CONTENT"));
        assertTrue(shadowOf(close).getResultIntent().getBooleanExtra("click_back", false));
    }
}
