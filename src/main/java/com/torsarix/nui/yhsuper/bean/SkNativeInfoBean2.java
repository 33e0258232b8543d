package com.torsarix.nui.yhsuper.bean;

import com.zenlalio.yljt.download.AppInfo;

/**
 * A stored clone (one package in one virtual user), kept as JSON by SkInfoUtils. Its apk path is
 * the AppInfo path, so getApkPath() and getPath() are the same.
 */
public class SkNativeInfoBean2 extends AppInfo {

    private boolean hasShowRedDot;
    private boolean openNotice;
    private int messageBadge;

    public SkNativeInfoBean2() {
    }

    public String getApkPath() {
        return getPath();
    }

    public void setApkPath(String apkPath) {
        setPath(apkPath);
    }

    public boolean isHasShowRedDot() {
        return hasShowRedDot;
    }

    public void setHasShowRedDot(boolean hasShowRedDot) {
        this.hasShowRedDot = hasShowRedDot;
    }

    public boolean isOpenNotice() {
        return openNotice;
    }

    public void setOpenNotice(boolean openNotice) {
        this.openNotice = openNotice;
    }

    public int getMessageBadge() {
        return messageBadge;
    }

    public void setMessageBadge(int messageBadge) {
        this.messageBadge = messageBadge;
    }
}
