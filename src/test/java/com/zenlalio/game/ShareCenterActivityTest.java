package com.zenlalio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.zenlalio.yljt.applist.AppListManager;
import com.zenlalio.yljt.download.ShareWXActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareCenterActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app list singleton keeps the first context it was given; each test has a new one.
        ReflectionHelpers.setStaticField(AppListManager.class, "instance", null);
        CloneEngine.init(app);
    }

    /** A cloned app (channel 0) whose share screen takes text. */
    private void addClone(String pkg, String label) throws Exception {
        VersionManager vm = VersionManager.getInstance(app);
        File apk = new File(vm.getJarPath(pkg));
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = apk.getAbsolutePath();
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName share = new ComponentName(pkg, pkg + ".ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        vm.addLocalPkg(pkg, false, 0, false);
        CloneEngine.put(0, pkg, apk.getAbsolutePath());
    }

    private static Intent sendText() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
    }

    @Test
    public void noTargetSaysSoAndCloses() {
        ShareCenterActivity a = Robolectric.buildActivity(ShareCenterActivity.class, sendText()).setup().get();
        assertEquals("暂无可分享的应用", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    /** WeChat share (ShareWXActivity, type 0) with WeChat the only clone: it opens at once in its channel. */
    @Test
    public void oneSpecialTargetOpensDirectly() throws Exception {
        addClone("com.tencent.mm", "WeChat");
        ShareWXActivity a = Robolectric.buildActivity(ShareWXActivity.class, sendText()).setup().get();
        assertTrue(a.isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ShareActivity"), started.getComponent());
        assertEquals("hello", started.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    }

    /** Several clones: a bottom grid lists them with their channel; a tap starts that one. */
    @Test
    public void manyTargetsShowGridAndTapStarts() throws Exception {
        addClone("com.example.notes", "Notes");
        addClone("com.example.mail", "Mail");
        ShareCenterActivity a = Robolectric.buildActivity(ShareCenterActivity.class, sendText()).setup().get();
        GridView grid = shownGrid();
        assertEquals(2, grid.getAdapter().getCount());
        android.view.View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("1", ((android.widget.TextView) cell.findViewById(R.id.tv_uid)).getText().toString());
        String label = ((android.widget.TextView) cell.findViewById(R.id.share_item_app_name)).getText().toString();
        cell.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(label.equals("Notes") ? "com.example.notes" : "com.example.mail", started.getComponent().getPackageName());
        assertTrue(a.isFinishing());
    }

    /** A clone under virtual user 2 only (channels 0 and 2): the grid lists it with its channel. */
    @Test
    public void cloneOfAGappedUserIsListed() throws Exception {
        addClone("com.example.notes", "Notes");
        String apk = CloneEngine.get(0, "com.example.notes").apk;
        CloneEngine.remove(0, "com.example.notes");
        CloneEngine.put(2, "com.example.notes", apk);
        Robolectric.buildActivity(ShareCenterActivity.class, sendText()).setup();
        GridView grid = shownGrid();
        assertEquals(1, grid.getAdapter().getCount());
        android.view.View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("3", ((android.widget.TextView) cell.findViewById(R.id.tv_uid)).getText().toString());
        assertEquals("Notes", ((android.widget.TextView) cell.findViewById(R.id.share_item_app_name)).getText().toString());
    }

    /** The share grid of the popup the screen shows once its queries are done. */
    private GridView shownGrid() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.gv_share_center);
    }
}
