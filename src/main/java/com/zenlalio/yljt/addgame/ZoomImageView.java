/*
 * Image view that lets the user pan, pinch-zoom and double-tap an image behind a square crop
 * window, then exports that window as a bitmap. Every transform goes through one Matrix.
 * fitImageToView sets the starting scale so the image covers the window and derives the double-tap
 * and maximum scales from it. Touch handling and ZoomAnimator post further scales and
 * translations, and constrainTranslation runs after each change to keep the image edges outside
 * the window. The window is inset horizontalPadding on the left and right and verticalPadding on
 * the top and bottom, with verticalPadding computed so the window is square; clip and
 * compressToBitmap render the view and cut out that square.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

public class ZoomImageView extends ImageView implements View.OnTouchListener {
    /**
     * Multipliers applied to the fitted minimum scale: a double tap zooms to twice it, and
     * pinching stops at four times it.
     */
    private static final float MAX_INIT_SCALE = 4f;
    /**
     * Static, so every instance shares it and the most recent fitImageToView call sets it for all
     * of them; it stays at 4 until a fit happens.
     */
    public static float maxScale = MAX_INIT_SCALE;
    private float minScale = 1f;
    /**
     * True while a ZoomAnimator is running; double taps are ignored until it clears.
     */
    private boolean isAnimating = false;
    private static final float DOUBLE_TAP_INIT_SCALE = 2f;
    /**
     * Static like maxScale, so the latest fit on any instance sets it.
     */
    private static float doubleTapScale = DOUBLE_TAP_INIT_SCALE;
    /**
     * Set by fitImageToView so the crop window is square; stays 0 until the first fit.
     */
    private int verticalPadding;
    private int horizontalPadding;
    /**
     * Reused buffer for Matrix.getValues, so getScale allocates nothing.
     */
    private final float[] matrixValues = new float[9];
    /**
     * Intrinsic size of the last fitted drawable; fitImageToView refits only when the current
     * drawable's size differs from it.
     */
    private int drawableWidth;
    private int drawableHeight;
    private Matrix matrix = new Matrix();
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private int touchSlop;
    private float lastX;
    private float lastY;
    private boolean isDragging;
    /**
     * Pointer count of the previous touch event; a change resets the drag origin so that adding or
     * lifting a finger does not make the image jump.
     */
    private int lastPointerCount;
    /**
     * Cleared after the first global-layout fit; until then onMeasure does not fit, because the
     * view size may not be known yet.
     */
    private boolean needInit = true;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (isAnimating) return true;
            float x = e.getX();
            float y = e.getY();
            // Zooms toward the double-tap scale when below it, otherwise back to the fitted
            // minimum, both centred on the tap point.
            if (getScale() < doubleTapScale) {
                ZoomImageView.this.postDelayed(new ZoomAnimator(doubleTapScale, x, y), 16);
                isAnimating = true;
            }else {
                ZoomImageView.this.postDelayed(new ZoomAnimator(minScale, x, y), 16);
                isAnimating = true;
            }
            return true;
        }
    };
    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = getScale();
            float scaleFactor = detector.getScaleFactor();
            // With no drawable there is nothing to scale, but the gesture is still reported as
            // handled.
            if (getDrawable() == null){
                return true;
            }
            // Only zooms in while below max, or out while above min. Factors are clamped so the
            // result lands exactly on a limit: at scale 3.8 with max 4, a factor of 1.1 would give
            // 4.18, so it becomes 4 / 3.8, about 1.053.
            if (scale < maxScale && scaleFactor > 1.0f || scale > minScale && scaleFactor < 1.0f) {
                if (scaleFactor * scale < minScale) {
                    scaleFactor = minScale / scale;
                }
                if (scaleFactor * scale > maxScale) {
                    scaleFactor = maxScale/scale;
                }
                // Scales about the pinch focus so the point under the fingers stays put, then
                // pulls the edges back over the window.
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                ZoomImageView.this.constrainTranslation();
                setImageMatrix(ZoomImageView.this.matrix);
            }
            return true;
        }
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Runs once: the listener removes itself on the first layout pass, when getWidth and
            // getHeight are finally known.
            if (needInit) {
                ZoomImageView.this.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                fitImageToView();
                needInit = false;
            }
        }
    };

    public ZoomImageView(Context context) {
        this(context,null);
    }
    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes the view draw with whatever matrix is passed to setImageMatrix;
        // the listener registered below does the first fit after layout.
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, gestureListener);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        setOnTouchListener(this);
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Maps the drawable's intrinsic bounds through the current matrix, giving where the image sits
     * on screen; with no drawable the rect stays empty at 0,0,0,0.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = this.matrix;
        RectF rectF = new RectF();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            rectF.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // An event the gesture detector handles, such as the double tap, is not passed on to pinch
        // or drag handling.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        scaleDetector.onTouchEvent(event);
        int pointerCount = event.getPointerCount();
        float x = 0, y = 0;
        // Drags follow the centroid of all pointers: fingers at (100, 200) and (300, 400) give
        // (200, 300).
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointerCount;
        y /= pointerCount;
        if (pointerCount != lastPointerCount) {
            isDragging = false;
            lastX = x;
            lastY = y;
        }
        lastPointerCount = pointerCount;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                // Once the movement reaches touchSlop, the gesture counts as a drag for as long as
                // the pointer count stays the same.
                if (!isDragging) {
                    // 是否是拖动行为
                    isDragging = exceedsTouchSlop(dx, dy);
                }
                if (isDragging && getDrawable() != null) {
                    RectF rectF = getMatrixRectF();
                    // An image no wider than the window cannot move horizontally; the same holds
                    // vertically below.
                    if (rectF.width() <= (getWidth() - horizontalPadding * 2)){
                        dx = 0;
                    }
                    if (rectF.height() <= (getHeight() - verticalPadding * 2)){
                        dy = 0;
                    }
                    matrix.postTranslate(dx, dy);
                    ZoomImageView.this.constrainTranslation();
                    setImageMatrix(ZoomImageView.this.matrix);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zeroing the count makes the first event of the next gesture reset the drag
                // origin.
                lastPointerCount = 0;
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After the first fit, a re-measure calls the fit again, which only has an effect when the
        // drawable's intrinsic size has changed.
        if (getDrawable()!=null && getWidth()!=0 && !needInit) {
            fitImageToView();
        }
    }

    // 图片尺寸变化时重新计算缩放比例并居中显示
    private void fitImageToView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Skips the whole recomputation when the drawable size is unchanged, so changing the
        // padding alone does not refit.
        if (drawableWidth != drawable.getIntrinsicWidth() || drawableHeight != drawable.getIntrinsicHeight()) {
            drawableWidth = drawable.getIntrinsicWidth();
            drawableHeight = drawable.getIntrinsicHeight();
            int width = getWidth();
            int height = getHeight();
            // Makes the window square with side width - 2 * horizontalPadding: width 1080, height
            // 1920 and padding 40 give side 1000 and verticalPadding 460.
            verticalPadding = (height - (width - horizontalPadding * 2)) / 2;
            float scale = 1;
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            int actualW = width - horizontalPadding * 2;
            int actualH = height - verticalPadding * 2;
            // 1. height <= imageHeight && width > imageWidth 长图
            if (drawableWidth < actualW && drawableHeight >= actualH) {
                scale = (width * 1.0f - horizontalPadding * 2) / drawableWidth;
            }

            // 2. height > imageHeight && width > imageWidth 短图
            if (drawableWidth < actualW && drawableHeight < actualH) {
                // For a 500 x 800 image in a 1000 square window: max(1000/500, 1000/800) = 2,
                // which fills the width and lets the height overflow to 1600.
                scale = Math.max((width * 1.0f - horizontalPadding * 2) / drawableWidth, (height * 1.0f - verticalPadding * 2) / drawableHeight);
            }

            // 3. height <= imageHeight && width <= imageWidth 高扁图
            if (drawableWidth >= actualW && drawableHeight >= actualH) {
                scale = Math.max((width * 1.0f - horizontalPadding * 2) / drawableWidth, (height * 1.0f - verticalPadding * 2) / drawableHeight);
            }

            // 4. height > imageHeight && width <= imageWidth 宽扁图
            if (drawableWidth >= actualW && drawableHeight < actualH) {
                scale = (height * 1.0f - verticalPadding * 2) / drawableHeight;
            }
            // Overrides branches 1, 3 and 4 with the larger of the two ratios whenever either side
            // reaches the window, so the final scale is always that larger ratio and the image
            // covers the window on both axes.
            if (drawableWidth >= getWidth() - horizontalPadding * 2 || drawableHeight >= getHeight() - verticalPadding * 2) {
                scale = Math.max((getWidth() * 1.0f - horizontalPadding * 2)/drawableWidth, (getHeight() * 1.0f - verticalPadding * 2) / drawableHeight);
            }
            // The fitted scale becomes the zoom floor; the double-tap and maximum scales are fixed
            // multiples of it.
            minScale = scale;
            doubleTapScale = minScale * DOUBLE_TAP_INIT_SCALE;
            maxScale = minScale * MAX_INIT_SCALE;
            // A fresh matrix centres the drawable in the view, then scales about the view centre
            // so the image stays centred; the centring offsets use integer division, rounding
            // toward zero.
            matrix = new Matrix();
            matrix.postTranslate((width - drawableWidth) / 2, (height - drawableHeight) / 2);
            matrix.postScale(scale, scale, width / 2, height / 2);
            setImageMatrix(matrix);
        }
    }

    /**
     * Works as the zoom level because only uniform scales and translations are ever applied, so
     * MSCALE_X equals the vertical scale.
     */
    public final float getScale() {
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Renders the view, crops the window square and shrinks it until its JPEG at quality 85 is at
     * most 8 KB, then returns the shrunken bitmap.
     */
    public Bitmap compressToBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        draw(new Canvas(bitmap));
        // The crop is a square of side width - 2 * horizontalPadding, taken at the window's
        // top-left corner; the full render is recycled only when createBitmap returned a new
        // bitmap.
        Bitmap bmp2 = Bitmap.createBitmap(bitmap, horizontalPadding, verticalPadding, this.getWidth() - (horizontalPadding * 2), this.getWidth() - (horizontalPadding * 2));
        if (bmp2 != bitmap) {
            bitmap.recycle();
        }
        Log.d("===压缩前", "height" + bmp2.getHeight() + ",width" + bmp2.getWidth());

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp2.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        // JPEG size grows roughly with pixel area, so the square root of the size ratio scales
        // each side: a 32,768-byte encode gives sqrt(8192 / 32768) = 0.5. An encode already under
        // 8 KB gives a factor above 1 and enlarges the bitmap.
        float options = (float) Math.sqrt((8 * 1024.0f) / baos.toByteArray().length);
        Matrix matrix = new Matrix();
        matrix.setScale(options, options);
        Bitmap bitmap2 = Bitmap.createBitmap(bmp2, 0, 0, bmp2.getWidth(), bmp2.getHeight(), matrix, true);
        baos.reset();
        bitmap2.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        // Each pass shrinks both sides to 90% and re-encodes until the result fits, catching cases
        // the first estimate misses.
        while (baos.toByteArray().length > 8 * 1024) {
            System.out.println(baos.toByteArray().length);
            matrix.setScale(0.9f, 0.9f);
            bitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);
            baos.reset();
            bitmap2.compress(Bitmap.CompressFormat.JPEG, 85, baos);//循环判断如果压缩后图片是否大于8kb,大于继续压缩
        }
        Log.d("===压缩后", "height" + bitmap2.getHeight() + ",width" + bitmap2.getWidth());
        return bitmap2;

    }

    // 通过不断的乘上缩放因子达到逐渐放大或者缩小当前图片的功能
    private class ZoomAnimator implements Runnable {
        /**
         * Per-frame multipliers: going from scale 1 to 2 takes 11 frames, since 1.07^10 ≈ 1.967 is
         * still short and 1.07^11 ≈ 2.105 overshoots.
         */
        static final float ZOOM_IN_FACTOR = 1.07f;
        static final float ZOOM_OUT_FACTOR = 0.93f;
        private float targetScale;
        private float x;
        private float y;
        private float s;

        public ZoomAnimator(float targetScale, float x, float y) {
            this.targetScale = targetScale;
            this.x = x;
            this.y = y;
            // The direction is fixed once at construction, from the scale at the moment of the
            // tap.
            if (getScale() < targetScale) {
                // zoom in
                s = ZOOM_IN_FACTOR;
            }else {
                // zoom out
                s = ZOOM_OUT_FACTOR;
            }
        }

        @Override
        public void run() {
            // Each frame scales about the tap point, re-constrains the edges and reposts itself
            // every 16 ms until the target is reached or passed.
            matrix.postScale(s, s, x, y);
            constrainTranslation();
            setImageMatrix(matrix);
            float currentScale = getScale();
            if ((s > 1.0f && currentScale < targetScale) || (s < 1.0f && targetScale < currentScale)) {
                ZoomImageView.this.postDelayed(this, 16);
            }else {
                // The final correction lands exactly on the target, 2 / 2.105 ≈ 0.950 in the
                // example above; clearing isAnimating then lets double taps through again.
                float deltaScale = targetScale / currentScale;
                matrix.postScale(deltaScale, deltaScale, x, y);
                constrainTranslation();
                setImageMatrix(ZoomImageView.this.matrix);
                isAnimating = false;
            }

        }
    }

    // 拖动只做允许范围内的位移变换
    private void constrainTranslation() {
        // Computes one correction per axis and applies both with a single postTranslate, after any
        // scale or drag.
        float deltaX = 0;
        float deltaY = 0;
        RectF rectF = getMatrixRectF();
        int width = getWidth();
        int height = getHeight();
        // 水平方向不允许拖动出现白边
        if (rectF.width()+0.01 >= width - horizontalPadding*2) {
            if (rectF.left>horizontalPadding) {
                deltaX = -rectF.left + horizontalPadding;
            }
            if (rectF.right<width-horizontalPadding) {
                deltaX = width - horizontalPadding - rectF.right;
            }
        }
        // 竖直方向不允许拖动出现白边
        if (rectF.height()+0.01 >= height - verticalPadding*2) {
            if (rectF.top>verticalPadding) {
                deltaY = -rectF.top + verticalPadding;
            }
            if (rectF.bottom<height-verticalPadding) {
                deltaY = height - verticalPadding - rectF.bottom;
            }
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    // 判断是否超过touchSlop值(认为是移动的行为)
    private boolean exceedsTouchSlop(float dx, float dy) {
        // Straight-line distance of the move, compared with touchSlop.
        return Math.sqrt(dx * dx + dy * dy) >= touchSlop;
    }
    // 截取与遮罩相同的正方形裁剪框：左右各缩进horizontalPadding，上下各缩进verticalPadding
    public Bitmap clip() {
        // Same square as compressToBitmap, but in ARGB_8888 and without resizing; createBitmap
        // rejects a region that falls outside the rendered view, so the padding must leave room
        // for the square.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        int size = getWidth() - horizontalPadding * 2;
        return Bitmap.createBitmap(bitmap, horizontalPadding, verticalPadding, size, size);
    }

    /**
     * Constraints and cropping use the new value at once, but the fitted scale and verticalPadding
     * only pick it up at the next fit, which happens on first layout or when the drawable size
     * changes, so set it before the first layout.
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

}
