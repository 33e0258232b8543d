package com.zenlalio.yljt.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.galtenor.kxqp.ShortCutActivity;
import com.zenlalio.game.R;
import com.zenlalio.game.VersionManager;
import com.zenlalio.yljt.addgame.HomeTestSupport;
import com.zenlalio.yljt.GameUtilExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Deleting a clone from the shortcut grid: its entry goes, and so does its desktop shortcut. */
@RunWith(RobolectricTestRunner.class)
public class UninstallManagerTest {

    @Test
    public void confirmedDeleteRemovesTheEntryAndTheShortcutItWasMadeWith() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = "com.example.notes";
        installDeviceApp(app, pkg, "Notes");
        VersionManager.getInstance().init(app);
        VersionManager.getInstance().addLocalPkg(pkg, true, 1, false);
        AppInfo entry = VersionManager.getInstance().loadGameEntry(null, pkg, 1);
        // the desktop shortcut made for it earlier (GameUtilExt.addShortCut records its name)
        GameUtilExt.isAddedBefore(app, entry.getAppName());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ShortcutGridAdapter(activity).addItem(entry);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(VersionManager.getInstance().loadGameEntry(null, pkg, 1));
        Intent removed = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.UNINSTALL_SHORTCUT".equals(sent.getAction())) {
                removed = sent;
            }
        }
        assertNotNull(removed);
        assertEquals(entry.getAppName(), removed.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = removed.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ShortCutActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(entry.getGameId(), launch.getStringExtra("gameid"));
        assertEquals(pkg, launch.getStringExtra("gamelib"));
        assertEquals(1, launch.getIntExtra("user", 0));
        assertEquals("lbExtra", launch.getStringExtra("lbExtraName"));
    }

    @Test
    public void confirmAfterBackingOutOfAnEarlierDeleteRemovesOnlyTheNewChoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] pkgs = {"com.example.notes", "com.example.maps"};
        for (String pkg : pkgs) {
            installDeviceApp(app, pkg, null);
        }
        VersionManager.getInstance().init(app);
        for (String pkg : pkgs) {
            VersionManager.getInstance().addLocalPkg(pkg, true, 1, false);
        }
        ShortcutGridAdapter adapter = new ShortcutGridAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        adapter.addItem(VersionManager.getInstance().loadGameEntry(null, pkgs[0], 1));
        ShadowDialog.getLatestDialog().onBackPressed();
        adapter.addItem(VersionManager.getInstance().loadGameEntry(null, pkgs[1], 1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bt_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(VersionManager.getInstance().loadGameEntry(null, pkgs[1], 1));
        assertNotNull(VersionManager.getInstance().loadGameEntry(null, pkgs[0], 1));
    }

    /** Installs a launchable device app whose apk is an empty file. */
    private static void installDeviceApp(Application app, String pkg, String label) throws Exception {
        File apk = new File(app.getFilesDir(), pkg + ".apk");
        new FileOutputStream(apk).close();
        HomeTestSupport.installOnDevice(pkg, label, apk);
    }
}
