/*
 * Plain holder for one app row: icon, label, package name and selected flag.
 */
package com.telmeno.domultiple.widget;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public Drawable icon;
    public CharSequence label;
    public String packageName;
    public boolean selected;
}
