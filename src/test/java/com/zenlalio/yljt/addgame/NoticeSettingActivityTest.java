package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.zenlalio.game.CloneEngine;
import com.zenlalio.game.R;
import com.zenlalio.game.UserUtils;
import com.zenlalio.yljt.download.CacheCleaner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** One notification switch per clone: the engine's app flag, saved with the clone store. */
@RunWith(RobolectricTestRunner.class)
public class NoticeSettingActivityTest {

    private static final long NOTICE = 0x2000000L;

    private static SkNativeInfoBean2 clone(Application app, String pkg, int uid, boolean notice) throws Exception {
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        apk.createNewFile();
        UserUtils.getInstance().prepareSpecialApp(app, apk.getAbsolutePath(), pkg, uid);
        CacheCleaner.getInstance().updateAppFlag(uid, pkg, NOTICE, notice);
        SkNativeInfoBean2 bean = new SkNativeInfoBean2();
        bean.setAppPackageName(pkg);
        bean.setAppName(pkg);
        bean.setUid(uid);
        bean.setApkPath(apk.getAbsolutePath());
        bean.setOpenNotice(notice);
        return bean;
    }

    private static void tapChild(ExpandableListView list, int group, int child) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        list.performItemClick(row, flat, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String groupTitle(ExpandableListView list, int group) {
        View header = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
        return ((TextView) header.findViewById(R.id.tv_group_title)).getText().toString()
                + ((TextView) header.findViewById(R.id.tv_child_count)).getText();
    }

    private static boolean engineFlag(String pkg, int uid) {
        return (CloneEngine.get(uid, pkg).flags & NOTICE) != 0;
    }

    @Test
    public void switchingOnIsDirectAndSwitchingOffAsksFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SkInfoUtils.saveInfo(new ArrayList<>(Arrays.asList(
                clone(app, "com.example.on", 0, true), clone(app, "com.example.off", 1, false))), false);
        NoticeSettingActivity activity = Robolectric.buildActivity(NoticeSettingActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.elv_view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已开启(1)", groupTitle(list, 0));
        assertEquals("已禁止(1)", groupTitle(list, 1));

        tapChild(list, 1, 0);
        assertTrue(SkInfoUtils.getInfoListByUid(1).get(0).isOpenNotice());
        assertTrue(engineFlag("com.example.off", 1));
        assertEquals("已开启(2)", groupTitle(list, 0));

        tapChild(list, 0, 0);
        assertTrue(SkInfoUtils.getInfoListByUid(0).get(0).isOpenNotice());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_basic_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SkInfoUtils.getInfoListByUid(0).get(0).isOpenNotice());
        assertFalse(engineFlag("com.example.on", 0));
        assertEquals("已开启(1)", groupTitle(list, 0));
    }
}
