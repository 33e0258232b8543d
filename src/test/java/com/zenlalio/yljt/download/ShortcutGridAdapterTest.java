package com.zenlalio.yljt.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlalio.game.R;
import com.zenlalio.game.VersionManager;
import com.zenlalio.yljt.applist.AppListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The shortcut grid with two apps, and renaming one through its long-press popup. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutGridAdapterTest {

    @Test
    public void gridShowsItsAppsAndThePopupRenamesAndReiconsOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the list manager keeps the first context it was given; each test has its own data dir
        ReflectionHelpers.setStaticField(AppListManager.class, "instance", null);
        VersionManager vm = VersionManager.getInstance();
        vm.init(app);
        List<AppInfo> entries = new ArrayList<AppInfo>();
        for (String name : new String[]{"Notes", "Maps"}) {
            String pkg = "com.example." + name.toLowerCase();
            File apk = new File(app.getFilesDir(), pkg + ".apk");
            new FileOutputStream(apk).close();
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.nonLocalizedLabel = name;
            info.applicationInfo.sourceDir = apk.getPath();
            shadowOf(app.getPackageManager()).installPackage(info);
            vm.addLocalPkg(pkg, true, 0, false);
            File icon = new File(vm.loadGameEntry(null, pkg, 0).getIconPath());
            icon.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(icon);
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            entries.add(vm.loadGameEntry(null, pkg, 0));
        }

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout full = new FrameLayout(activity);
        full.setId(R.id.full_layout);
        GridView grid = new GridView(activity);
        grid.setNumColumns(3);
        full.addView(grid);
        activity.setContentView(full);
        ShortcutGridAdapter adapter = new ShortcutGridAdapter(activity);
        adapter.setItems(entries);
        grid.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, grid.getChildCount());
        assertEquals("Notes", ((TextView) grid.getChildAt(0).findViewById(R.id.item_app_name)).getText().toString());
        assertEquals("Maps", ((TextView) grid.getChildAt(1).findViewById(R.id.item_app_name)).getText().toString());

        grid.getChildAt(0).findViewById(R.id.root_relative).performLongClick();
        ShortcutPopupWindow popup = ShortcutPopupWindow.getInstance();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.item_pop_custom_relative).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit.isShowing());
        // the picker finds its options when first drawn
        edit.findViewById(R.id.custom_relaLayout).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        edit.findViewById(R.id.dialog_game_lay).performClick();
        ((EditText) edit.findViewById(R.id.pop_name_edit)).setText("Work");
        edit.findViewById(R.id.pop_sure_but).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        AppInfo renamed = vm.loadGameEntry(null, "com.example.notes", 0);
        assertEquals("Work", renamed.getAppName());
        assertEquals(String.valueOf(R.drawable.custom_game), renamed.getIconPath());
        assertEquals("Work", ((TextView) grid.getChildAt(0).findViewById(R.id.item_app_name)).getText().toString());
    }

    /** A game's never-remind flags are its own entry's, not those of a game whose id holds its id. */
    @Test
    public void neverRemindFlagsMatchTheWholeGameId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("shortcutinfo", 0).edit()
                .putString("pref_key_shortcut_games_never_remind", "17:1:0;7:1:1").commit();
        assertEquals(3, new ShortcutGridAdapter(activity).getNeverRemindFlags("7"));
    }
}
