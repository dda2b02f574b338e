package com.valberex.fm.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valberex.fm.objects.News;
import com.valberex.fm.ui.fragments.NewsPageFragment;

import java.util.ArrayList;

/**
 * A FragmentStatePagerAdapter which manages news fragments.
 *
 * @see NewsPageFragment
 */
public class NewsPageAdapter extends FragmentStatePagerAdapter
{
	/**
	 * The news list.
	 */
	private ArrayList<News>	mNewsList;

	/**
	 * Constructor of {@link NewsPageAdapter}
	 *
	 * @param fm
	 *            A FragmentManager.
	 * @param news
	 *            The news list.
	 */
	public NewsPageAdapter (FragmentManager fm, ArrayList<News> news)
	{
		// Pages are created on demand by getItem; this adapter only holds the data behind them.
		super (fm);

		// The list is shared with the caller, and setNews clears and refills this same instance in
		// place.
		mNewsList = news;
	}

	/**
	 * Set a news list.
	 *
	 * @param news
	 *            The news list.
	 */
	public void setNews (ArrayList<News> news)
	{
		// If the argument is the same list object as mNewsList, clear empties both, and the
		// following addAll adds nothing.
		mNewsList.clear ();
		mNewsList.addAll (news);

		// The pager must be told the data changed, or it keeps showing pages for the old list.
		notifyDataSetChanged ();
	}

	/**
	 * Get a news.
	 *
	 * @param position
	 *            The position of the news.
	 * @return A news at 'position' index.
	 */
	public News getNews (int position)
	{
		// Throws IndexOutOfBoundsException when the position is outside 0 to size - 1.
		return mNewsList.get (position);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem (int position)
	{
		// A fresh fragment is built for each position; the state pager adapter may destroy it and
		// rebuild it later.
		return NewsPageFragment.newInstance (mNewsList.get (position));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount ()
	{
		return mNewsList.size ();
	}

	@Override
	public int getItemPosition (Object object)
	{
		// Every page is rebuilt on notifyDataSetChanged, so none shows a news of the old list.
		return POSITION_NONE;
	}

	/**
	 * Get the index of a news.
	 *
	 * @param news
	 *            A news.
	 * @return The index of the news, or 0 if it is not in the list.
	 */
	public int indexOf (News news)
	{
		// The lookup relies on News.equals; without an override it matches only the same object
		// instance.
		int index = mNewsList.indexOf (news);

		if (index < 0)
		{
			// A missing news item falls back to the first page, so callers cannot tell it apart
			// from a real match at index 0.
			index = 0;
		}

		return index;
	}
}
