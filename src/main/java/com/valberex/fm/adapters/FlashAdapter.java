/*
 * Shows news flashes as rows of an hour and a title, reusing recycled rows through a cached Tag
 * holder. setFlashs swaps the items inside the list given to the constructor and then tells the
 * attached view to redraw.
 */
package com.valberex.fm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valberex.fm.R;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.News;
import com.valberex.fm.ui.base.FMBaseAdapter;

import java.util.ArrayList;

public class FlashAdapter extends FMBaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<News> mFlashs;
	
	public FlashAdapter(Context context, LayoutInflater inflater, ArrayList<News> flashs){
		mInflater 	= inflater;
		mContext 		= context;
		mFlashs			= flashs;
	}
	
	public void setFlashs(ArrayList<News> flashs){
		// The stored list is emptied and refilled in place rather than replaced, so it stays the
		// same object the constructor received.
		mFlashs.clear();
		mFlashs.addAll(flashs);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mFlashs.size();
	}

	@Override
	public News getItem(int position) {
		return mFlashs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mFlashs.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view == null){
			view = mInflater.inflate(R.layout.item_home_flash, null);
			Tag tag = new Tag();
			tag.uiTextHour	= (TextView)view.findViewById(R.id.text_hour);
			// Typefaces are set only when a row is inflated, since a recycled row already has
			// them.
			tag.uiTextHour.setTypeface(Utils.getTypeFace(mContext));
			tag.uiTextTitle	= (TextView)view.findViewById(R.id.text_title);
			tag.uiTextTitle.setTypeface(Utils.getTypeFace(mContext));
			view.setTag(tag);
		}
		News flash = getItem(position);
		Tag tag = (Tag)view.getTag();
		tag.uiTextTitle.setText(flash.getTitle());
		// The hour text is built from the flash's date by Utils.flashDateToString on each bind.
		tag.uiTextHour.setText(Utils.flashDateToString(mContext, flash.getDate()));
		return view;
	}

	private class Tag{
		public TextView uiTextHour;
		public TextView uiTextTitle;
	}
	
}
