package com.zenlalio.yljt.download;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.d.c.c;
import com.zenlalio.game.R;

/**
 * Static helpers that load an image into an ImageView. The two later methods swallow every
 * exception, so a failure leaves the view as it was.
 */
public class ImageLoader2 {
    /*
     * 加载图片
     */
    public static void loadImage(Context context, String url, ImageView target) {

        com.bumptech.glide.d_2.c(context)
                .b(url)
                .a(R.drawable.loading)
                .c(R.drawable.icon_desc_smallimg_placeholder)
                .a(c.a())
                .k()
                .a(target);
    }

    /*
     * 加载图片(支持gif)
     */
    public static void loadImageWithGifSupport(Context context, String url,
                                               ImageView target) {
        try {
            // Only these three spellings count as gif, so ".gIf" takes the plain branch. A null
            // url throws here and is swallowed.
            if (url.contains(".gif") || url.contains(".GIF") || url.contains(".Gif")) {
                com.bumptech.glide.d_2.c(context)
                        .b(url)
                        .a(new com.bumptech.glide.f.a.g(target));
            } else {
                com.bumptech.glide.d_2.c(context)
                        .b(url)
                        .a(target);
            }
        } catch (Exception e) {

        }
    }

    public static void loadImage(Context context, int imageId, ImageView target) {
        try {
            com.bumptech.glide.d_2.c(context).b(imageId)
                    .a(target);
        } catch (Exception e) {

        }
    }

}
