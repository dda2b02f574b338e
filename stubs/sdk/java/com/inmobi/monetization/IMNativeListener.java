package com.inmobi.monetization;

/**
 * Stand-in for the InMobi 4.x SDK's IMNativeListener: the callbacks of a native ad.
 */
public interface IMNativeListener {
	public void onNativeRequestFailed(IMErrorCode errorCode);
	public void onNativeRequestSucceeded(IMNative nativeAd);
}
