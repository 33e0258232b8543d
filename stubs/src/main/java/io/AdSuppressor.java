// Stand-in for the ad SDK's ad source: keeps, per placement, the time until which it is not shown.
package io;

import android.content.Context;

public class AdSuppressor {
    public void suppress(Context context, String placementKey, long durationMs) {
        context.getSharedPreferences("ad_suppress", Context.MODE_PRIVATE).edit()
                .putLong(placementKey, System.currentTimeMillis() + durationMs).apply();
    }
}
