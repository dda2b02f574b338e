package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the Google Play services GoogleCloudMessaging client: there is no GCM server here,
 * so register() makes a registration id on this machine and unregister() has nothing to tell.
 */
public class GoogleCloudMessaging {

	private static GoogleCloudMessaging sInstance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleCloudMessaging();
		}
		return sInstance;
	}

	public String register(String... senderIds) throws IOException {
		// Unlike the real register, this never contacts GCM.
		return "local-" + UUID.randomUUID().toString().replace("-", "");
	}

	public void unregister() throws IOException {
	}
}
