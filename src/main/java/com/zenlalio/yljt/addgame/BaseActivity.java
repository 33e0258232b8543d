/*
 * Sets up the system bars, then builds the screen through three abstract hooks called in a fixed
 * order: createContentView, initViews, initData. On every resume it draws a colored view the
 * height of the status bar into the decor view. It keeps a single such view in statusBarView and
 * removes the previous one before adding a new one. It also resolves views by resource name
 * through ResourceUtil2 and offers toast and toolbar helpers.
 */
package com.zenlalio.yljt.addgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.game.R;
import com.zenlalio.yljt.addgame.ResourceUtil2;

import java.lang.reflect.Method;

/**
 * 基类的作用：
 *          1、统一Context Resource的获取方式
 *          2、定义Activity初始化方式
 *          3、适配并定制Activity统一风格
 */
public abstract class BaseActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";
    /**
     * Cached in onCreate before the hooks run, so subclasses can use them in initViews and
     * initData.
     */
    protected Context mContext;
    protected Resources mResources;
    protected String mPackageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mResources = getResources();
        mPackageName = getPackageName();

        // On Lollipop and later, content is laid out under a transparent status bar. On KitKat
        // only, translucent status is used, and translucent navigation is added only when
        // hasNavigationBar reports no navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (!hasNavigationBar(this)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
        // The content view must be set before initViews so lookups find views, and initData runs
        // after the views exist.
        setContentView(createContentView());
        initViews();
        initData();
    }
    public boolean hasNavigationBar(Activity activity) {
        Resources rs = activity.getResources();
        // The framework resource config_showNavigationBar gives the default answer; if it is
        // absent, id is 0 and the answer stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = false;
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // The system property qemu.hw.mainkeys, read by reflection, overrides that value: "1"
            // means no navigation bar and "0" means one is present. Any other value, or a
            // reflection failure, keeps the resource value.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            Log.w("TAG", e);
        }
        return hasNavigationBar;

    }

    protected abstract void initViews();

    protected abstract View createContentView();


    protected abstract void initData();
    public  <T extends View> T findViewByName(String name) {
        // The id is resolved by resource name at each call, and the cast is unchecked, so a view
        // of another type fails with ClassCastException where the result is assigned.
        return (T) findViewById(ResourceUtil2.getIdId(name, mContext));
    }

    public  <T extends View> T findChildViewByName(String name, View root) {
        return (T) root.findViewById(ResourceUtil2.getIdId(name,mContext));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume using the app_toolbar color resource.
        setStatusBarBackground(this,ResourceUtil2.getColorId(this ,"app_toolbar"));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * 显示toast
     * @param msg
     */
    public void showToast(String msg){
        ToastUtils.showToast(mContext, msg);
    }

    /**
     * 设置toolbar
     * @param title
     * @param isShowBack
     */
    public void setToolbarTitle(String title, boolean isShowBack){
        TextView tvTitle = null;
        ImageView ivBack = null;
        try {
            // If the layout lacks tv_toolbar or iv_back, the exception from the missing view is
            // caught and ignored, and the remaining setup is skipped.
            tvTitle = (TextView) this.findViewById(R.id.tv_toolbar);
            ivBack = (ImageView) this.findViewById(R.id.iv_back);
            tvTitle.setText(title);
            if (isShowBack) {
                ivBack.setVisibility(View.VISIBLE);
            } else {
                ivBack.setVisibility(View.GONE);
            }
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }catch (Exception e){
        }
    }

    /**
     * The one status bar view currently added to the decor view, kept so it can be removed before
     * a replacement is added.
     */
    private View statusBarView;
    @SuppressLint("NewApi")
    public void setStatusBarBackground(Context activity, int bgResid) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

            // The activity argument must be an Activity, since it is cast to reach its window.
            Window window = ((Activity) activity).getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // 生成一个状态栏大小的矩形
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtil2.getStatusBarHeight(mContext));
            // 先移除之前添加的状态栏
            removeStatusBarView(this);
            // Removing the old view first keeps repeated onResume calls from stacking status bar
            // views.
            statusBarView = new View(this);
            statusBarView.setBackgroundResource(bgResid);
            statusBarView.setLayoutParams(layoutParams);
            decorView.addView(statusBarView);
            ViewGroup rootView = (ViewGroup) ((ViewGroup) this
                    .findViewById(android.R.id.content)).getChildAt(0);
            if (rootView != null) {
                // fitsSystemWindows on the first child of the content frame pads the layout so it
                // does not sit under the added bar.
                rootView.setFitsSystemWindows(true);
                rootView.setClipToPadding(true);
            }
        }
    }

    /**
     * 移除状态栏
     */
    public void removeStatusBarView(Context activity) {

        // Nothing to do below KitKat or when no status bar view has been added yet.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        if (statusBarView == null) return;
        try {
            Window window = ((Activity) activity).getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            decorView.removeView(statusBarView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
