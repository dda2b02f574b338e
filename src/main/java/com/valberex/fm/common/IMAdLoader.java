/*
 * Sizes an InMobi banner view to its slot and hides it when the ad fails, is dismissed or sends
 * the user out of the app. The constructor registers the loader as the banner's listener. run
 * reads the banner's current pixel width, converts it to dp and loads the largest size that fits,
 * and the listener callbacks set the banner to GONE.
 */
package com.valberex.fm.common;

import android.content.Context;
import android.view.View;

import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;

import java.util.Map;

public class IMAdLoader implements Runnable, IMBannerListener
{
	private Context mContext;
	private IMBanner mUiBanner;
		
	public IMAdLoader(Context context, IMBanner uiBanner)
	{
		mContext = context;
	    mUiBanner = uiBanner;
	    mUiBanner.setIMBannerListener(this);
	}
	
	// Picks the largest InMobi banner size (728x90, 468x60 or 320x50 dp) that fits the slot width
	public void run()
	{
		if (mContext != null) 
		{
			float density = mContext.getResources().getDisplayMetrics().density;
			// Example: a 1000 px banner at density 2 is 500 dp, so the 468 branch runs and sets
			// the layout to round(936.5) = 937 by round(120.5) = 121 px. Below 320 dp, including a
			// width of 0, nothing loads.
			float slotWidthDp = mUiBanner.getWidth() / density;
			
			if (slotWidthDp >= 728.0F) 
			{
				mUiBanner.setAdSize(11);

				mUiBanner.getLayoutParams().width = Math.round(728.0F * density + 0.5F);
				mUiBanner.getLayoutParams().height = Math.round(90.0F * density + 0.5F);
				
				mUiBanner.loadBanner();
			} 
			else if (slotWidthDp >= 468.0F) 
			{
				mUiBanner.setAdSize(12);

				mUiBanner.getLayoutParams().width = Math.round(468.0F * density + 0.5F);
				mUiBanner.getLayoutParams().height = Math.round(60.0F * density + 0.5F);
				
				mUiBanner.loadBanner();
			} 
			else if (slotWidthDp >= 320.0F) 
			{
				mUiBanner.setAdSize(15);

				mUiBanner.getLayoutParams().width = Math.round(320.0F * density + 0.5F);
				mUiBanner.getLayoutParams().height = Math.round(50.0F * density + 0.5F);
				
				mUiBanner.loadBanner();
			}
		} 
	}

	@Override
	public void onBannerInteraction(IMBanner banner, Map<String, String> params) {
		
	}

	@Override
	public void onBannerRequestFailed(IMBanner banner, IMErrorCode errorCode) {
		banner.setVisibility(View.GONE);
	}

	@Override
	public void onBannerRequestSucceeded(IMBanner banner) {
		
	}

	@Override
	public void onDismissBannerScreen(IMBanner banner) {
		banner.setVisibility(View.GONE);
	}

	@Override
	public void onLeaveApplication(IMBanner banner) {
		banner.setVisibility(View.GONE);
	}

	@Override
	public void onShowBannerScreen(IMBanner banner) {
		
	}
	
}
