// Stand-in for the cloning engine's per-clone settings record (host program, not available).
package com.telmeno.clone;

import java.util.HashMap;
import java.util.Map;

/**
 * One clone's settings (package, virtual user, enabled), kept in this process once saved.
 */
public class CustomizeAppData {

    private static final Map<String, CustomizeAppData> saved = new HashMap<>();

    public String packageName;
    public int userId;
    public boolean enabled = true;

    /** The saved settings of the clone, or new ones (enabled). */
    public static CustomizeAppData create(String packageName, int userId) {
        synchronized (saved) {
            CustomizeAppData stored = saved.get(userId + "/" + packageName);
            CustomizeAppData data = new CustomizeAppData();
            data.packageName = packageName;
            data.userId = userId;
            if (stored != null) {
                data.enabled = stored.enabled;
            }
            return data;
        }
    }

    public void save() {
        synchronized (saved) {
            saved.put(userId + "/" + packageName, this);
        }
    }
}
