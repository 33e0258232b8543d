package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 裁剪遮罩：正方形裁剪框左右各缩进horizontalPadding并竖直居中，框外部分调暗，框上画一圈白线。
 */
public class CropMaskView extends View {

    private int horizontalPadding;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropMaskView(Context context) {
        super(context);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int frameSize = width - horizontalPadding * 2;
        int top = (height - frameSize) / 2;
        int bottom = top + frameSize;
        int right = width - horizontalPadding;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xaa000000);
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, bottom, width, height, paint);
        canvas.drawRect(0, top, horizontalPadding, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        canvas.drawRect(horizontalPadding, top, right, bottom, paint);
    }
}
