// Stand-in for ShareSDK's stored sign-in data of one platform: the signed-in user's id.
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;

    public String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }
}
