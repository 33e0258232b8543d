package com.zenlalio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** The host creates the manifest's Application, which publishes its context, and the app's resources resolve. */
    @Test
    public void hostCreatesAppFromManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertEquals(RuntimeEnvironment.getApplication(), App.context);
        assertEquals("双开助手", App.appContext.getString(R.string.app_name));
    }
}
