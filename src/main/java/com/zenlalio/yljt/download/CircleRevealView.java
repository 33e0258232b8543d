/*
 * Draws a filled circle in the toolbar colour that grows from a given point to cover the screen,
 * or shrinks back to nothing at the screen centre. reveal and hide each step the radius once, then
 * a Handler re-posts its message every 10 ms, changing the radius by 90 px per step until it
 * reaches the screen diagonal or zero. Each step invalidates the view so onDraw paints the current
 * circle. Each call cancels the other direction's pending messages, so the two loops never run at
 * once.
 */
package com.zenlalio.yljt.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zenlalio.game.R;

public class CircleRevealView extends View {
	public CircleRevealView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
	}

	public CircleRevealView(Context context) {
		this(context, null);
	}

	private Context context;
	private Paint paint;
	private float radius = 0;
	private static final int STEP_SIZE = 90;
	private static final int ALPHA_OPAQUE = 255;
	private static final int MSG_EXPAND = 0;
	private static final int MSG_SHRINK = 1;

	private int centerX;
	private int centerY;
	private int maxRadius;
	private int screenCenterX;
	private int screenCenterY;

	private void initPaint() {
		radius = 0;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(getContext().getResources().getColor(R.color.app_toolbar));
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(ALPHA_OPAQUE);
		maxRadius = getMax();
	}

	public void reveal(int x, int y) {
		centerX = x;
		centerY = y;
		handler.removeMessages(MSG_SHRINK);
		grow();
		handler.sendEmptyMessageDelayed(MSG_EXPAND, 0);
	}

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * the view.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_EXPAND:
					grow();
					// On a 1080x1920 screen maxRadius is 2202, so a full reveal takes 25 steps,
					// the last one clamped, about a quarter of a second.
					if (radius < maxRadius) {
						handler.removeMessages(MSG_EXPAND);
						handler.sendEmptyMessageDelayed(MSG_EXPAND, 10);
					}
					break;

				case MSG_SHRINK:
					shrink();
					if (radius > 0) {
						handler.removeMessages(MSG_SHRINK);
						handler.sendEmptyMessageDelayed(MSG_SHRINK, 10);
					}
					break;
				default:
					break;
			}
		}
	};

	public void hide() {
		// The shrink is centred on the screen, not on the point passed to reveal.
		centerX = screenCenterX;
		centerY = screenCenterY;
		handler.removeMessages(MSG_EXPAND);
		shrink();
		handler.sendEmptyMessageDelayed(MSG_SHRINK, 0);
	}

	private void shrink() {
		radius -= STEP_SIZE;
		if (radius < 0) {
			radius = 0;
		}
		invalidate();
	}

	private void grow() {
		radius += STEP_SIZE;
		if (radius > maxRadius) {
			radius = maxRadius;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(centerX, centerY, radius, paint);
	}

	// Screen diagonal as the largest radius; also records the screen center
	private int getMax() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels;
        screenCenterX = screenWidth / 2;
        screenCenterY = screenHeight / 2;
        return (int) Math.sqrt(Math.abs(Math.pow(screenHeight, 2) + Math.pow(screenWidth, 2)));
	}
}
