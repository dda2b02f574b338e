package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play services analytics HitBuilders: each builder collects its fields
 * in a map under the analytics parameter names, which Tracker.send takes.
 */
public class HitBuilders {

	public static class EventBuilder {
		private Map<String, String> mHit = new HashMap<String, String>();

		public EventBuilder() {
			mHit.put("&t", "event");
		}

		public EventBuilder set(String key, String value) {
			mHit.put(key, value);
			return this;
		}

		public EventBuilder setCategory(String category) {
			return set("&ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("&el", label);
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mHit);
		}
	}

	public static class AppViewBuilder {
		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "screenview");
			return hit;
		}
	}
}
