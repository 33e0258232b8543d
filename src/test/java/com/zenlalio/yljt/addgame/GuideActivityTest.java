package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zenlalio.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /** The guide animation drives the button to 100 %; its tap marks the guide seen and opens the main screen. */
    @Test
    public void animationCompletesAndButtonOpensMainScreen() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        GuideProgressButton button = guide.findViewById(R.id.rg_button);
        for (int i = 0; i < 100 && !"开启使用".contentEquals(button.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals("开启使用", button.getText().toString());

        button.performClick();

        assertTrue(PrefsUtil.getBooleanDefaultFalse(guide, "SPKEY_NAV"));
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
