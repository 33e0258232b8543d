// Stand-in for the youth banner library's image loader: puts one banner item's image into its page.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, RelativeLayout view);
}
