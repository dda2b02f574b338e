/*
 * Lists the user's teams as rows with a logo, a name and two toggles for live and news push
 * notifications. getView inflates a row only when no recycled view is given, caches its child
 * views in a Tag holder, and binds the position's UserTeam on every call. The adapter is also the
 * toggles' click listener: binding stores the UserTeam in each toggle's tag, and onClick reads it
 * back to record the new checked state. Those changes go straight into the objects of the list
 * passed to the constructor, which is kept, not copied.
 */
package com.valberex.fm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valberex.fm.R;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.UserTeam;
import com.valberex.fm.ui.base.FMBaseAdapter;

import java.util.ArrayList;

public class DialogPushAdapter extends FMBaseAdapter implements View.OnClickListener{

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<UserTeam> mUserTeams;
	
	public DialogPushAdapter(Context context, LayoutInflater inflater, ArrayList<UserTeam> userTeams){
		mInflater 	= inflater;
		mContext 		= context;
		mUserTeams	= userTeams;
	}
	
	@Override
	public int getCount() {
		return mUserTeams.size();
	}

	@Override
	public UserTeam getItem(int position) {
		return mUserTeams.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mUserTeams.get(position).getTeamId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view == null){
			view = mInflater.inflate(R.layout.item_dialog_push, null);
			Tag tag = new Tag();
			tag.uiImageLogo		= (ImageView)view.findViewById(R.id.image_logo);
			tag.uiTextTeam		= (TextView)view.findViewById(R.id.text_team);
			tag.uiTextTeam.setTypeface(Utils.getTypeFace(mContext));
			tag.uiToggleNews	= (ToggleButton)view.findViewById(R.id.toggle_news);
			tag.uiToggleNews.setTypeface(Utils.getTypeFace(mContext));
			// The listener is attached once per inflated row; which team a click refers to comes
			// from the toggle tags set on each bind below.
			tag.uiToggleNews.setOnClickListener(this);
			tag.uiToggleLives	= (ToggleButton)view.findViewById(R.id.toggle_lives);
			tag.uiToggleLives.setTypeface(Utils.getTypeFace(mContext));
			tag.uiToggleLives.setOnClickListener(this);
			view.setTag(tag);
		}
		UserTeam userTeam = getItem(position);
		Tag tag = (Tag)view.getTag();
		Utils.getImageLoader(mContext).displayImage(userTeam.getTeam().getImage(), tag.uiImageLogo, Utils.getImageLoaderDisplayOptions());
		tag.uiTextTeam.setText(userTeam.getTeam().getName());
		// Checked state is set on every bind because a recycled toggle would otherwise keep the
		// state of the row it showed before.
		tag.uiToggleLives.setChecked(userTeam.hasPushLive());
		// Re-tagging each bind keeps a recycled toggle pointing at its current team, not the
		// earlier one.
		tag.uiToggleLives.setTag(userTeam);
		tag.uiToggleNews.setChecked(userTeam.hasPushNews());
		tag.uiToggleNews.setTag(userTeam);
		return view;
	}

	@Override
	public void onClick(View view) {
		UserTeam userTeam = (UserTeam)view.getTag();
		
		// By the time onClick runs, isChecked already gives the toggle's new state, so it is
		// copied as is.
		if(view.getId() == R.id.toggle_lives){
			userTeam.setPushLive(((ToggleButton)view).isChecked());
		} else if(view.getId() == R.id.toggle_news){
			userTeam.setPushNews(((ToggleButton)view).isChecked());
		}
	}

	private class Tag{
		public ImageView uiImageLogo;
		public TextView uiTextTeam;
		public ToggleButton uiToggleNews;
		public ToggleButton uiToggleLives;
	}
	
}
