/*
 * Supplies the live-scores item for the ActionBarSherlock action bar. onCreateActionView inflates
 * a counter and a button, fills the counter from locally stored top lives and running matches, and
 * hides both views when nothing is live. A tap on the button becomes a local broadcast with
 * ACTION_OPEN_LIVES, which a receiver elsewhere in the app acts on.
 */
package com.valberex.fm.providers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionProvider;
import com.valberex.fm.R;
import com.valberex.fm.common.Constants;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.LiveMatch;
import com.valberex.fm.objects.TopLive;

/**
 * Provider to display lives in ActionBar
 */
public class LiveProvider extends ActionProvider implements View.OnClickListener, Constants {
	
	
	private Context mContext;
	private LayoutInflater mInflater;
	
    /**
     * Both views are assigned only in onCreateActionView, so they stay null until the action bar
     * asks for the view.
     */
    private TextView mUiTextLiveCount;
    private Button mUiButtonLive;
    
    public LiveProvider(Context context) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateActionView() {
    	View actionView = mInflater.inflate(R.layout.action_item_live, null);
    	mUiTextLiveCount = (TextView)actionView.findViewById(R.id.text_live_count);
    	mUiButtonLive = (Button)actionView.findViewById(R.id.button_live);
    	mUiButtonLive.setTypeface(Utils.getTypeFace(mContext));
    	mUiButtonLive.setOnClickListener(this);
    	
    	int liveCount = TopLive.count(mContext);
    	// live matches with status 1 in round 0
    	int liveMatchs = LiveMatch.countByStatusAndRound(mContext, LiveMatch.STATUS_RUNNING, 0L);
    	// The badge shows the larger of the two counts, not their sum: 3 top lives and 5 running
    	// matches display 5. With both at 0 the whole item is gone. The counts are read only here,
    	// so the badge changes only when the view is created again.
    	if (liveCount > 0 || liveMatchs > 0) {
    		mUiTextLiveCount.setText(String.valueOf(Math.max(liveCount, liveMatchs)));
    		mUiTextLiveCount.setTypeface(Utils.getTypeFace(mContext));
    		mUiTextLiveCount.setVisibility(View.VISIBLE);
    		mUiButtonLive.setVisibility(View.VISIBLE);
    	} else {
    		mUiTextLiveCount.setVisibility(View.GONE);
    		mUiButtonLive.setVisibility(View.GONE);
    	}
    	return actionView;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return true;
    }

    /*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(ACTION_OPEN_LIVES);
		// The package-name category limits delivery to local receivers whose filter declares that
		// category.
		intent.addCategory(mContext.getPackageName());
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		
	}
	
}
