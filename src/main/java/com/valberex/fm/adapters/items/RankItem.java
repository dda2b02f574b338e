package com.valberex.fm.adapters.items;

import com.valberex.fm.objects.Rank;

/**
 * One row of a ranking list: a group row shows mGroup, and a rank row shows mRank.
 */
public class RankItem {

	public static final int TYPE_GROUP = 0;
	public static final int TYPE_RANK = 1;

	private int mType;
	private String mGroup;
	private Rank mRank;

	/**
	 * Either group or rank may be null, depending on the type of row.
	 */
	public RankItem(int type, String group, Rank rank) {
		mType = type;
		mGroup = group;
		mRank = rank;
	}

	public int getType() {
		return mType;
	}

	public String getGroup() {
		return mGroup;
	}

	public Rank getRank() {
		return mRank;
	}

}
