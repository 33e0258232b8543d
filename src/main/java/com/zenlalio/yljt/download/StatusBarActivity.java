/*
 * Tints the status-bar strip of any activity that extends this class by adding a plain View, as
 * tall as the status bar, to the window's decor view and filling it with the drawable named
 * "app_toolbar". onResume reapplies the tint each time the activity comes forward.
 * applyStatusBarTint first removes the view it added before, through clearStatusBarTint, so the
 * shared statusBarView field tracks the single tint view in the decor. API 21 and up draw a
 * transparent system bar over the view, API 19–20 request a translucent status bar, and lower
 * levels change nothing.
 */
package com.zenlalio.yljt.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zenlalio.yljt.addgame.ResourceUtil2;

public class StatusBarActivity extends Activity {
	private static final String TAG = "BaseActivity";
	/**
	 * 状态栏
	 */
	private View statusBarView;

	@SuppressLint("NewApi")
    public void applyStatusBarTint(android.content.Context context, int res) {
        // Below API 19 the method does nothing, and statusBarView keeps whatever value it already
        // had, possibly null.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = ((Activity) context).getWindow();
            // On 21+ the translucent flag is cleared and the bar background is drawn transparent,
            // so the added view shows through; on 19–20 the translucent flag lets the decor extend
            // under the bar instead.
            if (Build.VERSION.SDK_INT >= 21) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
            // The height comes from getStatusBarHeight, so the view covers just the bar strip at
            // the top of the decor.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            // Removes the view added by an earlier call before the field is replaced; without
            // this, each onResume would stack one more tint view into the decor.
            clearStatusBarTint(this);
            statusBarView = new View(this);
            statusBarView.setBackgroundResource(res);
            statusBarView.setLayoutParams(layoutParams);
            decorViewGroup.addView(statusBarView);

            // The content's first child is made to fit system windows so its content is padded
            // below the bar and not hidden under the tint view; if content has no child yet, this
            // step is skipped.
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
            if (rootView != null) {
                rootView.setFitsSystemWindows(true);
                rootView.setClipToPadding(true);
            }
        }
    }

	public void clearStatusBarTint(android.content.Context context) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (statusBarView != null)
                try {
                    Window window = ((Activity) context).getWindow();
                    if (Build.VERSION.SDK_INT >= 21) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(Color.TRANSPARENT);
                    } else {
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    }
                    ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
                    decorViewGroup.removeView(statusBarView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        int statusBarHeight = ResourceUtil2.getStatusBarHeight();

        Log.v(TAG, "statusBarHeight" + statusBarHeight);
        return statusBarHeight;
    }

    @SuppressLint("NewApi")
    public void setStatusBarAlpha(float alpha) {
        // The alpha is inverted: 0 gives a fully opaque tint and 1 makes it invisible;
        // statusBarView is only assigned once applyStatusBarTint has run on API 19 or higher.
        statusBarView.setAlpha(1 - alpha);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The drawable id is looked up by name on every resume and passed as the tint background.
        applyStatusBarTint(this,ResourceUtil2.getDrawableId(this, "app_toolbar"));

    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
