package com.telmeno.clone.server.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.telmeno.clone.os.HostEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {

    /** Saved configs come back in a new store; a file with another magic loads nothing. */
    @Test
    public void savedConfigsLoadBack() throws IOException {
        ConfigStore store = new ConfigStore();
        HashMap<String, VSConfig> user0 = new HashMap<>();
        user0.put("com.example.chat", new VSConfig());
        HashMap<String, VSConfig> user3 = new HashMap<>();
        user3.put("com.example.game", new VSConfig());
        store.getConfigs().put(0, user0);
        store.getConfigs().put(3, user3);
        store.save();

        ConfigStore loaded = new ConfigStore();
        assertEquals(2, loaded.getConfigs().size());
        assertTrue(loaded.getConfigs().get(0).get("com.example.chat") instanceof VSConfig);
        assertTrue(loaded.getConfigs().get(3).containsKey("com.example.game"));

        Parcel other = Parcel.obtain();
        other.writeCharArray(new char[]{'x', 'y', 'z'});
        other.writeInt(1);
        other.writeInt(0);
        FileOutputStream out = new FileOutputStream(HostEnv.getVsConfigFile());
        out.write(other.marshall());
        out.close();
        other.recycle();
        assertEquals(0, new ConfigStore().getConfigs().size());
    }
}
