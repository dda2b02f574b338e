package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the InMobi 4.x SDK's IMInterstitial: no ad network here, so every load ends in
 * onInterstitialFailed with NO_FILL, posted on the main looper as the SDK answers; with no ad
 * loaded, show() has nothing to show.
 */
public class IMInterstitial {

	private IMInterstitialListener mListener;

	public IMInterstitial(Activity activity, String appId) {
	}

	public void setIMInterstitialListener(IMInterstitialListener listener) {
		mListener = listener;
	}

	public void loadInterstitial() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.NO_FILL);
				}
			}
		});
	}

	/**
	 * Empty here; the SDK would display a loaded ad.
	 */
	public void show() {
	}
}
