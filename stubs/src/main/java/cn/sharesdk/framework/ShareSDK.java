// Stand-in for ShareSDK's platform registry: one Platform per name; no sign-in service is
// reachable here, only a test's own setTestUser call makes a platform's sign-in succeed.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
    private static final Map<String, TestUser> testUsers = new HashMap<String, TestUser>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    /** For tests: the user the named platform's sign-in hands back; null userface clears it. */
    public static synchronized void setTestUser(String platformName, String userId,
            Map<String, Object> userface) {
        if (userface == null) {
            testUsers.remove(platformName);
        } else {
            testUsers.put(platformName, new TestUser(userId, userface));
        }
    }

    static synchronized TestUser testUser(String platformName) {
        return testUsers.get(platformName);
    }

    static class TestUser {
        final String userId;
        final Map<String, Object> userface;

        TestUser(String userId, Map<String, Object> userface) {
            this.userId = userId;
            this.userface = new HashMap<String, Object>(userface);
        }
    }
}
