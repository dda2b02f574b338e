package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for the Google Play services analytics Tracker: there is no analytics service here, so
 * screen names and hits are dropped and nothing goes over the network.
 */
public class Tracker {

	public void setScreenName(String screenName) {
	}

	/**
	 * Drops the hit, unlike the real Tracker, which sends it.
	 */
	public void send(Map<String, String> hit) {
	}
}
