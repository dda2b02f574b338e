/*
 * Base fragment that listens for a set of local broadcast actions only between onStart and onStop,
 * passing them to the overridable onReceiveBroadcast while the fragment is still added. Each
 * onStart also hands the tracker from Utils.getTracker to the abstract sendAnalyticsEvent, so
 * every visible return of a fragment triggers it again. onActivityCreated clears the action bar's
 * custom view and title display on each creation, and onBackPressed is a hook that returns false
 * unless overridden.
 */
package com.valberex.fm.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.analytics.Tracker;
import com.valberex.fm.common.Constants;
import com.valberex.fm.common.Utils;

public abstract class BaseFragment extends SherlockFragment implements Constants {
    /**
     * Protected so subclasses can add their own actions after super.onAttach and before onStart
     * registers the filter.
     */
    protected IntentFilter mIntentFilter;
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Rebuilt on every attach; the category comes from the passed activity, so only intents
        // with no category or this package's name match.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ACTION_MY_FM_UPDATED);
        mIntentFilter.addAction(ACTION_FONT_SIZE_CHANGED);
        mIntentFilter.addAction(ACTION_GET_CLUB_FINISHED);
        mIntentFilter.addAction(ACTION_GET_MATCH_FINISHED);
        mIntentFilter.addAction(ACTION_GET_NEWS_FINISHED);
        mIntentFilter.addAction(ACTION_GET_LIVES_FINISHED);
        mIntentFilter.addAction(ACTION_PUSH_MATCH_REGISTER_FINISHED);
        mIntentFilter.addAction(ACTION_GET_TOP_LIVES_FINISHED);
        mIntentFilter.addAction(ACTION_GET_COUNTRY_LIVES_FINISHED);
        mIntentFilter.addAction(ACTION_GET_VIDEOS_FINISHED);
        mIntentFilter.addAction(ACTION_GET_VIDEO_DETAILS_FINISHED);
        mIntentFilter.addAction(ACTION_NEWS_PAGE_CHANGED);
        mIntentFilter.addCategory(activity.getPackageName());
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast queued before onStop still arrives after unregisterReceiver; a
                // fragment that has since been removed drops it.
                if (isAdded()) {
                    onReceiveBroadcast(context, intent);
                }
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each fragment starts with custom view and title display off and no custom view; a
        // subclass wanting its own must set them after calling super.
        getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSherlockActivity().getSupportActionBar().setCustomView(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including returning from the background, so the subclass's event is
        // sent once per start, not once per fragment.
        sendAnalyticsEvent(Utils.getTracker(getActivity()));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver,
                mIntentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart, so broadcasts sent while stopped are not received by this fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
    }

    public abstract void sendAnalyticsEvent(Tracker tracker);

    /**
     * Returns false unless a subclass overrides it to report a different result.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * No-op default; subclasses override it, and it is only reached while isAdded() is true.
     */
    public void onReceiveBroadcast(Context context, Intent intent) {

    }
}
