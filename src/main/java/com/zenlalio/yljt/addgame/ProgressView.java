package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向进度条，进度0到100，右侧显示百分比
 */
public class ProgressView extends View {
    private static final int MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentNum;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCurrentNum(int currentNum) {
        this.currentNum = Math.max(0, Math.min(MAX, currentNum));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = currentNum + "%";
        float textWidth = paint.measureText(text) + getHeight() / 2f;
        float barWidth = getWidth() - textWidth;
        float top = getHeight() / 3f;
        float bottom = getHeight() * 2 / 3f;
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawRect(0, top, barWidth, bottom, paint);
        paint.setColor(Color.parseColor("#2D7CF6"));
        canvas.drawRect(0, top, barWidth * currentNum / MAX, bottom, paint);
        paint.setColor(Color.parseColor("#333333"));
        canvas.drawText(text, barWidth + getHeight() / 4f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
