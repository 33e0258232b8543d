// Stand-in for the ad SDK's rewarded-ad callbacks (no ad network here).
package io;

import java.util.List;

public interface RewardedAdListener {
    void onError(String error);

    void onAdListLoaded(List<RewardedAd> adList);

    void onRewarded(RewardedAd ad);

    void onAdClicked(RewardedAd ad);

    void onAdLoaded(RewardedAd ad);

    void onAdClosed(RewardedAd ad);
}
