/*
 * Wraps Glide to load an image from a URL or a drawable resource into an ImageView. The first URL
 * loader adds a loading placeholder, an error image and a cross-fade transition. The other two
 * loaders catch and drop any exception, so a failed call returns quietly.
 */
package com.zenlalio.yljt.download;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.zenlalio.game.R;

public class ImageLoader2 {
    /*
     * 加载图片
     */
    public static void loadImage(Context context, String url, ImageView target) {

        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.loading)
                .error(R.drawable.icon_desc_smallimg_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .dontAnimate()
                .into(target);
    }

    /*
     * 加载图片(支持gif)
     */
    public static void loadImageWithGifSupport(Context context, String url,
                                               ImageView target) {
        try {
            // The check only looks for ".gif" in three casings anywhere in the URL. Both branches
            // load the same URL; the gif branch goes through an explicit DrawableImageViewTarget.
            if (url.contains(".gif") || url.contains(".GIF") || url.contains(".Gif")) {
                Glide.with(context)
                        .load(url)
                        .into(new DrawableImageViewTarget(target));
            } else {
                Glide.with(context)
                        .load(url)
                        .into(target);
            }
        } catch (Exception e) {

        }
    }

    public static void loadImage(Context context, int imageId, ImageView target) {
        try {
            Glide.with(context).load(imageId)
                    .into(target);
        } catch (Exception e) {

        }
    }

}
