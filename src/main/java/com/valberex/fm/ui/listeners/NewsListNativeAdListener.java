/*
 * Builds the rows of a grid-style news list, each row holding newsPerLine items, and inserts an
 * InMobi native ad as one extra item when it arrives. The constructor fills the adapter at once
 * without the ad. A successful request hides the fallback banner, turns the ad JSON into a
 * NewsItem and rebuilds the rows with it. A failed request starts loading the banner instead and
 * rebuilds without an ad. Each rebuild replaces the adapter's whole data set.
 */
package com.valberex.fm.ui.listeners;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMNative;
import com.inmobi.monetization.IMNativeListener;
import com.valberex.fm.R;
import com.valberex.fm.adapters.HomeNewsAdapter;
import com.valberex.fm.adapters.items.NewsItem;
import com.valberex.fm.common.IMAdLoader;
import com.valberex.fm.objects.News;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used with InMobi Ads to load an ad when opening a Home view
 */
public class NewsListNativeAdListener implements IMNativeListener {
	private IMNative mNativeAd;
	private RelativeLayout mUiDumbViewForInmobi;
	private HomeNewsAdapter mAdapter;
	private ArrayList<News> mNews;
	private IMBanner mBanner;
	private Context mContext;
	/**
	 * Row index used to place the ad in buildNews.
	 */
	private int mFirstVisible;
	/**
	 * Items per row; buildNews steps through the list by this value, so it must be at least 1.
	 */
	private int mNewsPerLine;
	
	public NewsListNativeAdListener(HomeNewsAdapter adapter, ArrayList<News> news, int newsPerLine, int firstVisible, RelativeLayout uiDumbViewForInmobi, IMBanner banner, Context context) {
		mUiDumbViewForInmobi = uiDumbViewForInmobi;
		mFirstVisible = firstVisible;
		mNewsPerLine = newsPerLine;
		mAdapter = adapter;
		mNews = news;
		mBanner = banner;
		mContext = context;
		
		// Shows the plain news immediately, before any ad callback arrives.
		buildNews(null);
	}

	@Override
	public void onNativeRequestFailed(IMErrorCode errorCode) {
		if (mBanner != null) {
			// Fallback path: the banner gets its app id and is loaded by an IMAdLoader posted to
			// the banner's message queue.
			mBanner.setAppId(mContext.getString(R.string.im_ban_id));
			mBanner.post(new IMAdLoader(mContext, mBanner));
		}
		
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
		// Puts the ad at the second-to-last slot of row mFirstVisible. For example, firstVisible 1
		// with 3 per line gives 1*3+3-2 = 4, the middle of the second row (indexes 3 to 5). With 1
		// per line and firstVisible 0 it gives -1, so no ad is added; likewise when the position
		// is past the last news.
		int adPosition = mFirstVisible * mNewsPerLine + mNewsPerLine - 2;
		ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();
		for (int i = 0; i < mNews.size(); i++) {
			// The ad is added before the news at that index, so the ad itself lands at adPosition
			// and the later news shift by one.
			if (i == adPosition) {
				if (adItem != null) {
					newsItems.add(adItem);
				}
			}
			
			News news = mNews.get(i);
			newsItems.add(new NewsItem(news));
		}

		ArrayList<NewsItem[]> newsArrays = new ArrayList<NewsItem[]>();
		// Splits the flat list into rows, and a short last row is padded with nulls: 7 items at 3
		// per line give rows of 3, 3 and 1 item plus two nulls.
		for (int i = 0; i < newsItems.size(); i+= mNewsPerLine) {
			NewsItem[] newsArray = new NewsItem[mNewsPerLine];
			for (int j = 0; j < mNewsPerLine; j++) {
				if (i+j < newsItems.size()) {
					newsArray[j] = newsItems.get(i+j);
				}
			}
			newsArrays.add(newsArray);
		}
	
		mAdapter.setNews(newsArrays);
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

			// Stored in the field and attached to the placeholder view before the item is
			// returned.
			mNativeAd = nativeAd;
			mNativeAd.attachToView(mUiDumbViewForInmobi);
			return new NewsItem(title, content, link, imageUrl);
		} catch (JSONException e) {
			e.printStackTrace();
			// A null item makes buildNews skip the ad, so the list shows only news.
			return null;
		}
	}
}
