package com.inmobi.monetization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for the InMobi 4.x SDK's IMBanner: no ad network here, so every banner load ends in
 * onBannerRequestFailed with NO_FILL, posted on the main looper as the SDK answers.
 */
public class IMBanner extends RelativeLayout {

	private IMBannerListener mListener;

	public IMBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAppId(String appId) {
	}

	public void setAdSize(int adSize) {
	}

	public void setIMBannerListener(IMBannerListener listener) {
		mListener = listener;
	}

	public void loadBanner() {
		// Always NO_FILL, whereas the real SDK requests an ad.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onBannerRequestFailed(IMBanner.this, IMErrorCode.NO_FILL);
				}
			}
		});
	}
}
