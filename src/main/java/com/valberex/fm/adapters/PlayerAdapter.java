package com.valberex.fm.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.valberex.fm.R;
import com.valberex.fm.objects.Player;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A {@link BaseExpandableListAdapter} which manages a player list, containing positions as
 * description.
 *
 * @see Player
 */
public class PlayerAdapter extends BaseExpandableListAdapter
{
	/**
	 * The context.
	 */
	private Context							mContext;

	/**
	 * The layout inflater.
	 */
	private LayoutInflater					mInflater;

	/**
	 * The positions list.
	 */
	private ArrayList<String>				mPositions;

	/**
	 * The players list depending on their position.
	 */
	private ArrayList<ArrayList<Player>>	mPositionsPlayers;

	/**
	 * Constructor of {@link PlayerAdapter}.
	 *
	 * @param context
	 *            The context of the application.
	 * @param inflater
	 *            The layout inflater.
	 * @param positionsPlayers
	 *            The players map with their position as key.
	 */
	public PlayerAdapter (Context context, LayoutInflater inflater, HashMap<String, ArrayList<Player>> positionsPlayers)
	{
		// The two lists run in parallel: group i has its title in mPositions and its players in
		// mPositionsPlayers.
		mContext = context;
		mInflater = inflater;
		// Groups are added in a fixed order (goal, defender, middle, attacker) no matter what
		// order the map iterates in.
		mPositions = new ArrayList<String> ();
		mPositionsPlayers = new ArrayList<ArrayList<Player>> ();

		/*
		 * The list of goals men.
		 */
		ArrayList<Player> players = positionsPlayers.get (Player.POSITION_GOAL);

		// A position that is missing or empty gets no section, so group indexes shift down for the
		// positions after it.
		if (players != null && players.size () > 0)
		{
			/*
			 * The title of the position section.
			 */
			mPositions.add (context.getString (R.string.label_position_goal));

			/*
			 * The list containing goals men.
			 */
			mPositionsPlayers.add (players);
		}

		/*
		 * The list of defenders men.
		 */
		players = positionsPlayers.get (Player.POSITION_DEFENSE);

		// The key must match the map's key exactly, character for character, or this section is
		// silently skipped.
		if (players != null && players.size () > 0)
		{
			/*
			 * The title of the position section.
			 */
			mPositions.add (context.getString (R.string.label_position_defender));

			/*
			 * The list containing defenders men.
			 */
			mPositionsPlayers.add (players);
		}

		/*
		 * The list of middle fielders men.
		 */
		players = positionsPlayers.get (Player.POSITION_MIDDLE);

		if (players != null && players.size () > 0)
		{
			/*
			 * The title of the position section.
			 */
			mPositions.add (context.getString (R.string.label_position_middle));

			/*
			 * The list containing middle fielders men.
			 */
			mPositionsPlayers.add (players);
		}

		/*
		 * The list of attackers men.
		 */
		players = positionsPlayers.get (Player.POSITION_ATTACK);

		// Any map key other than the four checked here is ignored and never shown.
		if (players != null && players.size () > 0)
		{
			/*
			 * The title of the position section.
			 */
			mPositions.add (context.getString (R.string.label_position_attacker));

			/*
			 * The list containing attackers men.
			 */
			mPositionsPlayers.add (players);
		}
	}

	/**
	 * A private class to manage holder pattern.
	 */
	private class Tag
	{
		/**
		 * The text view of the player's age.
		 */
		public TextView	uiTextAge;

		/**
		 * The text view of the player's name.
		 */
		public TextView	uiTextName;

		/**
		 * The text view of the player's goals.
		 */
		public TextView	uiTextGoals;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.ExpandableListAdapter#getChild(int, int)
	 */
	@Override
	public Player getChild (int groupPosition, int childPosition)
	{
		/*
		 * The player at the 'groupPosition' position, 'childPosition' index.
		 */
		return mPositionsPlayers.get (groupPosition).get (childPosition);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.ExpandableListAdapter#getChildId(int, int)
	 */
	@Override
	public long getChildId (int groupPosition, int childPosition)
	{
		/*
		 * The ID of the player at the 'groupPosition' position, 'childPosition' index.
		 */
		return mPositionsPlayers.get (groupPosition).get (childPosition).getId ();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getChildView (int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent)
	{
		/*
		 * Initialize convert view, if needed.
		 */
		if (convertView == null)
		{
			// The holder below is created only for a freshly inflated row; recycled rows reuse the
			// one stored in their tag.
			convertView = mInflater.inflate (R.layout.item_player, null);

			Tag tag = new Tag ();

			tag.uiTextAge = (TextView) convertView.findViewById (R.id.text_age);
			tag.uiTextName = (TextView) convertView.findViewById (R.id.text_name);
			tag.uiTextGoals = (TextView) convertView.findViewById (R.id.text_goals);

			convertView.setTag (tag);
		}

		// Every recycled child row carries a Tag, because it was created by the branch above.
		Tag tag = (Tag) convertView.getTag ();

		/*
		 * The current player.
		 */
		Player player = getChild (groupPosition, childPosition);

		/*
		 * Display player's name.
		 */
		tag.uiTextName.setText (player.getName ());

		/*
		 * Display player's age.
		 */
		tag.uiTextAge.setText (mContext.getString (R.string.label_age, player.getAge ()));

		/*
		 * Display player's goals.
		 */
		tag.uiTextGoals.setText (String.valueOf (player.getGoals ()));

		// All three fields are set on every call, so no stale player data remains on a recycled
		// row.
		return convertView;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
	 */
	@Override
	public int getChildrenCount (int groupPosition)
	{
		/*
		 * The number of players at the 'groupPosition' position.
		 */
		return mPositionsPlayers.get (groupPosition).size ();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.ExpandableListAdapter#getGroup(int)
	 */
	@Override
	public String getGroup (int groupPosition)
	{
		/*
		 * The position at the 'groupPosition' index.
		 */
		return mPositions.get (groupPosition);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.ExpandableListAdapter#getGroupCount()
	 */
	@Override
	public int getGroupCount ()
	{
		/*
		 * The number of positions.
		 */
		return mPositions.size ();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.ExpandableListAdapter#getGroupId(int)
	 */
	@Override
	public long getGroupId (int groupPosition)
	{
		/*
		 * The ID of the position's name, so a group keeps its ID whichever groups come before it.
		 */
		return getGroup (groupPosition).hashCode ();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getGroupView (int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		/*
		 * Initialize convert view, if needed.
		 */
		if (convertView == null)
		{
			// The group layout's root must be a TextView, because the cast below depends on it.
			convertView = mInflater.inflate (R.layout.item_player_position, null);
		}

		/*
		 * TextView associated to the position section.
		 */
		TextView section = (TextView) convertView;

		/*
		 * Display the position name.
		 */
		section.setText (getGroup (groupPosition));

		// Group rows hold no holder; the text is the only thing rebound.
		return convertView;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.ExpandableListAdapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds ()
	{
		// Each group's id comes from its position's name, and each child's from its player.
		return true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
	 */
	@Override
	public boolean isChildSelectable (int groupPosition, int childPosition)
	{
		/*
		 * A player is not selectable.
		 */
		return false;
	}

	/*
	 * Ignore null observers.
	 */
	@Override
	public void unregisterDataSetObserver (DataSetObserver observer)
	{
		// A null observer is skipped here instead of being passed on to the superclass.
		if (observer != null)
		{
			// Only non-null observers reach the base class's observer registry.
			super.unregisterDataSetObserver (observer);
		}
	}
}
