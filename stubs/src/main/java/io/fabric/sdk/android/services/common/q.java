// Stand-in for the Fabric SDK's current-time provider: a() is the wall clock in milliseconds.
package io.fabric.sdk.android.services.common;

public class q {
    public long a() {
        return System.currentTimeMillis();
    }
}
