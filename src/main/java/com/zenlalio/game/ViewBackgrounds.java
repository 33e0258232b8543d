/*
 * Sets a view's background with View.setBackground on API 16 and later, and with
 * setBackgroundDrawable below that, from either a resource id or a Drawable.
 */
package com.zenlalio.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class ViewBackgrounds {
	
	public static void setBackgroundDrawable(int d,View v, Resources r) {
		// An id of zero or below is ignored, and the current background stays in place.
		if (d>0) {
			if (Build.VERSION.SDK_INT>=16) {
				v.setBackground(r.getDrawable(d));
			}else {
				v.setBackgroundDrawable(r.getDrawable(d));
			}
		}
	}
	
	public static void setBackgroundDrawable(int d,View v, Context r) {
		if (d>0) {
			if (Build.VERSION.SDK_INT>=16) {
				v.setBackground(r.getResources().getDrawable(d));
			}else {
				v.setBackgroundDrawable(r.getResources().getDrawable(d));
			}
		}
	}
	
	

	public static void setBackground(View view, Drawable bg){
		if (Build.VERSION.SDK_INT>=16) {
			view.setBackground(bg);
		}else {
			view.setBackgroundDrawable(bg);
		}
	}

}
