package com.telmeno.domultiple.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParticleAnimatorTest {

    /** The particle burst of an icon draws only once started. */
    @Test
    public void drawsAfterStart() {
        Bitmap bitmap = Bitmap.createBitmap(34, 34, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ParticleAnimator animator = new ParticleAnimator(view, bitmap, new Rect(0, 0, 100, 100));
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        assertFalse(animator.draw(canvas));
        animator.start();
        assertTrue(animator.draw(canvas));
    }
}
