/*
 * Gives fragment activities a coloured status bar on API 19 and later. It makes the system bar
 * translucent and lays a plain view of the bar's height, with the given background, over the
 * window's decor view. setStatusBarAlpha changes that same view, so it only has a view to work on
 * after setStatusBarColor has run on API 19 or later.
 */
package com.zenlalio.yljt.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zenlalio.yljt.addgame.ResourceUtil2;

public class BaseFragmentActivity extends FragmentActivity{
    private View statusBarView;
    private final static String TAG = "BaseFragmentActivity";

    @SuppressLint("NewApi")
    public void setStatusBarColor(Context mContext,int colorId){
        if (Build.VERSION.SDK_INT >= 19) {
            Window window =((Activity) mContext).getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) window.getDecorView();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            statusBarView = new View(this);
            statusBarView.setBackgroundResource(colorId);
            statusBarView.setLayoutParams(layoutParams);
            decorView.addView(statusBarView);
            // The first child of the content frame is the activity's own layout. Fitting it to
            // system windows pads it below the translucent bar, so the coloured view does not sit
            // over its content.
            ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            viewGroup.setFitsSystemWindows(true);
            viewGroup.setClipToPadding(true);
        }
    }

    public int getStatusBarHeight(){
        return ResourceUtil2.getStatusBarHeight();
    }

    @SuppressLint("NewApi")
    public void setStatusBarAlpha(float alpha){
        // The argument is inverted: 0 leaves the bar opaque and 1 makes it fully transparent; for
        // example 0.25 gives alpha 0.75.
        statusBarView.setAlpha(1-alpha);
    }

}
