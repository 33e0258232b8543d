/*
 * Animates a burst of particles colored from a bitmap, which a host view draws itself. The
 * constructor samples a 15x15 grid of bitmap colors and gives each particle a random size, start
 * point, arc and timing inside the given bounds. The animator runs from 0 to 1.4 over DURATION ms
 * with an accelerating curve. The host view calls draw from its own drawing code. Each call moves
 * every particle to the current animated value, paints the visible ones as circles and invalidates
 * the view so the next frame follows. draw returns false once the animator is no longer started.
 */
package com.telmeno.domultiple.widget;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.telmeno.domultiple.TelmenoApp;

import io.ScreenUtils;

import java.util.Random;

public class ParticleAnimator extends ValueAnimator {
    /**
     * 276 * 4 = 1104 ms.
     */
    static long DURATION = 276*4;

    private class Particle {
        int color;
        float startX;
        float startY;
        float x;
        float y;
        float radius;
        float alpha;
        float targetRadius;
        float peakHeight;
        float velocityX;
        float slope;
        float curvature;
        float delay;
        float tail;

        /**
         * The value is scaled down to 0..1, and the particle is hidden before delay and after 1 -
         * tail. Inside that span it is remapped to the particle's own 0..1 life, e.g. delay 0.1,
         * tail 0.2 and value 0.5 give (0.5 - 0.1) / 0.7 ≈ 0.571, which is still fully opaque.
         */
        public void update(float value) {
            value /= FLOAT_VALUES_SPAN;
            if (value < delay || value > (1-tail)) {
                alpha = 0;
            } else {
                value = (value - delay) / (1 - delay - tail);

                // Fade out during the last 30% of the particle's life.
                float fadeThreshold = 0.7f;
                alpha = value < fadeThreshold ? 1 : (1 - (value - fadeThreshold) / 0.3f);
                value *= FLOAT_VALUES_SPAN; // Rescale to 0-1.4.

                float dx = value * velocityX;
                x = startX + dx;
                // Since curvature = -slope / velocityX and slope = 4 * peakHeight / velocityX, y
                // rises by exactly peakHeight at value 0.5, returns to startY at 1.0 and falls
                // below it up to 1.4.
                y = (float) (startY - curvature * Math.pow(dx, 2)) - (dx * slope);
                // The radius grows linearly with value and passes targetRadius once value exceeds
                // 1.
                radius = minRadius + (targetRadius - minRadius) * (value);
            }
        }
    }

    private Paint paint = new Paint();
    private static final Interpolator INTERPOLATOR = new AccelerateInterpolator(0.6f);
    private static final float FLOAT_VALUES_SPAN = 1.4f;
    private Particle[] particles;
    private Rect bounds;
    private View view;

    /**
     * Converted from dp to px once, at class load, through the application context.
     */
    private static final float maxRadius = ScreenUtils.dip2px(TelmenoApp.getApp(), 5);
    private static final float spread = ScreenUtils.dip2px(TelmenoApp.getApp(), 20);
    private static final float minRadius = ScreenUtils.dip2px(TelmenoApp.getApp(), 2);
    private static final float tinyRadius = ScreenUtils.dip2px(TelmenoApp.getApp(), 1);

    public ParticleAnimator(View view, Bitmap bitmap, Rect bounds) {
        this.bounds = new Rect(bounds);
        int particleCount = 15 * 15;
        particles = new Particle[particleCount];
        // Seeded with the current time, so each burst differs.
        Random random = new Random(System.currentTimeMillis());

        // Sample a 15x15 grid of inner pixels, skipping the outer border.
        int sampleWidth = bitmap.getWidth() / 17;
        // Dividing by 17 and sampling at indices 1 to 15 skips one cell per edge, e.g. a width of
        // 170 samples x = 10, 20 … 150.
        int sampleHeight = bitmap.getHeight() / 17;
        for (int y = 0; y < 15; y++) {
            for (int x = 0; x < 15; x++) {
                particles[x + (y * 15)] = createParticle(
                        bitmap.getPixel((x + 1) * sampleWidth, (y+1) * sampleHeight), random);
            }
        }

        this.view = view;
        // The range 0..1.4 matches FLOAT_VALUES_SPAN, which update divides by.
        setFloatValues(0, FLOAT_VALUES_SPAN);
        setInterpolator(INTERPOLATOR);
        setDuration(DURATION);
    }

    private Particle createParticle(int color, Random random) {
        Particle p = new Particle();
        p.color = color;
        p.radius = minRadius;
        // One particle in five gets a radius between min and max; the rest get one between tiny
        // and min.
        if (random.nextFloat() < 0.2f) {
            p.targetRadius = minRadius + (maxRadius - minRadius) * random.nextFloat();
        } else {
            p.targetRadius = tinyRadius + (minRadius - tinyRadius) * random.nextFloat();
        }
        float variance = random.nextFloat();
        float peakHeightGaussian = 0.18f;
        p.peakHeight = bounds.height() * (random.nextFloat() * peakHeightGaussian + 0.2f);
        // A single variance value drives both choices: below 0.2 keeps the full velocity;
        // otherwise the peak rises by up to 20% and velocity is scaled by 0.6 (below 0.8) or 0.3.
        p.peakHeight = variance < 0.2f? p.peakHeight : p.peakHeight+p.peakHeight*0.2f*random.nextFloat();
        // Horizontal velocity lies in [-0.9, 0.9) times the bounds height, so particles fly both
        // left and right.
        p.velocityX = bounds.height() * (random.nextFloat() - 0.5f) * 1.8f;
        p.velocityX = variance < 0.2f? p.velocityX : p.velocityX * (variance < 0.8f? 0.6f:0.3f);
        p.slope = 4 * p.peakHeight / p.velocityX;
        p.curvature = -p.slope / p.velocityX;
        // Start points fall within a spread-sized square centred on the bounds.
        p.startX = p.x = bounds.centerX() + spread * (random.nextFloat() - 0.5f);
        p.startY = p.y = bounds.centerY() + spread * (random.nextFloat() - 0.5f);
        // delay takes up to 0.14 and tail up to 0.4 of the shared timeline, so lifetimes overlap
        // but differ.
        p.delay = random.nextFloat() * 0.14f;
        p.tail = random.nextFloat() * 0.4f;
        p.alpha = 1f;
        return p;
    }

    @Override
    public void start() {
        super.start();
        // Invalidating the bounds triggers the first frame; draw then keeps the frames coming.
        view.invalidate(bounds);
    }

    public boolean draw(Canvas canvas) {

        // Returning false tells the caller there is nothing left to draw.
        if (!isStarted()) return false;

        Particle[] particles = this.particles;
        for (Particle p : particles) {
            p.update((Float)getAnimatedValue());
            if (p.alpha > 0) {
                paint.setColor(p.color);
                paint.setAlpha( (int) (Color.alpha(p.color) * p.alpha));
                canvas.drawCircle(p.x, p.y, p.radius, paint);
            }
        }

        // The view is invalidated on every frame while the animator is started.
        view.invalidate();
        return true;
    }
}
