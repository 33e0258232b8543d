package com.zenlalio.yljt.ad;

/**
 * Personalised-ads switch for the GDT splash ads.
 */
public class GdtHelper {

    private static boolean limitPersonalAds;

    /**
     * Applies the user's personalised-ads choice and returns whether personalised ads are now
     * limited, i.e. true when the choice is off.
     */
    public static boolean setPersonalStatus(boolean personalStatus) {
        limitPersonalAds = !personalStatus;
        return limitPersonalAds;
    }
}
