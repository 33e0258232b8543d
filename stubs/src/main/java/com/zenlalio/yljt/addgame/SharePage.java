// Stand-in for ShareSDK's one-key share page base (vendor UI code the app subclasses): keeps the
// theme and the activity the page shows in; subclasses give the design scale.
package com.zenlalio.yljt.addgame;

import android.app.Activity;

import cn.sharesdk.onekeyshare.tcp43er48gtut;

public abstract class SharePage {
    protected final tcp43er48gtut theme;
    protected Activity activity;

    public SharePage(tcp43er48gtut theme) {
        this.theme = theme;
    }

    protected abstract float getRatio();

    protected abstract int getDesignTitleHeight();
}
