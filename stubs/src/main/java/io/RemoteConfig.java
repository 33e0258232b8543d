// Stand-in for the remote config service: values come from the app's local "remote_config" preferences, 0 when unset.
package io;

import android.app.AppGlobals;
import android.content.Context;

public class RemoteConfig {
    public static long getLong(String key) {
        return AppGlobals.getInitialApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE).getLong(key, 0L);
    }
}
