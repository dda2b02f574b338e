/*
 * Base activity that calls Utils.setLanguage on its base context at several lifecycle points
 * before handing each to the superclass, and forwards local broadcasts for a fixed set of actions
 * to the overridable onReceiveBroadcast hook. The filter and receiver are built in onCreate,
 * registered in onPostCreate and unregistered in onDestroy, so the activity hears these broadcasts
 * for its whole lifetime, not only while visible. Implementing Constants lets the ACTION_ names be
 * used unqualified.
 */
package com.valberex.fm.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.valberex.fm.common.Constants;
import com.valberex.fm.common.Utils;

public abstract class BaseActivity extends SherlockFragmentActivity implements Constants {
    private IntentFilter mIntentFilter;
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applied to newBase before it is attached, so the context this activity wraps has already
        // been through setLanguage.
        Utils.setLanguage(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    public void onAttachedToWindow() {
        Utils.setLanguage(getBaseContext());
        super.onAttachedToWindow();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Utils.setLanguage(getBaseContext());
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ACTION_OPEN_LIVES);
        mIntentFilter.addAction(ACTION_OPEN_CLOSE_MYFM);
        mIntentFilter.addAction(ACTION_GET_CLUB_FINISHED);
        mIntentFilter.addAction(ACTION_GET_NEWS_FINISHED);
        mIntentFilter.addAction(ACTION_GET_CLUBS_FINISHED);
        mIntentFilter.addAction(ACTION_GET_TOP_LIVES_FINISHED);
        mIntentFilter.addAction(ACTION_CONNECT_USER_FINISHED);
        mIntentFilter.addAction(ACTION_GET_LIVES_FINISHED);
        mIntentFilter.addAction(ACTION_GET_PARTNER_INFOS_FINISHED);
        // Intent filter matching passes an intent whose categories are all in the filter, so
        // intents with no category or only this package name get through, and any other category
        // is rejected.
        mIntentFilter.addCategory(getPackageName());
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onReceiveBroadcast(context, intent);
            }
        };
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Registered after the subclass's onCreate has finished, using the filter and receiver
        // built in onCreate, so both must exist by now.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                mIntentFilter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Utils.setLanguage(getBaseContext());
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Utils.setLanguage(getBaseContext());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        Utils.setLanguage(getBaseContext());
        super.onResume();
    }

    /**
     * Does nothing by default; subclasses override it, and for asynchronous sends
     * LocalBroadcastManager calls it on the main thread.
     */
    public void onReceiveBroadcast(Context context, Intent intent) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onPostCreate; without it the manager keeps a reference to
        // this receiver after the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }
}
