package com.valberex.fm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valberex.fm.R;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.LiveMatch;
import com.valberex.fm.objects.Team;
import com.valberex.fm.ui.base.FMBaseAdapter;

import java.util.ArrayList;

/**
 * A {@link FMBaseAdapter} which manages multiplex matchs
 *
 * @see LiveMatch
 * @see Team
 * @see Utils
 */
public class MultiplexAdapter extends FMBaseAdapter
{
	/**
	 * The context.
	 */
	private Context				mContext;

	/**
	 * A layout inflater.
	 */
	private LayoutInflater		mInflater;

	/**
	 * The matchs list.
	 */
	private ArrayList<LiveMatch>	mMatchs;

	/**
	 * Constructor of {@link MultiplexAdapter}.
	 *
	 * @param context
	 *            A context.
	 * @param inflater
	 *            A layout inflater.
	 * @param matchs
	 *            The matchs list.
	 */
	public MultiplexAdapter (Context context, LayoutInflater inflater, ArrayList<LiveMatch> matchs)
	{
		// The list is kept by reference, not copied, so changes made by the caller show up here
		// once the adapter is notified.
		mContext = context;
		mInflater = inflater;
		mMatchs = matchs;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount ()
	{
		/*
		 * The size of the multiplex list.
		 */
		return mMatchs.size ();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public LiveMatch getItem (int position)
	{
		/*
		 * The match at 'position' index.
		 */
		return mMatchs.get (position);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId (int position)
	{
		/*
		 * The id of the match at 'position' index.
		 */
		return mMatchs.get (position).getId ();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		/*
		 * Initialize convert view, if needed.
		 */
		if (convertView == null)
		{
			/*
			 * Inflate the item view.
			 */
			convertView = mInflater.inflate (R.layout.item_multiplex, null);

			/*
			 * Create an holder.
			 */
			Tag tag = new Tag ();

			/*
			 * Initialize in the holder each graphical component.
			 */
			tag.uiImageTeam1 = (ImageView) convertView.findViewById (R.id.image_team1);
			// Each lookup is done once per inflated row and cached in the holder, so recycled rows
			// skip findViewById.
			tag.uiImageTeam2 = (ImageView) convertView.findViewById (R.id.image_team2);
			tag.uiTextTeam1 = (TextView) convertView.findViewById (R.id.text_team1);
			tag.uiTextTeam2 = (TextView) convertView.findViewById (R.id.text_team2);
			tag.uiTextMinute = (TextView) convertView.findViewById (R.id.text_minute);
			tag.uiTextScore = (TextView) convertView.findViewById (R.id.text_score);

			/*
			 * Display texts with the right font.
			 */
			tag.uiTextMinute.setTypeface (Utils.getTypeFace (mContext));
			// Fonts are applied only when the row is first inflated; a recycled row keeps the
			// typeface it already has.
			tag.uiTextScore.setTypeface (Utils.getTypeFace (mContext));
			tag.uiTextTeam1.setTypeface (Utils.getTypeFace (mContext));
			tag.uiTextTeam2.setTypeface (Utils.getTypeFace (mContext));

			/*
			 * Store the holder as a tag in the convert view.
			 */
			convertView.setTag (tag);
		}

		/*
		 * The current match.
		 */
		LiveMatch match = getItem (position);

		/*
		 * The holder contained in the convert view.
		 */
		Tag tag = (Tag) convertView.getTag ();

		/*
		 * The home team of the match.
		 */
		Team teamHome = Team.getById (mContext, match.getTeam1Id ());

		/*
		 * The away team of the match.
		 */
		Team teamAway = Team.getById (mContext, match.getTeam2Id ());

		/*
		 * Display the image of the home team.
		 */
		Utils.getImageLoader (mContext).displayImage (teamHome.getImage (), tag.uiImageTeam1, Utils
				.getImageLoaderDisplayOptions ());

		/*
		 * Display the image of the away team.
		 */
		Utils.getImageLoader (mContext).displayImage (teamAway.getImage (), tag.uiImageTeam2, Utils
				.getImageLoaderDisplayOptions ());

		/*
		 * Display the score.
		 */
		tag.uiTextScore.setText (String.valueOf (match.getScore1 ()) + " - "
				+ String.valueOf (match.getScore2 ()));

		/*
		 * Display the minute.
		 */
		tag.uiTextMinute.setText (String.valueOf (match.getMinute ()) + "'");

		/*
		 * Display the name of the home team.
		 */
		tag.uiTextTeam1.setText (teamHome.getName ());

		/*
		 * Display the name of the away team.
		 */
		tag.uiTextTeam2.setText (teamAway.getName ());

		// Every bound field is rewritten on each call, so a recycled row never shows values left
		// over from an earlier match.
		return convertView;
	}

	/**
	 * A private class to manage holder pattern.
	 */
	private class Tag
	{
		/**
		 * The image view of the home team.
		 */
		public ImageView	uiImageTeam1;

		/**
		 * The image view of the away team.
		 */
		public ImageView	uiImageTeam2;

		/**
		 * The minutes text view.
		 */
		public TextView		uiTextMinute;

		/**
		 * The score text view.
		 */
		public TextView		uiTextScore;

		/**
		 * The name of the home team text view.
		 */
		public TextView		uiTextTeam1;

		/**
		 * The name of the away team text view.
		 */
		public TextView		uiTextTeam2;
	}
}
