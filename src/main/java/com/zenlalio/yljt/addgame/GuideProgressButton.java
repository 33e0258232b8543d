/*
 * Fills a half-transparent white rounded rectangle from the left edge in proportion to progress /
 * maxProgress, beneath the button's normal text. setProgress redraws at once, while setMax and
 * setIsProgressEnable take effect on the next draw.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.zenlalio.game.R;

public class GuideProgressButton extends AppCompatButton {
    private boolean progressEnabled = true;
    private long progress;
    private long maxProgress = 100;
    private Paint paint;

    public GuideProgressButton(Context context) {
        this(context, null);
    }

    public GuideProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.shape_guide_button);
        paint = new Paint();
        paint.setColor(Color.parseColor("#80ffffff"));
        paint.setAntiAlias(true);
    }

    public GuideProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }


    public void setIsProgressEnable(boolean isEnabled) {
        progressEnabled = isEnabled;
    }

    public void setMax(long max) {
        maxProgress = max;
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progressEnabled) {
            int totalWidth = getMeasuredWidth();
            int bottom = getBottom();
            // Rounded to the nearest pixel: progress 30 of 100 on a 200 px wide button gives 60.5,
            // truncated to 60.
            int progressWidth = (int) (progress * 1f / maxProgress * totalWidth + 0.5f);
            RectF rectF = new RectF();
            rectF.left = rectF.top = 0;
            rectF.right = progressWidth;
            rectF.bottom = bottom;
            canvas.drawRoundRect(rectF, 10, 10, paint);
        }

        // The overlay is drawn before super.onDraw so the button text stays on top.
        super.onDraw(canvas);
    }
}
