/*
 * Lists rounds by name, each row being a single TextView, with one layout for the closed view and
 * another for drop-down rows. Both views set the font once when they are inflated and only change
 * the text on reuse.
 */
package com.valberex.fm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valberex.fm.R;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.Round;
import com.valberex.fm.ui.base.FMBaseAdapter;

import java.util.ArrayList;

public class RoundAdapter extends FMBaseAdapter
{
	private Context					mContext;

	private LayoutInflater			mInflater;

	private ArrayList<Round>		mRounds;

	public RoundAdapter (Context context, LayoutInflater inflater, ArrayList<Round> rounds)
	{
		mContext = context;
		mInflater = inflater;
		mRounds = rounds;
	}

	@Override
	public int getCount ()
	{
		return mRounds.size();
	}

	@Override
	public Round getItem (int position)
	{
		return mRounds.get(position);
	}

	@Override
	public long getItemId (int position)
	{
		// Each row's id is its round's id.
		return mRounds.get(position).getId();
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_round, null);

			// The inflated root is the TextView; its font is set only here since recycled views
			// keep it.
			TextView text = (TextView) convertView;
			text.setTypeface(Utils.getTypeFace(mContext));
		}

		Round round = getItem(position);

		TextView text = (TextView) convertView;
		text.setText(round.getName());

		return convertView;
	}

	@Override
	public View getDropDownView (int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Drop-down rows use their own layout but the same font and name text as the closed
			// view.
			convertView = mInflater.inflate(R.layout.item_round_dropdown, null);

			TextView text = (TextView) convertView;
			text.setTypeface(Utils.getTypeFace(mContext));
		}

		Round round = getItem(position);

		TextView text = (TextView) convertView;
		text.setText(round.getName());

		return convertView;
	}
}
