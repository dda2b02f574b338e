/*
 * Shows a ranking table that mixes two kinds of rows, team rows with their standings and group
 * header rows, chosen per item by its type. getViewTypeCount and getItemViewType make the list
 * hand getView only a recycled view of the same type, so each branch can cast convertView to its
 * own holder or to a TextView. A team row whose id equals the highlight id shows its name in bold.
 */
package com.valberex.fm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valberex.fm.R;
import com.valberex.fm.adapters.items.RankItem;
import com.valberex.fm.common.Utils;
import com.valberex.fm.ui.base.FMBaseAdapter;

import java.util.ArrayList;

public class RankAdapter extends FMBaseAdapter
{
	private Context					mContext;
	/**
	 * Team id compared with each row's team in getView to pick a bold name.
	 */
	private long					mHighlightTeamId;
	private LayoutInflater			mInflater;
	private ArrayList<RankItem>		mRankItems;

	/**
	 * Rows whose team id equals highlightTeamId show the team name in bold.
	 */
	public RankAdapter (Context context, LayoutInflater inflater, ArrayList<RankItem> items, long highlightTeamId)
	{
		mRankItems = items;
		mContext = context;
		mInflater = inflater;
		mHighlightTeamId = highlightTeamId;
	}

	@Override
	public int getCount ()
	{
		return mRankItems.size();
	}

	@Override
	public RankItem getItem (int position)
	{
		return mRankItems.get(position);
	}

	@Override
	public long getItemId (int position)
	{
		// Every row reports id 0, whatever its position.
		return 0;
	}

	@Override
	public int getViewTypeCount ()
	{
		// Two row layouts are used, so each item's type must be 0 or 1.
		return 2;
	}

	@Override
	public int getItemViewType (int position)
	{
		// The row's type selects which recycled views the list may pass to getView for this
		// position.
		return mRankItems.get(position).getType();
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		RankItem item = getItem(position);

		// Type 1: team row
		if (item.getType() == RankItem.TYPE_RANK)
		{
			if (convertView == null)
			{
				// Fonts are set once here, since a recycled row keeps its holder and typefaces;
				// points use the bold face.
				convertView = mInflater.inflate(R.layout.item_rank, null);

				Tag tag = new Tag();

				tag.uiTextRank = (TextView) convertView.findViewById(R.id.text_rank);
				tag.uiTextRank.setTypeface(Utils.getTypeFace(mContext));

				tag.uiImageTeam = (ImageView) convertView.findViewById(R.id.image_team);
				tag.uiTextTeam = (TextView) convertView.findViewById(R.id.text_team);

				tag.uiTextPoints = (TextView) convertView.findViewById(R.id.text_points);
				tag.uiTextPoints.setTypeface(Utils.getTypeFaceBold(mContext));

				tag.uiTextPlayed = (TextView) convertView.findViewById(R.id.text_played);
				tag.uiTextPlayed.setTypeface(Utils.getTypeFace(mContext));

				tag.uiTextWin = (TextView) convertView.findViewById(R.id.text_win);
				tag.uiTextWin.setTypeface(Utils.getTypeFace(mContext));

				tag.uiTextDrawn = (TextView) convertView.findViewById(R.id.text_drawn);
				tag.uiTextDrawn.setTypeface(Utils.getTypeFace(mContext));

				tag.uiTextLost = (TextView) convertView.findViewById(R.id.text_lost);
				tag.uiTextLost.setTypeface(Utils.getTypeFace(mContext));

				tag.uiTextGoals = (TextView) convertView.findViewById(R.id.text_goals);
				tag.uiTextGoals.setTypeface(Utils.getTypeFace(mContext));

				convertView.setTag(tag);
			}

			// Safe to cast because a row of this type only receives recycled team rows.
			Tag tag = (Tag) convertView.getTag();

			tag.uiTextRank.setText(String.valueOf(item.getRank().getRank()));

			Utils.getImageLoader(mContext).displayImage(item.getRank().getTeam().getImage(), tag.uiImageTeam,
					Utils.getImageLoaderDisplayOptions());

			tag.uiTextPoints.setText(String.valueOf(item.getRank().getPoints()));
			tag.uiTextPlayed.setText(String.valueOf(item.getRank().getPlayed()));
			tag.uiTextWin.setText(String.valueOf(item.getRank().getWin()));
			tag.uiTextDrawn.setText(String.valueOf(item.getRank().getDrawn()));
			tag.uiTextLost.setText(String.valueOf(item.getRank().getLost()));
			// Shows goal difference, not goals scored: 40 scored and 25 against gives "15", 20 and
			// 31 gives "-11".
			tag.uiTextGoals.setText(String.valueOf(item.getRank().getGoals() - item.getRank().getGoalsAgainst()));
			tag.uiTextTeam.setText(item.getRank().getTeam().getName());

			// Both branches set the typeface because a recycled row may still hold the bold face
			// of a previously highlighted team.
			if (mHighlightTeamId == item.getRank().getTeam().getId())
			{
				tag.uiTextTeam.setTypeface(Utils.getTypeFaceBold(mContext));
			}
			else
			{
				tag.uiTextTeam.setTypeface(Utils.getTypeFace(mContext));
			}
		}
		// Type 0: group header
		else if (item.getType() == RankItem.TYPE_GROUP)
		{
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.group_ranking_group, null);

			// The group layout's root view is itself the TextView holding the group name.
			TextView text = (TextView) convertView;
			text.setText(item.getGroup());
		}

		return convertView;
	}

	private class Tag
	{
		public ImageView	uiImageTeam;

		public TextView		uiTextDrawn;
		public TextView		uiTextGoals;
		public TextView		uiTextLost;
		public TextView		uiTextPlayed;
		public TextView		uiTextPoints;
		public TextView		uiTextRank;
		public TextView		uiTextTeam;
		public TextView		uiTextWin;
	}
}
