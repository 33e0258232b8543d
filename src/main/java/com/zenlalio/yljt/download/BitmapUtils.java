/*
 * Sizing helpers for image decoding: getImageSize picks a target size for an ImageView, and
 * calculateInSampleSize turns the bounds already stored in BitmapFactory.Options outWidth and
 * outHeight into a subsampling factor for that target.
 */
package com.zenlalio.yljt.download;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class BitmapUtils {
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
											int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Uses the larger rounded ratio; for example, 1000x800 against 200x200 gives ratios 5 and
		// 4, so 5, while rounding makes 250 wide against 200 still yield 1.
		if (height > reqHeight || width > reqWidth) {
			int widthRadio = Math.round(width * 1.0f / reqWidth);
			int heightRadio = Math.round(height * 1.0f / reqHeight);

			inSampleSize = Math.max(widthRadio, heightRadio);
		}
		return inSampleSize;
	}


	public static ImageSize getImageSize(ImageView imageView) {
		final ImageSize imageSize = new ImageSize();
		final DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();

		final ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// Each side takes the first positive value among the measured size, the layout param, the
		// private max field and the screen size.
		int width = imageView.getWidth(); // Get actual image width
		if (width <= 0)
			width = params.width; // Get layout width parameter
		if (width <= 0)
			width = getIntFieldValue(imageView, "mMaxWidth"); // Check maxWidth parameter
		if (width <= 0) {
			width = displayMetrics.widthPixels;
		}
		int height = imageView.getHeight(); // Get actual image height
		if (height <= 0)
			height = params.height; // Get layout height parameter
		if (height <= 0)
			height = getIntFieldValue(imageView, "mMaxHeight"); // Check maxHeight parameter
		if (height <= 0) {
			height = displayMetrics.heightPixels;
		}
		imageSize.width = width;
		imageSize.height = height;
		return imageSize;

	}

	/**
	 * Reads a private ImageView field by reflection; any failure, or a value outside 1 to
	 * Integer.MAX_VALUE - 1, yields 0 so the caller moves on to its next fallback.
	 */
	private static int getIntFieldValue(Object objDest, String strName) {
		int nFieldValue = 0;
		try {
			Class clsDest = ImageView.class;
			Field fldDest = clsDest.getDeclaredField(strName);
			fldDest.setAccessible(true);
			int nTempValue = fldDest.getInt(objDest);
			if (nTempValue > 0 && nTempValue < Integer.MAX_VALUE) {
				nFieldValue = nTempValue;
			}
		} catch (Exception e) {
		}
		return nFieldValue;
	}


	public static class ImageSize {
		int width;
		int height;
	}


}
