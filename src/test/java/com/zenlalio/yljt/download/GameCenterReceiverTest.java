package com.zenlalio.yljt.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shortcut priority list kept by the registered "<package>.SHORTCUT" receiver. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterReceiverTest {

    private void send(Application app, int opcode, String gameId) {
        Intent intent = new Intent(app.getPackageName() + ".SHORTCUT");
        intent.setPackage(app.getPackageName());
        intent.putExtra(GameCenterReceiver.EXTRA_OPERATE_CODE, opcode);
        intent.putExtra("game_id", gameId);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addedShortcutGoesFirstAndRemovedOneLeaves() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("shortcutinfo", 0);
        prefs.edit().putString("pref_key_shortcut_game_list_priority", "7:0:1;9:1:0").commit();

        send(app, GameCenterReceiver.OP_ADD_GAME, "5");
        assertEquals("5:0:1;7:1:1;9:2:0", prefs.getString("pref_key_shortcut_game_list_priority", null));
        assertEquals(1, prefs.getInt("pref_key_app_shortcut_count", 0));

        send(app, GameCenterReceiver.OP_REMOVE_GAME, "7");
        String list = prefs.getString("pref_key_shortcut_game_list_priority", null);
        assertEquals(false, list.contains("7:"));
        assertEquals(0, prefs.getInt("pref_key_app_shortcut_count", -1));
    }
}
