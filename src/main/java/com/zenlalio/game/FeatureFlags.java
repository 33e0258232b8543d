/*
 * Holds two compile-time feature switches, both set to false.
 */
package com.zenlalio.game;

public class FeatureFlags {
	public static final boolean FEATURE_ADVANCED = false;	
	public static final boolean FEATURE_ADVANCED_BILLING = false;
}
