package com.zenlalio.yljt.download.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.zenlalio.game.R;
import com.zenlalio.yljt.GameUtilExt;
import com.zenlalio.yljt.addgame.AppConfig;
import com.zenlalio.yljt.addgame.CacheManager;
import com.zenlalio.yljt.addgame.HomeTestSupport;
import com.zenlalio.yljt.addgame.PrefsUtil;
import com.zenlalio.yljt.addgame.SkInfoUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.server.AppServer;

/** The add rule: a guest gets one copy per app, a member gets more under the next free user. */
@RunWith(RobolectricTestRunner.class)
public class AddGameActivityTest {

    private static final String ALPHA = "com.example.alpha";

    @BeforeClass
    public static void pointAtServer() throws Exception {
        System.setProperty("app.server", AppServer.hostPort());
    }

    private Context app;
    private File apk;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        GameUtilExt.getIntance().setContext(app); // done by the app's service at start
        CacheManager.getInstance().put("skNativeInfo", null);
        CacheManager.getInstance().put(AppConfig.userInfo, null);
        apk = new File(app.getFilesDir(), ALPHA + ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(1);
        zip.closeEntry();
        zip.close();
        HomeTestSupport.installOnDevice(ALPHA, "Alpha", apk);
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /** Opens the add screen and taps the row of Alpha. */
    private AddGameActivity tapAlpha() throws Exception {
        AddGameActivity screen = Robolectric.buildActivity(AddGameActivity.class).setup().get();
        final ListView list = screen.findViewById(R.id.add_game_lv);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Alpha".equals(((TextView) row.findViewById(R.id.add_game_tv)).getText().toString())) {
                row.findViewById(R.id.game_item_ll).performClick();
                return screen;
            }
        }
        throw new AssertionError("Alpha is not listed");
    }

    /** Alpha already has its copy under user 0, as the add screen left it. */
    private void alreadyAdded() {
        SkNativeInfoBean2 first = new SkNativeInfoBean2();
        first.setAppPackageName(ALPHA);
        first.setAppName("Alpha");
        first.setApkPath(apk.getPath());
        first.setUid(0);
        List<SkNativeInfoBean2> list = new ArrayList<>();
        list.add(first);
        SkInfoUtils.saveInfo(list, false);
        PrefsUtil.putStringSet(app, "0", Collections.singleton(ALPHA));
    }

    @Test
    public void guestAddsTheFirstCopyUnderUserZero() throws Exception {
        final AddGameActivity screen = tapAlpha();

        waitUntil(() -> SkInfoUtils.loadInfoList().size() == 1);
        assertEquals(0, SkInfoUtils.loadInfoList().get(0).getUid());
        assertTrue(PrefsUtil.getStringSet2(app, "0").contains(ALPHA));
        waitUntil(screen::isFinishing);
    }

    @Test
    public void guestIsRefusedASecondCopy() throws Exception {
        alreadyAdded();

        AddGameActivity screen = tapAlpha();

        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("前往开通", ((TextView) refused.findViewById(R.id.tv_basic_dialog_ok)).getText().toString());
        assertEquals(1, SkInfoUtils.loadInfoList().size());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void memberGetsASecondCopyUnderTheNextUser() throws Exception {
        CacheManager.getInstance().put(AppConfig.userInfo, "{\"accessToken\":\"t\",\"grade\":\"1\"}");
        alreadyAdded();

        final AddGameActivity screen = tapAlpha();

        waitUntil(() -> SkInfoUtils.loadInfoList().size() == 2);
        SkNativeInfoBean2 second = SkInfoUtils.loadInfoList().get(1);
        assertEquals(ALPHA, second.getAppPackageName());
        assertEquals(1, second.getUid());
        assertEquals("Alpha2", second.getAppName());
        waitUntil(screen::isFinishing);
    }

    /** Apps sorted under "#" (names starting with a digit) keep their order when a search is cleared. */
    @Test
    public void digitNamedAppsKeepTheirOrderAfterASearch() throws Exception {
        for (String name : new String[]{"1 One", "2 Two", "3 Three"}) {
            HomeTestSupport.installOnDevice("com.example.app" + name.charAt(0), name, apk);
        }
        AddGameActivity screen = Robolectric.buildActivity(AddGameActivity.class).setup().get();
        final ListView list = screen.findViewById(R.id.add_game_lv);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        Callable<List<String>> shown = () -> {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                names.add(((TextView) row.findViewById(R.id.add_game_tv)).getText().toString());
            }
            return names;
        };
        assertEquals(Arrays.asList("Alpha", "1 One", "2 Two", "3 Three"), shown.call());

        ((EditText) screen.findViewById(R.id.et_input)).setText("1");
        screen.findViewById(R.id.iv_remove_input).performClick();

        assertEquals(Arrays.asList("Alpha", "1 One", "2 Two", "3 Three"), shown.call());
    }
}
