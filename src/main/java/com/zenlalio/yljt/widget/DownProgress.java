/*
 * A horizontal download indicator laid out by hand: a ProgressBar with a fixed-width percentage
 * label to its right. The children are created only by the (Context, AttributeSet) constructor,
 * which is the one XML inflation calls. Every other method finds them by index, child 0 being the
 * bar and child 1 the label. onMeasure sizes the label first and gives the bar the width that
 * remains. onLayout centres both children vertically, using the height saved in onSizeChanged.
 * setProgress clamps the value and updates the bar and the label together.
 */
package com.zenlalio.yljt.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlalio.game.R;

public class DownProgress extends ViewGroup {

    private static final String TAG = "DownProgress";
    /**
     * Both values are copied in onSizeChanged. onLayout centres the children with measuredHeight,
     * which stays 0 until the first size change.
     */
    private int measuredWidth;
    private int measuredHeight;
    /**
     * Pixels per dp, set in initChildren. onMeasure multiplies dp widths by it: at density 2.0, 26
     * dp becomes 52 px.
     */
    private float density;


    public DownProgress(Context context) {
        super(context);
    }

    public DownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildren(context);
    }

    public DownProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initChildren(Context context) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        density = metrics.density;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The bar is inflated with no parent, so the layout's root size parameters are dropped;
        // onMeasure sets both children's sizes itself.
        ProgressBar mainBar = (ProgressBar) inflater.inflate(R.layout.down_progress_main, null, false);
        // The order of these addView calls fixes the indices every other method relies on: bar 0,
        // label 1.
        addView(mainBar);

        TextView textBar = (TextView) inflater.inflate(R.layout.down_progress_text,null,false);
        // The size is in sp and replaces whatever size the label layout set.
        textBar.setTextSize(16);
        addView(textBar);

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //容器的测量结果
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);


        ProgressBar mainBar = (ProgressBar) getChildAt(0);
        TextView textBar = (TextView) getChildAt(1);
        // The label gets an exact width of 26 dp, or 52 dp while it is visible, and a height of at
        // most the container's height. At density 2, a visible label is 104 px wide.
        int wSpec = MeasureSpec.makeMeasureSpec((int)(density * 26),MeasureSpec.EXACTLY);
        int hSpec = MeasureSpec.makeMeasureSpec(heightSize,MeasureSpec.AT_MOST);
        //文字可见时使用更宽的宽度
        if (textBar != null && textBar.getVisibility() == View.VISIBLE){
            wSpec = MeasureSpec.makeMeasureSpec((int)(density * 52),MeasureSpec.EXACTLY);
        }
        textBar.measure(wSpec,hSpec);



        int textBarWidth = textBar.getMeasuredWidth();

        // The bar gets exactly the width left after the label, and at most 6 dp of height. For a
        // 300 px container at density 2: a visible label leaves 300 - 104 = 196 px, and a hidden
        // one leaves 300 - 52 = 248 px.
        int wSpecs = MeasureSpec.makeMeasureSpec(widthSize - textBarWidth, MeasureSpec.EXACTLY);
        int hSpecs = MeasureSpec.makeMeasureSpec((int) (density * 6), MeasureSpec.AT_MOST);
        mainBar.measure(wSpecs, hSpecs);


        // View's default measuring gives this container the spec size for EXACTLY and AT_MOST
        // specs, so the children never change its own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void hideText(){
        TextView textBar = (TextView) getChildAt(1);
        // GONE stops the label from drawing. onMeasure still measures it at 26 dp and takes that
        // width off the bar.
        textBar.setVisibility(View.GONE);
    }

    public void setBgBlueDrawable(Context context){
        ProgressBar mainBar = (ProgressBar) getChildAt(0);
        // Only the bar's drawable changes; the label colour is left as it is, whereas
        // setBgGreenDrawable also turns the label white.
        mainBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.download_progress_blue_bg));
    }

    public void setBgGreenDrawable(Context context){

        ProgressBar mainBar = (ProgressBar) getChildAt(0);
        mainBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.download_progress_green_bg));
        //设置文字颜色
        if (getChildCount() > 1){
            TextView view = (TextView) getChildAt(1);
            if (view != null){
                view.setTextColor(Color.WHITE);
            }
        }

    }



    public void setProgressBaeDrawable(Drawable drawable){
        ProgressBar mainBar = (ProgressBar) getChildAt(0);

         mainBar.setProgressDrawable(drawable);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        ProgressBar mainBar = (ProgressBar) getChildAt(0);
        TextView textBar = (TextView) getChildAt(1);
        int mainBarHeight = mainBar.getMeasuredHeight();
        int mainBarWidth = mainBar.getMeasuredWidth();

        int textBarHeight = textBar.getMeasuredHeight();
        int textBarWidth = textBar.getMeasuredWidth();


        // Centres the bar vertically: a 40 px container and a 12 px bar give top = (40 - 12) / 2 =
        // 14.
        float top = (float) ((measuredHeight - mainBarHeight) / 2.0);
        mainBar.layout(0, (int) top, 0 + mainBarWidth, mainBarHeight + (int) top);

        // The label starts 5 px, not 5 dp, to the right of the bar's end, and is centred
        // vertically the same way as the bar.
        float l0 = 0 + mainBarWidth + 5;
        float top0 = (float) ((measuredHeight - textBarHeight) / 2.0);
        textBar.layout((int) l0, (int) top0, (int) l0 + textBarWidth, (int) top0 + textBarHeight);
    }

    /**
     * 指定进度
     *
     * @param max      最大
     * @param progress 进度
     */
    public void setProgress(int max, int progress) {
        // Values at or above max are clamped to max. Values below max, including negative ones,
        // pass through unchanged here.
        if (progress >= max) {
            progress = max;
        }
        // Every update forces the view visible, so a caller that hid it sees it reappear on the
        // next update.
        setVisibility(View.VISIBLE);
        ProgressBar mainBar = (ProgressBar) getChildAt(0);
        // ProgressBar clamps progress to its current max, so max is set first; otherwise a new
        // progress above the old max would be cut short.
        mainBar.setMax(max);
        mainBar.setProgress(progress);

        TextView textBar = (TextView) getChildAt(1);
        // The label shows the clamped progress: 30 of a max of 120 gives "25%".
        textBar.setText(formatPercent(progress, max));
        Log.d(TAG, "setProgress progress: " + progress);

    }

    public int getCurrentPrgress() {

        ProgressBar mainBar = (ProgressBar)getChildAt(0);
        // Returns the bar's stored value, which is max whenever setProgress was given more than
        // max.
        return mainBar.getProgress();
    }

    public int getMaxProgress(){

        ProgressBar mainBar = (ProgressBar)getChildAt(0);
        return mainBar.getMax();
    }



    /**
     * 格式化成百分比
     */
    public static String formatPercent(long child, long parent) {
        // A zero parent returns "0%" instead of dividing by zero. The long arithmetic keeps child
        // * 100 from overflowing for large byte counts. Integer division truncates, so 1 of 3
        // gives "33%".
        if (parent == 0) {
            return "0%";
        }
        int percent = (int) (child * 100 / parent);
        return percent + "%";
    }


}
