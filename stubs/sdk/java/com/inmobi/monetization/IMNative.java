package com.inmobi.monetization;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Stand-in for the InMobi 4.x SDK's IMNative: no ad network here, so every load ends in
 * onNativeRequestFailed with NO_FILL, posted on the main looper as the SDK answers; no ad is ever
 * loaded, so there is no content to show, attach or click.
 */
public class IMNative {

	private IMNativeListener mListener;

	public IMNative(String appId, IMNativeListener listener) {
		mListener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onNativeRequestFailed(IMErrorCode.NO_FILL);
			}
		});
	}

	public String getContent() {
		// Always null; the SDK returns loaded ad content.
		return null;
	}

	public void attachToView(ViewGroup view) {
	}

	public void detachFromView() {
	}

	public void handleClick(HashMap<String, String> params) {
	}
}
