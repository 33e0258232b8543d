package com.telmeno.domultiple.components.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import com.telmeno.domultiple.R;
import com.telmeno.domultiple.db.AppSettingDao;
import com.telmeno.domultiple.widget.BlueSwitch;
import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.zenlalio.yljt.addgame.SkInfoUtils;

import io.AdFreePrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /** Each clone gets a switch that is stored per clone; the global switch off hides the list. */
    @Test
    public void storesPerAppAndGlobalSwitches() throws Exception {
        SkNativeInfoBean2 clone = new SkNativeInfoBean2();
        clone.setAppPackageName("com.example.chat");
        clone.setUid(1);
        SkInfoUtils.saveInfo(Collections.singletonList(clone), false);

        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.telmeno.domultiple.arm64";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(companion);

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.switch_notifications_apps);
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        BlueSwitch row = (BlueSwitch) list.getChildAt(0).findViewById(R.id.package_switch_toggle);
        assertTrue(row.isChecked());
        row.performClick();
        assertFalse(AppSettingDao.isEnabled(activity, "com.example.chat", 1));
        // The 64-bit companion is installed and gets the setting; there is no 32-bit one.
        File synced = new File(activity.getFilesDir(), "clone_engine/com.telmeno.domultiple.arm64.json");
        for (int i = 0; i < 100 && !synced.exists(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        JSONObject companionSettings = new JSONObject(new String(Files.readAllBytes(synced.toPath()), "UTF-8"));
        assertEquals(1, companionSettings.length());
        assertFalse(companionSettings.getBoolean("1/com.example.chat"));
        assertFalse(new File(activity.getFilesDir(), "clone_engine/com.tencent.Stay.id.arm32.json").exists());

        activity.findViewById(R.id.switch_notification).performClick();
        assertFalse(AdFreePrefs.getBoolean(activity, "notification_all", true));
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.enable_per_app_txt).getVisibility());
        // The per-app choice stays stored.
        assertFalse(AppSettingDao.isEnabled(activity, "com.example.chat", 1));
    }
}
