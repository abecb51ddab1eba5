// Stand-in for the ad service's entry point (stubs/ads): initializing does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	/**
	 * The real call starts up the Mobile Ads SDK.
	 */
	public static void initialize(Context context, String applicationId) {
	}
}
