package com.inmobi.commons;

import android.app.Activity;

/**
 * Stand-in for the InMobi 4.x SDK's InMobi: no ad network here, so there is nothing to
 * initialise.
 */
public class InMobi {

	/**
	 * Does nothing, unlike the SDK's initialize.
	 */
	public static void initialize(Activity activity, String appId) {
	}
}
