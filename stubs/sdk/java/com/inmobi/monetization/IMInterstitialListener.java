package com.inmobi.monetization;

import java.util.Map;

/**
 * Stand-in for the InMobi 4.x SDK's IMInterstitialListener: the callbacks of an interstitial.
 */
public interface IMInterstitialListener {
	public void onDismissInterstitialScreen(IMInterstitial interstitial);
	public void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode errorCode);
	public void onInterstitialInteraction(IMInterstitial interstitial, Map<String, String> params);
	public void onInterstitialLoaded(IMInterstitial interstitial);
	public void onLeaveApplication(IMInterstitial interstitial);
	public void onShowInterstitialScreen(IMInterstitial interstitial);
}
