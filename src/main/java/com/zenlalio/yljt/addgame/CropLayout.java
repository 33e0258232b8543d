/*
 * Stacks a ZoomImageView under a CropMaskView, both filling the layout. Both get the same
 * horizontal padding so the mask's window and the image's clip area line up. getCroppedBitmap
 * returns whatever the image view's clip() produces.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

public class CropLayout extends RelativeLayout {

    private ZoomImageView zoomImageView;

    private CropMaskView maskView;

    private int horizontalPadding = 20;

    public CropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        zoomImageView = new ZoomImageView(context);
        maskView = new CropMaskView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(zoomImageView, layoutParams);
        addView(maskView, layoutParams);

        // Converts the 20 dp default to pixels before passing it to both children; at a density of
        // 3 this is 60 pixels.
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalPadding,
                getResources().getDisplayMetrics());
        zoomImageView.setHorizontalPadding(horizontalPadding);
        maskView.setHorizontalPadding(horizontalPadding);
    }

    public ZoomImageView getZoomImageView() {
        return zoomImageView;
    }

    public void setHorizontalPadding(int hp) {
        this.horizontalPadding = hp;
    }

    public Bitmap getCroppedBitmap() {
        Bitmap bitmap = zoomImageView.clip();
        return bitmap;
    }
}
