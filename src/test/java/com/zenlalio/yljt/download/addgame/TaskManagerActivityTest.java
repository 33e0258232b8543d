package com.zenlalio.yljt.download.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.game.CloneEngine;
import com.zenlalio.game.PluginInstaller;
import com.zenlalio.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

/** The memory manager lists the running clones of every user and ends one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaskManagerActivityTest.DeviceMemory.class)
public class TaskManagerActivityTest {

    /** The device's per-process memory figures, which the host's activity manager does not answer. */
    @Implements(ActivityManager.class)
    public static class DeviceMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPrivateDirty = 20992;
                infos[i].dalvikPss = 30720;
            }
            return infos;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void install(Application app, String pkg, String label, int uid) throws Exception {
        File apk = new File(app.getFilesDir(), pkg + ".apk");
        new FileOutputStream(apk).close();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        PluginInstaller.getInstance().init(app);
        CloneEngine.put(uid, pkg, apk.getPath());
        CloneEngine.setRunning(uid, pkg, true);
    }

    private static ListView list(TaskManagerActivity activity, int rows) throws Exception {
        ListView list = activity.findViewById(R.id.task_content_list);
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getCount() != rows); i++) {
            Thread.sleep(10);
            idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void listsRunningClonesAndEndsOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.mail", "Mail", 0);
        install(app, "com.example.chat", "Chat", 1);

        TaskManagerActivity activity = Robolectric.buildActivity(TaskManagerActivity.class).setup().get();
        ListView list = list(activity, 3);

        // row 0 is this app, then one row per running clone
        assertEquals(3, list.getAdapter().getCount());
        View chatRow = null;
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Chat".contentEquals(((TextView) row.findViewById(R.id.task_game_tv)).getText())) {
                chatRow = row;
            }
        }
        assertTrue(CloneEngine.isRunning(1, "com.example.chat"));

        chatRow.findViewById(R.id.task_game_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertFalse(CloneEngine.isRunning(1, "com.example.chat"));
        assertTrue(CloneEngine.isRunning(0, "com.example.mail"));
        list = list(activity, 2);
        assertEquals(2, list.getAdapter().getCount());
    }

    /** Where the decimal separator is a comma, the memory figures still load and show. */
    @Test
    public void loadsWithACommaDecimalLocale() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            install(RuntimeEnvironment.getApplication(), "com.example.mail", "Mail", 0);
            TaskManagerActivity activity = Robolectric.buildActivity(TaskManagerActivity.class).setup().get();
            assertEquals(2, list(activity, 2).getAdapter().getCount());
            assertEquals(View.GONE, activity.findViewById(R.id.progerss_layout).getVisibility());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
