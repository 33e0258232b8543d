/*
 * Holds an app's icon, label and package name as public fields; the one-argument constructor
 * leaves icon and label null.
 */
package com.zenlalio.yljt.download;

import android.graphics.drawable.Drawable;

public class AppInfo2 {
    public AppInfo2(Drawable mIcon,String mLabel,String mPackagename){
        icon=mIcon;
        label=mLabel;
        packagename=mPackagename;
    }

    public Drawable icon; // 应用程序图标
    public String label; // 应用程序label（应用程序名称）
    public String packagename; // 应用程序包名
    public AppInfo2(String mPackagename){
        packagename=mPackagename;
    }
}
