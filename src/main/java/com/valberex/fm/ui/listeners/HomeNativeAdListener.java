/*
 * Fills a home-screen ad block from an InMobi native ad. The constructor hides the block. On
 * success the listener parses the ad's JSON content, shows its icon, title and subtitle, attaches
 * the ad to a placeholder layout inside the block, then makes the block visible and clickable with
 * the landing URL stored as its tag. A click opens that URL through a chooser and reports the
 * click back to the ad; on failure the block is hidden.
 */
package com.valberex.fm.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMNative;
import com.inmobi.monetization.IMNativeListener;
import com.valberex.fm.R;
import com.valberex.fm.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used with InMobi Ads to load an ad when opening a Home view
 */
public class HomeNativeAdListener implements IMNativeListener, View.OnClickListener {
	/**
	 * Ad block; must contain the image, title, content and placeholder views that are looked up on
	 * success.
	 */
	private LinearLayout mAdContent;
	private Context mContext;
	private IMNative mNativeAd;
	
	public HomeNativeAdListener(Context context, LinearLayout adContent) {
		mContext = context;
		mAdContent = adContent;
		// Hidden from the start so the empty block does not show while the request is pending.
		mAdContent.setVisibility(View.GONE);
	}

	@Override
	public void onNativeRequestFailed(IMErrorCode errorCode) {
		mAdContent.setVisibility(View.GONE);
	}

	/**
	 * Display the ad content (image, title and description)
	 */
	@Override
	public void onNativeRequestSucceeded(IMNative nativeAd) {
		try {
			// Malformed content throws JSONException, caught below; the block then keeps its
			// previous visibility and no click listener is set.
			JSONObject jsonAd = new JSONObject(nativeAd.getContent());
			String title = jsonAd.optString("title");
			String content = jsonAd.optString("subtitle");
			String imageUrl = null;
			String link = jsonAd.optString("landing_url");
			JSONObject icon;
			
			JSONObject xxhdpi = jsonAd.optJSONObject("icon_xxhdpi");
			JSONObject xhdpi = jsonAd.optJSONObject("icon_xhdpi");
			JSONObject hdpi = jsonAd.optJSONObject("icon_hdpi");
			JSONObject mdpi = jsonAd.optJSONObject("icon_mdpi");
			
			// Takes the densest icon present, from xxhdpi down to mdpi; for example, content with
			// only icon_hdpi and icon_mdpi uses the hdpi url, and with none imageUrl stays null.
			if (xxhdpi != null) {
				icon = xxhdpi;
				imageUrl = icon.optString("url");
			} else if (xhdpi != null) {
				icon = xhdpi;
				imageUrl = icon.optString("url");
			} else if (hdpi != null) {
				icon = hdpi;
				imageUrl = icon.optString("url");
			} else if (mdpi != null) {
				icon = mdpi;
				imageUrl = icon.optString("url");
			}
			
			ImageView uiImageAd = (ImageView) mAdContent.findViewById(R.id.image_ad);
			TextView uiTextAdTitle = (TextView) mAdContent.findViewById(R.id.text_ad_tite);
			TextView uiTextAdContent = (TextView) mAdContent.findViewById(R.id.text_ad_content);
			RelativeLayout dumbLayoutForInmobi = (RelativeLayout) mAdContent.findViewById(R.id.dumb_view_for_inmobi);
			
			Utils.getImageLoader(mContext).displayImage(imageUrl, uiImageAd, Utils.getImageLoaderDisplayOptions());
			uiTextAdContent.setText(content);
			uiTextAdTitle.setText(title);
			
			nativeAd.attachToView(dumbLayoutForInmobi);
			mAdContent.setVisibility(View.VISIBLE);
			mAdContent.setOnClickListener(this);
			mAdContent.setClickable(true);
			// The landing URL travels as the view's tag, and onClick reads it back from the
			// clicked view.
			mAdContent.setTag(link);
			
			// Assigned only here, in the same path that registers the click listener, so onClick
			// always finds it set.
			mNativeAd = nativeAd;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the ad is clicked, open a link into an external browser
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Reads back the landing URL stored as the tag in onNativeRequestSucceeded.
		intent.setData(Uri.parse((String)v.getTag()));
		// A chooser with no title lets the user pick which app opens the link.
		Intent chooser = Intent.createChooser(intent, null);
		mContext.startActivity(chooser);
		mNativeAd.handleClick(null);
	}
}
