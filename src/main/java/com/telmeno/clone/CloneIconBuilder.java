package com.telmeno.clone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import io.ScreenUtils;

/**
 * Draws an app icon with its clone space number in a badge at the bottom right.
 */
public class CloneIconBuilder {

    public static Bitmap buildIcon(Context context, Drawable icon, int spaceId) {
        int size = ScreenUtils.dip2px(context, 48);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (icon != null) {
            icon.setBounds(0, 0, size, size);
            icon.draw(canvas);
        }
        float radius = size / 5f;
        float cx = size - radius;
        float cy = size - radius;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius * 1.2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(spaceId), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }
}
