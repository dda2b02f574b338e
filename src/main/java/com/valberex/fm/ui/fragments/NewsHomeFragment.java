/*
 * Shows the stored news list on the home tab, with a native ad listener filling the list adapter.
 * The listener receives the stored items, the items-per-row count and the scroll position. When
 * the activity is created, the fragment marks the news tab as checked and loads from local
 * storage. The refresh menu item starts GetNewsTask and shows the progress bar. Its finishing
 * broadcast hides the bar and reloads the list while keeping the scroll position. A tapped item
 * either opens the news details after an analytics event, or opens the ad link in a chooser.
 */
package com.valberex.fm.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMNative;
import com.valberex.fm.R;
import com.valberex.fm.adapters.HomeNewsAdapter;
import com.valberex.fm.adapters.items.NewsItem;
import com.valberex.fm.common.NetworkResponse;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.News;
import com.valberex.fm.tasks.GetNewsTask;
import com.valberex.fm.ui.base.BaseFragment;
import com.valberex.fm.ui.listeners.FragmentListener;
import com.valberex.fm.ui.listeners.NewsClickListener;
import com.valberex.fm.ui.listeners.NewsListNativeAdListener;

import java.util.ArrayList;

public class NewsHomeFragment extends BaseFragment implements NewsClickListener {
	
	private HomeNewsAdapter mNewsAdapter;
	/**
	 * Native ad request, replaced on every loadNews. It is kept so that onDestroyView can detach
	 * it and so that ad taps can be passed to it.
	 */
	private IMNative mImNative;

	// UI References
    private IMBanner mUiBannerContent;
	private ListView mUiListNews;
	/**
	 * Only handed to the native ad listener, together with the banner; this fragment uses it
	 * nowhere else.
	 */
	private RelativeLayout mUiDumbViewForInmobi; 
	
	public NewsHomeFragment() {
		super();
		// Without this the host never calls onCreateOptionsMenu, and the refresh item would not
		// appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout_ attributes on the root of fragment_news_home
		// are not resolved against the container.
		View view = inflater.inflate(R.layout.fragment_news_home, null);
		mUiBannerContent = (IMBanner) view.findViewById(R.id.banner_content);
		mUiListNews = (ListView) view.findViewById(R.id.list_news);
		mUiDumbViewForInmobi = (RelativeLayout) view.findViewById(R.id.dumb_view_for_inmobi);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		((FragmentListener) getActivity()).setCheckedMenu(R.id.radio_news);
		// true forces a fresh empty adapter, so the list starts over rather than keeping the old
		// scroll row.
		loadNews(true);
	}
	
	@Override
	public void onDestroyView() {
		if(mImNative != null) {
			// Detached while the views still exist, before the base class tears them down.
			mImNative.detachFromView();
		}
		super.onDestroyView();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_news_home, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		int id = item.getItemId();
		
		if(id == R.id.item_refresh) {
			updateNews();
			consumed = true;
		} else {
			consumed = super.onOptionsItemSelected(item);
		}
		
		return consumed;
	}

	// ========================================= PRIVATE HELPERS =========================================
	private void updateNews() {
		// The result comes back as ACTION_GET_NEWS_FINISHED in onReceiveBroadcast, which hides the
		// progress bar shown on the next line.
		new GetNewsTask(getActivity(), false, false).executeOnExecutor(Utils.getExecutorForTask(GetNewsTask.class));
		((FragmentListener) getActivity()).setProgressBarVisible(true);
	}
	
	@SuppressWarnings("deprecation")
	private void loadNews(boolean scrollTop) {
		// Reads news of type TYPE_NEWS from local storage, not from the network.
		ArrayList<News> data = News.getAll(getActivity(), News.TYPE_NEWS);
		// Two items per row in portrait and four otherwise. The same count sizes the images
		// through Utils.getNewsImageHeight and is passed to the ad listener.
		int newsPerLine = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 4;
		int position = 0;
		// A reload with an existing adapter keeps that adapter and its first visible row. After a
		// refresh, for example, the row at the top stays the position given to the listener.
		if(mNewsAdapter != null && !scrollTop) {
			position = mUiListNews.getFirstVisiblePosition();
			mImNative = new IMNative(getString(R.string.im_nat1_id), new NewsListNativeAdListener(mNewsAdapter, data, newsPerLine, position, mUiDumbViewForInmobi, mUiBannerContent, getActivity()));
			// The adapter gets no items here; the stored data is handed only to the listener.
			mImNative.loadAd();
		} else if(mUiListNews != null) {
			mNewsAdapter = new HomeNewsAdapter(getActivity(), getLayoutInflater(null), new ArrayList<NewsItem[]>(), Utils.getNewsImageHeight(getActivity(), newsPerLine), true);
			mNewsAdapter.setOnNewsClickListener(this);
			mUiListNews.setAdapter(mNewsAdapter);
			// Read after the new adapter is set, so the position refers to the freshly attached
			// adapter.
			position = mUiListNews.getFirstVisiblePosition();
			mImNative = new IMNative(getString(R.string.im_nat1_id), new NewsListNativeAdListener(mNewsAdapter, data, newsPerLine, position, mUiDumbViewForInmobi, mUiBannerContent, getActivity()));
			mImNative.loadAd();
		}
	}

	// =========================================== LISTENERS ============================================= 
	@Override
	public void onNewsClick(NewsItem item) {
		// Type 1 is a regular news, type 0 an InMobi native ad
		if(item.getType() == NewsItem.TYPE_NEWS){
			Tracker tracker = Utils.getTracker(getActivity());
	    	sendAnalytics(tracker, item);
			
			((FragmentListener) getActivity()).openNewsDetails(item.getNews(), false);
		} else if(item.getType() == NewsItem.TYPE_AD) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(item.getAdLink()));
			intent = Intent.createChooser(intent, null);
			// The click goes to the native ad object before the chooser opens the ad link.
			mImNative.handleClick(null);
			startActivity(intent);
		}
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		// The progress bar is hidden before the action is checked, so any broadcast reaching this
		// fragment hides it.
		NetworkResponse response = (NetworkResponse) intent.getSerializableExtra(EXTRA_NETWORK_RESULT);
		((FragmentListener) getActivity()).setProgressBarVisible(false);
		
		if(ACTION_GET_NEWS_FINISHED.equals(action)) {
			// RESULT_OK means the fetch succeeded, so the list is reloaded while keeping the
			// scroll position. Any other result shows the response message.
			if(response.getResult() == Activity.RESULT_OK) {
				loadNews(false);
			} else {
				Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void sendAnalyticsEvent(Tracker tracker) {
		
	}
	
	/**
	 * Sends one event labelled with the news title, then a screen view hit on the same tracker.
	 */
	public void sendAnalytics(Tracker tracker, NewsItem item) {
		HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
		event.setCategory("News");
		event.setAction("Toutes les news");
		event.setLabel(item.getNews().getTitle());
		tracker.send(event.build());
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
}
