package com.valberex.fm.ui.listeners;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMNative;
import com.inmobi.monetization.IMNativeListener;
import com.valberex.fm.R;
import com.valberex.fm.adapters.DetailsNewsAdapter;
import com.valberex.fm.adapters.items.NewsItem;
import com.valberex.fm.common.IMAdLoader;
import com.valberex.fm.objects.News;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used with InMobi Ads to insert an ad into the news details list
 */
public class DetailsNewsNativeAdListener implements IMNativeListener {
	private RelativeLayout mUiDumbViewForInmobi;
	private ArrayList<News> mNews;
	private IMBanner mBanner;
	private Context mContext;
	private Handler mHandler;
	private int mFirstVisible;
	private int mCurrentPosition;
	private ListView mUiListView;
	
	/**
	 * Constructor used to load an ad
	 * @param uiListView		ListView where the ad has to be set
	 * @param news				ArrayList of News to display in the ListView
	 * @param firstVisible		Firstly visible position (used to know where to display the first ad)
	 * @param uiDumbViewForInmobi RelativeLayout where to attach the native ad
	 * @param handler			Handler
	 * @param currentPosition	Current scroll position
	 * @param banner			Banner used if no ad were received
	 * @param context			Context
	 */
	public DetailsNewsNativeAdListener(ListView uiListView, ArrayList<News> news, int firstVisible, RelativeLayout uiDumbViewForInmobi, Handler handler, int currentPosition, IMBanner banner, Context context) {
		mUiDumbViewForInmobi = uiDumbViewForInmobi;
		mCurrentPosition = currentPosition;
		mFirstVisible = firstVisible;
		mUiListView = uiListView;
		mHandler = handler;
		mNews = news;
		mBanner = banner;
		mContext = context;
		
		// The list is filled once without an ad so content shows before the request returns; a
		// later callback rebuilds it.
		buildNews(null);
	}

	@Override
	public void onNativeRequestFailed(IMErrorCode errorCode) {
		if (mBanner != null) {
			// On failure the banner is given its own app id and loaded instead of the native ad.
			mBanner.setAppId(mContext.getString(R.string.im_ban_id));
			mBanner.post(new IMAdLoader(mContext, mBanner)); 
		}
		
		// The list is rebuilt without an ad, which also restarts the delayed scroll.
		buildNews(null);
	}

	@Override
	public void onNativeRequestSucceeded(IMNative nativeAd) {
		if (mBanner != null) {
			mBanner.setVisibility(View.GONE);
		}
		
		NewsItem item = getAdItem(nativeAd);
		buildNews(item);
	}
	
	/**
	 * Insert the ad into the ArrayList of News
	 * @param adItem NewsItem to insert
	 */
	private void buildNews(NewsItem adItem) {
		ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();
		
		for (int i = 0; i < mNews.size(); i++) {
			News news = mNews.get(i);
			newsItems.add(new NewsItem(news));
			// The ad goes right after the item at mFirstVisible; if mFirstVisible is negative or
			// past the end, no ad is inserted.
			if (i == mFirstVisible) {
				if (adItem != null) {
					newsItems.add(adItem);
				}
			}
		}
		
		// Restart the automatic scroll from the current position
		mHandler.removeMessages(0);
		// The message carries mCurrentPosition as arg1 and the ListView as obj, delivered after 2
		// seconds.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(0, mCurrentPosition, 0, mUiListView), 2000L);
		
		((DetailsNewsAdapter)mUiListView.getAdapter()).setNews(newsItems);
	}
	
	/**
	 * Transform the native ad into a NewsItem
	 * @param nativeAd NativeAd
	 * @return NewsItem
	 */
	private NewsItem getAdItem(IMNative nativeAd) {
		try {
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
			
			// Icons are tried from the largest density down; if none is present imageUrl stays
			// null.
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
			
			// The ad is attached to the hidden layout, not to the list row, so the SDK can track
			// it.
			nativeAd.attachToView(mUiDumbViewForInmobi);
			return new NewsItem(title, content, link, imageUrl);
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed ad content yields null, and buildNews then inserts no ad.
			return null;
		}
	}
}
