/*
 * Holds one list entry as three values, an int type tag, a title and a LiveMatch. The constructor
 * sets all three and setters can replace each later; nothing checks that the tag is one of the
 * constants declared here.
 */
package com.valberex.fm.adapters.items;

import com.valberex.fm.objects.LiveMatch;

public class LiveMatchItem {
	
	/**
	 * Tag values 0 to 2 for mType, compared against getType().
	 */
	public static final int TYPE_DATE = 0;
	public static final int TYPE_GROUP = 1;
	public static final int TYPE_MATCH = 2;
	
	private int mType;
	private String mTitle;
	private LiveMatch mMatch;
	
	public static final int TYPE_CHAMPIONSHIP = 0;
	
	public LiveMatchItem(int type, String title, LiveMatch match) {
		mType = type;
		mTitle = title;
		mMatch = match;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public LiveMatch getMatch() {
		return mMatch;
	}

	public void setMatch(LiveMatch match) {
		this.mMatch = match;
	}

}
