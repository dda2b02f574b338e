/*
 * Shows the stored flash-type news in a list, two items per row in portrait and four otherwise,
 * with an InMobi native ad set up for the list. When the activity is created, it builds an empty
 * adapter and hands the stored news, row width and scroll position to a native-ad listener. The
 * refresh menu item starts a background news task and shows the progress bar. The task's finished
 * broadcast either reloads the list through the existing adapter or toasts the task's message. A
 * tapped news item sends an analytics event and opens its details, while a tapped ad opens its
 * link in a chooser.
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

/**
 * Flashs tab fragment
 *
 */
public class FlashsHomeFragment extends BaseFragment implements NewsClickListener {

	private IMBanner mUiBannerContent;
    private ListView mUiListNews;
    private HomeNewsAdapter mNewsAdapter;
    private RelativeLayout mUiDumbViewForInmobi;
    private IMNative mImNative;

	public FlashsHomeFragment(){
		// Needed so the fragment's onCreateOptionsMenu and onOptionsItemSelected are called and
		// the refresh item appears.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_flashs_home, null);

        mUiBannerContent = (IMBanner) view.findViewById(R.id.banner_content);
        mUiListNews = (ListView) view.findViewById(R.id.list_news);
        mUiDumbViewForInmobi = (RelativeLayout) view.findViewById(R.id.dumb_view_for_inmobi);

		return view;
	}
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((FragmentListener) getActivity()).setCheckedMenu(R.id.radio_flashs);
        // Passing true always builds a new adapter, because a recreated view has a new ListView
        // that the old adapter is not attached to.
        loadNews(true);
    }

    @Override
    public void onDestroyView() {

        // mImNative stays null until loadNews has run.
        if(mImNative != null){
            mImNative.detachFromView();
        }
        super.onDestroyView();
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_flashs_home, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

    @Override
    public void sendAnalyticsEvent(Tracker tracker) {
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		// Only the refresh item is handled here; every other item goes to the superclass, and its
		// result is returned.
		if(item.getItemId() == R.id.item_refresh){

			updateNews();

		}else{
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

    private void updateNews(){

        // The new news arrive later through onReceiveBroadcast, which hides the progress bar
        // again.
        new GetNewsTask(getActivity(), false, false).executeOnExecutor(Utils.getExecutorForTask(GetNewsTask.class));

        ((FragmentListener) getActivity()).setProgressBarVisible(true);
    }

    private void loadNews(boolean refresh){

        ArrayList<News> newsList = News.getAll(getActivity(), News.TYPE_FLASH);

        int newsPerLine;
        // Any orientation other than portrait, such as landscape, gives four items per row.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            newsPerLine = 2;
        }
        else{
            newsPerLine = 4;
        }

        // After a successful refresh (refresh false, adapter present), the existing adapter and
        // the current first visible position are reused, so the list keeps its place. If there is
        // no adapter and no list view yet, nothing is loaded.
        if(mNewsAdapter != null && !refresh){

            // Each load replaces mImNative, so later ad clicks and the detach in onDestroyView use
            // the newest instance.
            mImNative = new IMNative(getString(R.string.im_nat1_id), new NewsListNativeAdListener(mNewsAdapter, newsList, newsPerLine, mUiListNews.getFirstVisiblePosition(), mUiDumbViewForInmobi, mUiBannerContent, getActivity()));
            mImNative.loadAd();

        }else if(mUiListNews != null){

            // The adapter starts with no rows, and the image height is computed from the number of
            // items per row.
            mNewsAdapter = new HomeNewsAdapter(getActivity(), getLayoutInflater(null), new ArrayList<NewsItem[]>(), Utils.getNewsImageHeight(getActivity(), newsPerLine), false);
            mNewsAdapter.setOnNewsClickListener(this);

            mUiListNews.setAdapter(mNewsAdapter);

            mImNative = new IMNative(getString(R.string.im_nat1_id), new NewsListNativeAdListener(mNewsAdapter, newsList, newsPerLine, mUiListNews.getFirstVisiblePosition(), mUiDumbViewForInmobi, mUiBannerContent, getActivity()));
            mImNative.loadAd();

        }
    }

    @Override
    public void onNewsClick(NewsItem item) {

        // Items that are neither news nor ads are ignored.
        if(item.getType() == NewsItem.TYPE_NEWS) {
            sendAnalytics(Utils.getTracker(getActivity()), item);
            ((FragmentListener) getActivity()).openNewsDetails(item.getNews(), false);
        }
        else if(item.getType() == NewsItem.TYPE_AD) {

            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setData(Uri.parse(item.getAdLink()));
            Intent intent = Intent.createChooser(target, null);

            // Reports the click to the most recently created native ad before the chooser is
            // shown.
            mImNative.handleClick(null);
            startActivity(intent);
        }
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {

        String action = intent.getAction();
        // The response is read before the action is checked, and the progress bar below is hidden
        // for any broadcast received.
        NetworkResponse response = (NetworkResponse) intent.getSerializableExtra(EXTRA_NETWORK_RESULT);

        // hide progress bar
        ((FragmentListener) getActivity()).setProgressBarVisible(false);

        // Other actions only hide the progress bar.
        if(ACTION_GET_NEWS_FINISHED.equals(action)) {
            // RESULT_OK means the news task succeeded; any other value shows the task's
            // message to the user instead.
            if(response.getResult() == Activity.RESULT_OK) {
                loadNews(false);
            }
            else {
                Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends an analytics
     * @param t
     * 			The tracker
     * @param selectedNews
     * 			The item that was selected by the user
     */
    public void sendAnalytics(Tracker t, NewsItem selectedNews){

        //construct events
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory("Flash");
        builder.setAction("Tous les flashs");
        // Category and action are fixed strings, so events differ only by the news title in the
        // label.
        builder.setLabel(selectedNews.getNews().getTitle());
        t.send(builder.build());

        //construct screenviews
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
