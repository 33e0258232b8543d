package com.zenlalio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zenlalio.yljt.addgame.PrefsUtil;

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

    /** On a launch after consent, the App starts what the splash starts on agreement: the service actions. */
    @Test
    public void laterLaunchAfterConsentStartsServices() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertNull(shadowOf(app).getNextStartedService());
        PrefsUtil.putBoolean(app, "SPKEY_SHOW_PRIVACY_DIALOG", true);

        app.onCreate();

        assertEquals("com.galtenor.kxqp.action.upload", shadowOf(app).getNextStartedService().getAction());
        assertEquals("com.galtenor.kxqp.action.smtsrv", shadowOf(app).getNextStartedService().getAction());
    }
}
