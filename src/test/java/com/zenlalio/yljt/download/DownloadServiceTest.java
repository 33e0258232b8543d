package com.zenlalio.yljt.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.zenlalio.game.GameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import stub.server.AppServer;

/** The download service behind "<package>.action.downloadcomp": a game's icon, then it stops. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void downloadsTheIconAnnouncesItAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app.getPackageName() + ".action.downloadcomp");
        intent.setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
        assertEquals(DownloadService.class.getName(), resolved.serviceInfo.name);

        GameInfo game = new GameInfo("7", "1", "0", "Game", "com.example.game", 1, 1, 0, 1);
        game.icon = AppServer.start() + "pic/game_icon.png";
        File icon = new File(app.getFilesDir(), "icons/game.png");
        intent.putExtra("url", game.icon);
        intent.putExtra("savepath", icon.getPath());
        intent.putExtra("game", game);
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class, intent).create();
        controller.startCommand(0, 1);

        for (int i = 0; i < 500 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(icon.length() > 0);
        Intent done = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.galtenor.kxqp.action.init.finish".equals(sent.getAction())) {
                done = sent;
            }
        }
        assertNotNull(done);
        assertEquals("deleteUseAPP", done.getStringExtra("action"));
    }
}
