/*
 * Supplies the action bar item that opens or closes the MyFM panel. onCreateActionView inflates a
 * labelled layout and makes the whole layout clickable. Each click sends a local broadcast with
 * ACTION_OPEN_CLOSE_MYFM for a receiver elsewhere in the app to handle.
 */
package com.valberex.fm.providers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionProvider;
import com.valberex.fm.R;
import com.valberex.fm.common.Constants;
import com.valberex.fm.common.Utils;

public class MyFMProvider extends ActionProvider implements View.OnClickListener, Constants {
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	private LinearLayout mUiLinearMyFM;
    private TextView mUiTextMyFM;
    
    public MyFMProvider(Context context) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateActionView() {
    	View actionView = mInflater.inflate(R.layout.action_item_my_fm, null);
    	mUiLinearMyFM = (LinearLayout)actionView.findViewById(R.id.linear_myfm);
    	mUiTextMyFM = (TextView)actionView.findViewById(R.id.text_myfm);
    	mUiTextMyFM.setTypeface(Utils.getTypeFace(mContext));
    	// The listener sits on the enclosing LinearLayout rather than on the text, so a tap
    	// anywhere in the item counts.
    	mUiLinearMyFM.setOnClickListener(this);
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
		Intent intent = new Intent(ACTION_OPEN_CLOSE_MYFM);
		// Only receivers whose intent filter lists this package-name category match, and
		// LocalBroadcastManager keeps the intent inside this process.
		intent.addCategory(mContext.getPackageName());
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		
	}
	
}
