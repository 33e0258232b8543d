package com.zenlalio.game;

/**
 * Named by the home grid only for its class loader, which reads the engine's badge parcel
 * (uid -> package -> count) back; the badge broadcast itself is received by CommonAppFragment.
 */
public class BadgeReportReceiver {
}
