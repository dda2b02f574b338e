package com.inmobi.monetization;

import java.util.Map;

/**
 * Stand-in for the InMobi 4.x SDK's IMBannerListener: the callbacks of a banner.
 */
public interface IMBannerListener {
	public void onBannerInteraction(IMBanner banner, Map<String, String> params);
	public void onBannerRequestFailed(IMBanner banner, IMErrorCode errorCode);
	public void onBannerRequestSucceeded(IMBanner banner);
	public void onDismissBannerScreen(IMBanner banner);
	public void onLeaveApplication(IMBanner banner);
	public void onShowBannerScreen(IMBanner banner);
}
