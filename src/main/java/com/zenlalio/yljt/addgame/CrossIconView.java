/*
 * Draws a close mark in the top-right quarter of the view: a grey rectangle with two white
 * crossing lines, whose stroke width and 8-unit insets are scaled by ratio.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class CrossIconView extends View {

    /**
     * Multiplies the stroke width and the insets; it stays 0 until setRatio is called, which
     * removes the insets.
     */
    private float ratio;

    public CrossIconView(Context context) {
        super(context);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        Paint backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(0xffa0a0a0);

        // Covers x from centerX to the right edge and y from 0 to centerY, i.e. the top-right
        // quarter.
        canvas.drawRect(centerX, 0, getWidth(), centerY, backgroundPaint);

        Paint crossPaint = new Paint();
        crossPaint.setAntiAlias(true);
        crossPaint.setStrokeWidth(3 * ratio);
        crossPaint.setColor(0xffffffff);

        // Example with a 100 by 100 view and ratio 2: x1 = 66, y1 = 16, x2 = 84, y2 = 34, a
        // diagonal from top-left to bottom-right of that box.
        float x1 = centerX + 8 * ratio;
        float y1 = 8 * ratio;
        float x2 = getWidth() - 8 * ratio;
        float y2 = centerX - 8 * ratio;
        canvas.drawLine(x1, y1, x2, y2, crossPaint);



        // Same box, other diagonal: from (66, 34) up to (84, 16) in the example above.
        x1 = centerX + 8 * ratio;
        y1 = centerX - 8 * ratio;
        x2 = getWidth() - 8 * ratio;
        y2 = 8 * ratio;
        canvas.drawLine(x1, y1, x2, y2, crossPaint);

    }
}
