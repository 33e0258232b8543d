package com.zenlalio.yljt.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads icons from a url into an ImageView and keeps the loaded bitmaps in memory by url.
 */
public class ImageLoader {

    private static ImageLoader instance;
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** The bitmap loaded earlier for this url, or null. */
    public Bitmap getCachedBitmap(String url) {
        return url == null ? null : cache.get(url);
    }

    /**
     * Loads the url into the view; with memoryCache the bitmap is kept for getCachedBitmap, and
     * with onlyIfEmpty the view is left alone when it already shows an image.
     */
    public void display(Context context, final String url, final ImageView view, final boolean memoryCache, final boolean onlyIfEmpty) {
        Bitmap cached = getCachedBitmap(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (memoryCache) {
                    cache.put(url, resource);
                }
                if (!onlyIfEmpty || view.getDrawable() == null) {
                    view.setImageBitmap(resource);
                }
            }
        });
    }
}
