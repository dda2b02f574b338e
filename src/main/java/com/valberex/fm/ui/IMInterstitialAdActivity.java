/*
 * Shows an InMobi interstitial over the splash layout and then moves on to HomeActivity, finishing
 * itself. onCreate starts loading the ad, and onPostCreate posts a three-second timeout on a
 * static handler. If the ad loads or fails before then, the timeout is removed. Dismissing the ad
 * or leaving the app moves on at once, unless the user has interacted with the ad; in that case
 * mCloseOnResume defers the move to the next onResume.
 */
package com.valberex.fm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.valberex.fm.R;
import com.valberex.fm.ui.base.BaseActivity;

import java.util.Map;

public class IMInterstitialAdActivity extends BaseActivity implements IMInterstitialListener {

	// Falls through to the home screen if no interstitial was loaded in time
	private static final Handler sHandler = new Handler() {
		// msg.obj is the activity that posted the timeout; calling
		// onDismissInterstitialScreen(null) takes the same path as a normal dismissal.
		@Override
		public void handleMessage(Message msg) {
			((IMInterstitialListener)msg.obj).onDismissInterstitialScreen(null);
		}
	};
	
	/**
	 * Set on ad interaction; from then on only onResume navigates, and the dismiss and leave
	 * callbacks do nothing.
	 */
	private boolean mCloseOnResume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		FacebookSdk.sdkInitialize(getApplicationContext());

		InMobi.initialize(this, this.getString(R.string.im_int_id));
		IMInterstitial interstitial = new IMInterstitial(this, this.getString(R.string.im_int_id));
		interstitial.setIMInterstitialListener(this);
		interstitial.loadInterstitial();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Three-second timeout for the ad to load; onInterstitialLoaded and onInterstitialFailed
		// cancel it.
		sHandler.sendMessageDelayed(sHandler.obtainMessage(0, this), 3000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		AppEventsLogger.activateApp(getApplicationContext(), getResources().getString(R.string.fb_app_id));

		// Handles the user returning to the app after interacting with the ad.
		if (mCloseOnResume) {
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		}
	}
	
	@Override
	public void onDismissInterstitialScreen(IMInterstitial interstitial) {
		if(!mCloseOnResume)
		{
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		}
	}

	@Override
	public void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode errorCode) {
		// removeMessages(0) drops every pending code-0 message on the shared handler, so the
		// timeout cannot navigate a second time.
		sHandler.removeMessages(0);
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}

	@Override
	public void onInterstitialInteraction(IMInterstitial interstitial, Map<String, String> params) {
		mCloseOnResume = true;
	}

	@Override
	public void onInterstitialLoaded(IMInterstitial interstitial) {
		// The timeout is cancelled before showing, otherwise it would dismiss the screen while the
		// ad is visible.
		sHandler.removeMessages(0);
		interstitial.show();
	}

	@Override
	public void onLeaveApplication(IMInterstitial interstitial) {
		if(!mCloseOnResume)
		{
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		}
	}

	@Override
	public void onShowInterstitialScreen(IMInterstitial interstitial) {
	}

}
