/*
 * Drawable that fills an isosceles triangle spanning its bounds in one color, pointing up for
 * Gravity.TOP and down for Gravity.BOTTOM. It draws by clipping the canvas to the triangle path
 * and flooding the clip with the paint color. Alpha and color filters are ignored.
 */
package com.zenlalio.yljt.addgame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;

public class TriangleDrawable extends Drawable {

    private static final String TAG = "TriangleDrawable";
    private Paint mPaint = new Paint();
    private Path path;

    private final PaintFlagsDrawFilter drawFilter;
    private Bitmap bitmap;
    private Rect rectf;
    private final int gravity;

    public TriangleDrawable(int color, int gravity) {
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        this.gravity = gravity;
    }

    @Override
    public void draw(final Canvas canvas) {
        // The filter stays on the canvas after draw returns and turns on anti-aliasing and bitmap
        // filtering for later drawing too.
        canvas.setDrawFilter(drawFilter);
        rectf = getBounds();
        path = new Path();
        if(rectf == null){
            Log.v(TAG,"rectf==null");
            return;
        }
        // The apex x uses integer division, so bounds from 0 to 15 put the apex at 7. Any gravity
        // other than TOP or BOTTOM leaves the path empty, so the clip is empty and nothing is
        // painted.
        if (gravity == Gravity.TOP) {
            //top
            path.moveTo((rectf.left + rectf.right) / 2, rectf.top);
            path.lineTo(rectf.left, rectf.bottom);
            path.lineTo(rectf.right, rectf.bottom);
        } else if (gravity == Gravity.BOTTOM) {
            path.moveTo((rectf.left + rectf.right) / 2, rectf.bottom);
            path.lineTo(rectf.left, rectf.top);
            path.lineTo(rectf.right, rectf.top);
        }
        // Save and restore keep the triangle clip from affecting whatever the canvas draws next.
        int saveCount = canvas.save();
        canvas.clipPath(path);
        canvas.drawColor(mPaint.getColor());
        canvas.restoreToCount(saveCount);

        Log.v(TAG,"color:"+mPaint.getColor());
        Log.v(TAG,"left:"+rectf.left+" right:" + rectf.right + "  bottom:"+ rectf.bottom);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
