/*
 * Builds and shows an Android PopupWindow from options collected by its Builder. Each Builder
 * setter writes straight into one private CustomPopup, and build() turns those fields into a
 * PopupWindow through createPopup. The show methods then only position that window, do nothing
 * while no window exists, and return the instance for chaining.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

@SuppressWarnings("deprecation")
public class CustomPopup {

    private boolean                           focusable        = true;                                        // 默认获取焦点
    private boolean                           outsideTouchable = true;                                        // 默认设置可以点击外围消失
    private int                               width;                                                          // 指定宽度
    private int                               height;                                                         // 指定高度
    /**
     * Used only when contentView is null; setLayoutResId and setContentView clear each other, so
     * whichever is called last wins.
     */
    private int                               layoutResId      = -1;                                          // 指定布局ID
    private PopupWindow                       popupWindow;
    /**
     * As with inputMethodMode and softInputMode, -1 means the PopupWindow default is kept.
     */
    private int animationStyle = -1;       // 指定popupWindow的弹出动画
    private boolean clippingEnabled = true; // 是否将popupWindow裁剪在屏幕范围内
    private boolean ignoreCheekPress = false; // 是否忽略脸颊按压事件
    private int inputMethodMode = -1;      // popupWindow的 弹出的时候可以接收输入
    private PopupWindow.OnDismissListener    dismissListener; // 指定popupWindow 的dissmiss监听
    private int softInputMode = -1;          // popwindow 的 setSoftInputMode 属性
    private boolean touchable = true;         // popupWindow是否可触摸
    private Context                           context;
    private View                              contentView;
    private View.OnTouchListener              touchListener;                                                  // 外部传入OnTouchListener


    /**
     * Before build this is the size given to setSize; after a build with either dimension at 0, it
     * is the measured content size.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    // 显示PopupWindow
    public CustomPopup showAsDropDownAt(View anchor,
                                            int xoff, int yoff) {
        if (popupWindow != null) {
            popupWindow.showAsDropDown(anchor, xoff, yoff);
        }
        return this;
    }

    public CustomPopup showAsDropDown(View anchor) {
        if (popupWindow != null) {
            popupWindow.showAsDropDown(anchor);
        }
        return this;
    }

    /**
     * The showAsDropDown overload that takes a gravity exists from API 19 (KitKat), hence the
     * annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public CustomPopup showAsDropDownWithGravity(View anchor,
                                                     int xoff, int yoff, int gravity) {
        if(popupWindow != null){
            popupWindow.showAsDropDown(anchor, xoff, yoff, gravity);
        }
        return this;
    }

    public CustomPopup showAtLocation(View parent, int gravity, int x, int y) {
        if (popupWindow != null) {
            popupWindow.showAtLocation(parent, gravity, x, y);
        }
        return  this;
    }

    // 将popupWindow的属性赋值给指定的popupWindow
    private void applyOptions(PopupWindow popupWindow){
        // The -1 and null checks keep the PopupWindow defaults for options that were never set;
        // focus, background and outside touch are applied afterwards in createPopup.
        popupWindow.setClippingEnabled(this.clippingEnabled);
        if(ignoreCheekPress){
            popupWindow.setIgnoreCheekPress();
        }
        if(inputMethodMode != -1){
            popupWindow.setInputMethodMode(inputMethodMode);
        }
        if(softInputMode != -1){
            popupWindow.setSoftInputMode(softInputMode);
        }
        if (dismissListener != null) {
            popupWindow.setOnDismissListener(dismissListener);
        }
        if (touchListener != null) {
            popupWindow.setTouchInterceptor(touchListener);
        }
        popupWindow.setTouchable(touchable);
    }

    // 创建popupWindow
    private PopupWindow createPopup() {
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        }
        // 按指定宽高创建PopupWindow，未指定时自适应内容
        if(width != 0 && height != 0){
            popupWindow = new PopupWindow(contentView, width, height);
        }else{
            // Both dimensions must be non-zero to be used, so a size of 300x0 also falls here and
            // wraps content.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (animationStyle != -1) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        // 绑定PopupWindow的属性值
        applyOptions(popupWindow);

        popupWindow.setFocusable(focusable);
        // A fully transparent background; older platform versions dismiss a PopupWindow on an
        // outside touch only when a background is set.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(outsideTouchable);
        if(width == 0 || height == 0){
            // measure(0,0) passes UNSPECIFIED specs, so the content reports its natural size,
            // which then replaces the stored width and height.
            popupWindow.getContentView().measure(0,0);
            this.width = popupWindow.getContentView().getMeasuredWidth();
            this.height = popupWindow.getContentView().getMeasuredHeight();
        }
        // Applies the changed settings to the window if it is already showing.
        popupWindow.update();
        return popupWindow;
    }

    public void dismiss(){
        if(popupWindow != null){
            popupWindow.dismiss();
        }
    }

    /**
     * Each setter changes the single popup made in the constructor, so a Builder reused after
     * build() changes and rebuilds that same instance.
     */
    public static class Builder {
        private CustomPopup popup;

        public Builder(Context context) {
            popup = new CustomPopup(context);
        }

        // 设置具体宽高
        public Builder setSize(int width, int height) {
            popup.width = width;
            popup.height = height;
            return this;
        }

        // 设置焦点
        public Builder setFocusable(boolean focusable) {
            popup.focusable = focusable;
            return this;
        }

        // 设置布局ID
        public Builder setLayoutResId(int layoutResId) {
            popup.layoutResId = layoutResId;
            popup.contentView = null;
            return this;
        }

        // 设置显示的视图
        public Builder setContentView(View contentView) {
            popup.contentView = contentView;
            popup.layoutResId = -1;
            return this;
        }

        // 设置点击外围消失
        public Builder setOutsideTouchable(boolean outsideTouchable) {
            popup.outsideTouchable = outsideTouchable;
            return this;
        }

        // 设置弹出PopupWindow的动画
        public Builder setAnimationStyle(int animationStyle){
            popup.animationStyle = animationStyle;
            return this;
        }

        public Builder setClippingEnabled(boolean enabled){
            popup.clippingEnabled = enabled;
            return this;
        }

        public Builder setInputMethodMode(int mode){
            popup.inputMethodMode = mode;
            return this;
        }

        public Builder setIgnoreCheekPress(boolean ignore){
            popup.ignoreCheekPress = ignore;
            return this;
        }

        public Builder setSoftInputMode(int softInputMode) {
            popup.softInputMode = softInputMode;
            return this;
        }

        public Builder setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
            popup.dismissListener = onDismissListener;
            return this;
        }

        public Builder setTouchable(boolean touchable){
            popup.touchable = touchable;
            return this;
        }

        public Builder setTouchInterceptor(View.OnTouchListener touchInterceptor){
            popup.touchListener = touchInterceptor;
            return this;
        }

        // 创建PopupWindow
        public CustomPopup build() {
            // Creates the window but does not show it; one of the show methods must be called
            // afterwards.
            popup.createPopup();
            return popup;
        }
    }

    /**
     * Private, so instances come only from Builder.
     */
    private CustomPopup(Context context) {
        this.context = context;
    }
}
