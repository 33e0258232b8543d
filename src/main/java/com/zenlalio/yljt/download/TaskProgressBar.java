package com.zenlalio.yljt.download;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * Draws up to three segments: osColor up to splitX, myColor from splitX up to progress, and
 * lastColor for the rest of the track.
 */
public class TaskProgressBar extends ProgressBar {

    protected static final int DEFAULT_VALUE = 0x00;
    private static final int DEFAULT_HEIGHT_DP = 15;
    private static final int DEFAULT_WIDTH_DP = 15;
    private static final int DEFAULT_CORNER_DP = 9;
    protected int width;
    protected Paint paint = new Paint();
    protected int barHeight = dpToPx(DEFAULT_HEIGHT_DP);
    protected float cornerRadius = dpToPx(DEFAULT_CORNER_DP);
    /**
     * Set to twice the corner radius, 18dp, for example 54px at density 3.
     */
    protected float offset = dpToPx(2 * DEFAULT_CORNER_DP);
    protected int trackHeight = dpToPx(DEFAULT_HEIGHT_DP);
    protected int osColor;
    protected int lastColor;
    protected int myColor;
    private RectF rect;
    private int myMemory;
    private float splitX;
    private Context mContext;
    private Resources resources;
    private String packageName;
    private int colorResId;

    public TaskProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        resources = context.getResources();
        packageName = context.getPackageName();

        // Falls back to the plain color when the blue variant is absent, which is when
        // getIdentifier returns 0.
        colorResId = getResourceId("task_os_color", "color");

        if (AppStyleConfig.isBlue(context.getApplicationContext())) {
            int newColor = getResourceId("task_os_color" + "_blue", "color");
            if (newColor != 0) {
                colorResId = newColor;
            }
        }
        // getColor throws when a lookup returned 0, so all three color resources must exist.
        osColor = resources.getColor(colorResId);

        colorResId = getResourceId("task_last_color", "color");
        lastColor = resources.getColor(colorResId);

        colorResId = getResourceId("task_my_color", "color");
        myColor = resources.getColor(colorResId);
        rect = new RectF();
        paint.setAntiAlias(true);
    }

    /**
     * Uses the same units as getMax; any fraction is dropped.
     */
    public void setMyMemory(float memory) {

        myMemory = (int) memory;
    }

    public TaskProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, DEFAULT_VALUE);
    }

    // onMeasure方法表示重新测量进度条的高度
    // 测量完成后，会调用onDraw()方法画进度条
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
        // Width available for drawing, with padding removed; onDraw relies on it being set here
        // first.
        width = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

    private int measureHeight(int measureSpec) {

        int measureMode = MeasureSpec.getMode(measureSpec);
        int measureSize = MeasureSpec.getSize(measureSpec);
        // With EXACTLY the parent's size is used as given; otherwise the bar asks for padding plus
        // the taller of bar and track, capped under AT_MOST.
        if (measureMode != MeasureSpec.EXACTLY) {
            int padding = getPaddingTop() + getPaddingBottom();
            int desiredSize = padding + Math.max(barHeight, trackHeight);
            if (measureMode == MeasureSpec.AT_MOST) {
                measureSize = Math.min(desiredSize, measureSize);
            } else {
                measureSize = desiredSize;
            }
        }
        return measureSize;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // With max 100, memory 40 and width 300, splitX is 0.4*300+offset, that is 120 plus 18dp.
        float radio = myMemory * 1.0f / getMax();
        int splitWidth = width;
        splitX = radio * splitWidth + offset;
        canvas.translate(getPaddingLeft(), (getHeight() - trackHeight) / 2);
        float radio2 = getProgress() * 1.0f / getMax();
        int progressWidth = (int) (radio2 * width);

        // The remaining track starts offset before the progress end, so its rounded left end lies
        // under the filled bar and no gap shows.
        float circleStart = progressWidth - offset;
        paint.setColor(lastColor);
        paint.setStrokeWidth(trackHeight);
        // With no progress the track is one rounded rectangle over the full width.
        if (progressWidth == 0) {
            rect.set(progressWidth, 0, width, barHeight);
        } else {
            canvas.drawLine(circleStart, barHeight / 2, width - cornerRadius, barHeight / 2, paint);
            rect.set(circleStart, 0, width, barHeight);
        }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        if (progressWidth > 0) {
            paint.setStrokeWidth(barHeight);
            // Below splitX the whole progress is one rounded osColor rectangle; the line then
            // fills in its straight middle.
            if (progressWidth < splitX) {
                paint.setColor(osColor);
                rect.set(0, 0, progressWidth, barHeight);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            }
            if (progressWidth > cornerRadius && progressWidth <= splitX) {
                canvas.drawLine(cornerRadius, barHeight / 2, progressWidth, barHeight / 2, paint);
            }
            if (progressWidth > splitX) {
                paint.setColor(osColor);
                rect.set(0, 0, splitX, barHeight);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                canvas.drawLine(cornerRadius, barHeight / 2, splitX, barHeight / 2, paint);
                paint.setColor(myColor);
                canvas.drawLine(splitX, barHeight / 2, progressWidth, barHeight / 2, paint);
            }
        }
        canvas.restore();
    }

    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    protected int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources()
                .getDisplayMetrics());
    }

    private int getResourceId(String resurceName, String type) {
        // Returns the lookup result without touching the colorResId field.
        return resources.getIdentifier(resurceName, type, this.packageName);
    }
}
