// Stand-in for the ad SDK's native-ad loader: there is no ad network, so it never has an ad view.
package io;

import android.content.Context;
import android.view.View;

import com.telmeno.ad.view.NativeAdViewBuilder;

public class NativeAdLoader {
    private final String placementKey;
    private final AdSuppressor adSource;

    public NativeAdLoader(String placementKey, AdSuppressor adSource) {
        this.placementKey = placementKey;
        this.adSource = adSource;
    }

    /** No ad has been filled, so no view is built. */
    public View getAdView(Context context, NativeAdViewBuilder builder) {
        return null;
    }

    public String getPlacementKey() {
        return placementKey;
    }

    public Object getAdSource() {
        return adSource;
    }
}
