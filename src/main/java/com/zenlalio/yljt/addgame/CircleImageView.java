/*
 * Draws its image as a circle, center-cropped, with a ring border around it. Each image setter
 * turns its content into a Bitmap and calls updateShader. That method builds a BitmapShader and
 * recomputes both radii from the view size and border width, then updateMatrix scales and offsets
 * the shader. onDraw only paints two circles with the prepared paints. updateShader reruns on size
 * and border-width changes, and is deferred through pendingInit when the superclass constructor
 * triggers it.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    private static final int NO_OFFSET = 0;
    private static final int ZERO = 0;
    private static final int COLOR_DRAWABLE_SIZE = 1;

    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * Neither flag has a field initializer. A pendingInit set to true while the ImageView
     * constructor runs therefore survives until this class's constructor body reads it.
     */
    private boolean initialized;
    private boolean pendingInit;

    private Bitmap bitmap;
    private BitmapShader shader;

    private int imageWidth;
    private int imageHeight;

    private float imageRadius;
    private float borderRadius;

    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();

    private int borderColor = Color.parseColor("#E5EEFF");
    private int borderWidth = 6;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(DEFAULT_SCALE_TYPE);
        // Until here the final Paint, RectF and Matrix fields are still null, because ImageView's
        // constructor can call the overridden setters before subclass field initializers run.
        // updateShader therefore only records a pending call, which is replayed now.
        initialized = true;
        if (pendingInit) {
            updateShader();
            pendingInit = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any other value throws, including a scaleType taken from layout attributes. The
        // constructor sets CENTER_CROP through super.setScaleType so it does not pass through this
        // check.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        // Centers use integer halves, so a 201-pixel-wide view centers at x = 100. The border is
        // drawn second so it covers the image edge.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        // Colour does not affect geometry, so only the paint changes and the view redraws, without
        // rebuilding the shader.
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Other drawables are rendered into a new
     * ARGB_8888 bitmap of their intrinsic size. A ColorDrawable gets a 1x1 bitmap, which the CLAMP
     * shader stretches into a solid circle. Running out of memory yields null, and updateShader
     * then returns without touching the paints.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(COLOR_DRAWABLE_SIZE, COLOR_DRAWABLE_SIZE, DEFAULT_BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), DEFAULT_BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void updateShader() {
        if (!initialized) {
            pendingInit = true;
            return;
        }
        if (null == bitmap) {
            return;
        }
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        imageHeight = bitmap.getHeight();
        imageWidth = bitmap.getWidth();

        // getWidth() is 0 when this runs before layout, which gives negative radii. onSizeChanged
        // calls this again once the real size is known.
        viewBounds.set(NO_OFFSET, NO_OFFSET, getWidth(), getHeight());
        // With a 200x200 view and borderWidth 6, the stroke is centred on radius (200 - 6) / 2 =
        // 97, so its 6-pixel width spans 94 to 100. imageBounds becomes 6..194, giving imageRadius
        // 94, exactly the stroke's inner edge.
        borderRadius = Math.min((viewBounds.height() - borderWidth) / 2, (viewBounds.width() - borderWidth) / 2);

        imageBounds.set(borderWidth, borderWidth, viewBounds.width() - borderWidth, viewBounds.height() - borderWidth);
        imageRadius = Math.min(imageBounds.height() / 2, imageBounds.width() / 2);

        updateMatrix();
        invalidate();
    }

    private void updateMatrix() {
        float dx = NO_OFFSET;
        float dy = NO_OFFSET;
        float scale;

        shaderMatrix.set(null);

        // This is a cross-multiplied aspect comparison. An image relatively wider than imageBounds
        // is scaled to fit the height and shifted by half the overflow; otherwise it fits the
        // width and shifts vertically. Example: a 400x200 image into 188x188 gives scale 188 / 200
        // = 0.94 and dx = (188 - 376) / 2 = -94.
        if (imageWidth * imageBounds.height() > imageBounds.width() * imageHeight) {
            scale = imageBounds.height() / (float) imageHeight;
            dx = (imageBounds.width() - imageWidth * scale) * 0.5f;
        } else {
            scale = imageBounds.width() / (float) imageWidth;
            dy = (imageBounds.height() - imageHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Adding 0.5 and then casting truncates toward zero, so -94 becomes -93. The offset then
        // adds borderWidth because imageBounds starts at borderWidth, not 0.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);
    }
}
