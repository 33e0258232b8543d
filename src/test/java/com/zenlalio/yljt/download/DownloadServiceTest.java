package com.zenlalio.yljt.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.zenlalio.game.GameInfo;
import com.zenlalio.game.VersionManager;
import com.zenlalio.yljt.applist.AppListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

import stub.server.AppServer;

/** The download service behind "<package>.action.downloadcomp": a listed game's missing icon, then it stops. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void downloadsAListedGamesMissingIconAnnouncesItAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        String base = VersionManager.getInstance(app).getPrivateResDir() + "game_res/3rd/";
        File config = new File(base + "config/app_list.config");
        config.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(config)) {
            out.write("<list><glist gid=\"7\" gver=\"1\" gname=\"Game\" glib=\"com.example.game\" gpath=\"\""
                    + " gtype=\"4\" patch=\"0\" gtime=\"0\" ppath=\"" + AppServer.start() + "pic/game_icon.png\"/></list>");
        }
        ReflectionHelpers.setStaticField(AppListManager.class, "instance", null);
        assertEquals(1, AppListManager.getInstance(app).getAppList(4).size());

        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(app.getPackageName() + ".action.downloadcomp", intent.getAction());
        ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
        assertEquals(DownloadService.class.getName(), resolved.serviceInfo.name);
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class, intent).create();
        controller.startCommand(0, 1);

        assertTrue(stoppedBySelf(controller.get()));
        assertTrue(new File(base + "icon/com.example.game.png").length() > 0);
        Intent done = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.galtenor.kxqp.action.init.finish".equals(sent.getAction())) {
                done = sent;
            }
        }
        assertNotNull(done);
        assertEquals("deleteUseAPP", done.getStringExtra("action"));
    }

    @Test
    public void aFailedIconDownloadStillLetsTheServiceStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameInfo game = new GameInfo("7", "1", null, "Game", "com.example.game", 4, 1, 0, 0);
        game.icon = AppServer.start() + "missing/game_icon.png";
        File icon = new File(app.getFilesDir(), "icon/com.example.game.png");
        Intent intent = new Intent(app.getPackageName() + ".action.downloadcomp")
                .putExtra("url", game.icon).putExtra("savepath", icon.getPath()).putExtra("game", game);
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class, intent).create();
        controller.startCommand(0, 1);

        // the server answers 404 for this icon
        assertTrue(stoppedBySelf(controller.get()));
        assertFalse(icon.exists());
    }

    /** Runs the main looper while the download thread works, for up to 5 s, until the service stops itself. */
    private static boolean stoppedBySelf(DownloadService service) throws InterruptedException {
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(service).isStoppedBySelf();
    }
}
