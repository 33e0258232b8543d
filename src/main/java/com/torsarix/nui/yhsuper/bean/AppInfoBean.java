package com.torsarix.nui.yhsuper.bean;

import android.graphics.drawable.Drawable;

/**
 * @brief app信息
 */
public class AppInfoBean {
    /**
     * Public fields with no accessors; any of them may be null.
     */
    public String appName;//app名称
    public String appDesc;//app描述信息
    public Drawable appIcon;//app图标
   public String appPackageName;//app包名
}
