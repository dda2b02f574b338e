/*
 * Tracks a set of tab views, acts as the click listener for each one, and restyles them so that
 * only the clicked tab shows the selected background and text color, then tells the listener. Each
 * tab must hold a TextView with id text_title.
 */
package com.valberex.fm.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valberex.fm.R;

import java.util.ArrayList;

public class TabManager implements View.OnClickListener {
	private ArrayList<ViewGroup> mTabs = new ArrayList<ViewGroup>();
	
	private ViewGroup mSelectedTab;
	private OnTabChangeListener mListener;
	
	private int mUnselectedTextColor;
	private int mSelectedTextColor;
	
	public TabManager(Context context, OnTabChangeListener listener) {
		mListener = listener;
		
		mUnselectedTextColor = context.getResources().getColor(R.color.tp_title_text_color);
		mSelectedTextColor = context.getResources().getColor(R.color.tp_title_text_color_selected);
	}
	
	/**
	 * Tabs are matched by view id. If no tab matches, all are shown unselected and the selected
	 * tab stays as it was.
	 */
	public void setSelectedTab(long id) {
		for (ViewGroup tab : mTabs) {
			if (tab.getId() == id) {
				tab.setBackgroundResource(R.drawable.tab_selected);
				((TextView) tab.findViewById(R.id.text_title)).setTextColor(mSelectedTextColor);
				mSelectedTab = tab;
			}
			else {
				tab.setBackgroundResource(R.drawable.tab_unselected);
				((TextView) tab.findViewById(R.id.text_title)).setTextColor(mUnselectedTextColor);
			}
		}
	}
	
	/**
	 * Only the list is cleared; the selected tab and the click listeners set on the views stay.
	 */
	public void removeAll() {
		mTabs.clear();
	}
	
	public ViewGroup getSelectedTab() {
		return mSelectedTab;
	}
	
	public void  addTab (ViewGroup tab ) {
		tab.setOnClickListener(this);
		tab.setClickable(true);
		
		mTabs.add(tab);
	}
	
	@Override
	public void onClick(View v) {
		// A click on the tab that is already selected does nothing; otherwise the tabs are
		// restyled before the listener is called.
		if (mSelectedTab == null || v.getId() != mSelectedTab.getId()) {
			setSelectedTab(v.getId());
			mListener.onTabChanged(v.getId());
		}
	}
	
	public interface OnTabChangeListener {
		public void onTabChanged(long id);
	}
}
