package com.telmeno.domultiple.db;

/**
 * The notification setting of one clone: a package in one virtual user.
 */
public class AppSetting {
    private final String packageName;
    private final int userId;
    private boolean enabled;

    public AppSetting(String packageName, int userId, boolean enabled) {
        this.packageName = packageName;
        this.userId = userId;
        this.enabled = enabled;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
