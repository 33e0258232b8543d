// Stand-in for a ShareSDK sign-in/share platform: no sign-in service is reachable here, so
// showUser reports the platform unavailable unless a test handed it a user (ShareSDK.setTestUser).
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    /** Action code handed to the listener for showUser. */
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void SSOSetting(boolean disabled) {
        this.ssoDisabled = disabled;
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.setUserId(null);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        ShareSDK.TestUser user = ShareSDK.testUser(name);
        if (user == null) {
            if (listener != null) {
                listener.onError(this, ACTION_USER_INFOR,
                        new IllegalStateException(name + " sign-in is not available"));
            }
            return;
        }
        db.setUserId(user.userId);
        if (listener != null) {
            listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>(user.userface));
        }
    }

    /** What a share to this platform carries. */
    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String site;
        private String siteUrl;
        private String text;
        private String imageUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public String getSiteUrl() {
            return siteUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
