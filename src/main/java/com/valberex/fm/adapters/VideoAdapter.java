package com.valberex.fm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valberex.fm.R;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.Video;
import com.valberex.fm.ui.base.FMBaseAdapter;
import com.valberex.fm.ui.listeners.VideoClickListener;

import java.util.ArrayList;

/**
 * A {@link FMBaseAdapter} which manages a video list.
 *
 * @see Video
 */
public class VideoAdapter extends FMBaseAdapter implements View.OnClickListener
{
	/**
	 * The context.
	 */
	private Context					mContext;

	/**
	 * A layout inflater.
	 */
	private LayoutInflater			mInflater;

	/**
	 * The video list.
	 */
	private ArrayList<Video[]>		mVideos;

	/**
	 * The listener of click event on a video.
	 */
	private VideoClickListener	mListener;

	/**
	 * Constructor of {@link VideoAdapter}.
	 *
	 * @param context
	 *            A context.
	 * @param inflater
	 *            A layout inflater.
	 * @param videos
	 *            The video list.
	 */
	public VideoAdapter (Context context, LayoutInflater inflater, ArrayList<Video[]> videos)
	{
		// Each element is one row of up to four videos; a null slot leaves its cell hidden.
		mInflater = inflater;
		mContext = context;
		mVideos = videos;
	}

	/**
	 * Set a video list.
	 *
	 * @param videos
	 *            The video list.
	 */
	public void setVideos (ArrayList<Video[]> videos)
	{
		// If the argument is the same list object as mVideos, clear empties both, and the
		// following addAll adds nothing.
		mVideos.clear();
		mVideos.addAll(videos);

		notifyDataSetChanged();
	}

	/**
	 * Set a listener on click event on a video.
	 *
	 * @param listener
	 *            The listener.
	 */
	public void setOnVideoClickListener (VideoClickListener listener)
	{
		// Passing null turns off click handling; onClick checks for it.
		mListener = listener;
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
		 * The size of the video list.
		 */
		return mVideos.size();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Video[] getItem (int position)
	{
		/*
		 * The row of videos at 'position' index.
		 */
		return mVideos.get(position);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId (int position)
	{
		// --------------
		// Useless method, no id for videos.
		// --------------
		return 0;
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
			convertView = mInflater.inflate(R.layout.item_video, null);

			/*
			 * Create an holder.
			 */
			Tag tag = new Tag();

			/*
			 * Initialize in the holder each graphical component.
			 */
			tag.uiLinearVideo1 = (LinearLayout) convertView.findViewById(R.id.linear_video_1);

			// A layout may define fewer than four cells, so each cell is wired only if it exists
			// in the layout.
			if (tag.uiLinearVideo1 != null)
			{
				// The adapter itself handles every click; the clicked video is found later from
				// the cell's tag.
				tag.uiLinearVideo1.setOnClickListener(this);
				tag.uiImageVideo1 = (ImageView) convertView.findViewById(R.id.image_video_1);
				tag.uiTextTitle1 = (TextView) convertView.findViewById(R.id.text_title_1);
				tag.uiTextTitle1.setTypeface(Utils.getTypeFace(mContext));
			}

			tag.uiLinearVideo2 = (LinearLayout) convertView.findViewById(R.id.linear_video_2);

			if (tag.uiLinearVideo2 != null)
			{
				tag.uiLinearVideo2.setOnClickListener(this);
				tag.uiImageVideo2 = (ImageView) convertView.findViewById(R.id.image_video_2);
				tag.uiTextTitle2 = (TextView) convertView.findViewById(R.id.text_title_2);
				tag.uiTextTitle2.setTypeface(Utils.getTypeFace(mContext));
			}


			tag.uiLinearVideo3 = (LinearLayout) convertView.findViewById(R.id.linear_video_3);

			if (tag.uiLinearVideo3 != null)
			{
				tag.uiLinearVideo3.setOnClickListener(this);
				tag.uiImageVideo3 = (ImageView) convertView.findViewById(R.id.image_video_3);
				tag.uiTextTitle3 = (TextView) convertView.findViewById(R.id.text_title_3);
				tag.uiTextTitle3.setTypeface(Utils.getTypeFace(mContext));
			}


			tag.uiLinearVideo4 = (LinearLayout) convertView.findViewById(R.id.linear_video_4);

			if (tag.uiLinearVideo4 != null)
			{
				tag.uiLinearVideo4.setOnClickListener(this);
				tag.uiImageVideo4 = (ImageView) convertView.findViewById(R.id.image_video_4);
				tag.uiTextTitle4 = (TextView) convertView.findViewById(R.id.text_title_4);
				tag.uiTextTitle4.setTypeface(Utils.getTypeFace(mContext));
			}

			/*
			 * Store the holder as a tag in the convert view.
			 */
			convertView.setTag(tag);
		}

		Video[] videos = getItem(position);

		Tag tag = (Tag) convertView.getTag();

		// Each row array must hold at least as many entries as the layout has cells, or indexing
		// throws ArrayIndexOutOfBoundsException.
		if (tag.uiLinearVideo1 != null && videos[0] != null)
		{
			Utils.getImageLoader(mContext).displayImage(videos[0].getImage(), tag.uiImageVideo1,
					Utils.getImageLoaderDisplayOptions());

			tag.uiTextTitle1.setText(videos[0].getTitle());

			/*
			 * Display the item view.
			 */
			tag.uiLinearVideo1.setVisibility(View.VISIBLE);

			// The cell's tag is the video passed to the listener on click, so it is reset on every
			// bind to follow recycling.
			tag.uiLinearVideo1.setTag (videos[0]);
		}
		else if (tag.uiLinearVideo1 != null)
		{
			/*
			 * Hide the item view.
			 */
			tag.uiLinearVideo1.setVisibility(View.INVISIBLE);
		}

		// INVISIBLE is used instead of GONE, so an empty cell still takes up its space and the
		// grid stays aligned.
		if (tag.uiLinearVideo2 != null && videos[1] != null)
		{
			Utils.getImageLoader(mContext).displayImage(videos[1].getImage(), tag.uiImageVideo2,
					Utils.getImageLoaderDisplayOptions());

			tag.uiTextTitle2.setText(videos[1].getTitle());

			/*
			 * Display the item view.
			 */
			tag.uiLinearVideo2.setVisibility(View.VISIBLE);

			tag.uiLinearVideo2.setTag (videos[1]);
		}
		else if (tag.uiLinearVideo2 != null)
		{
			/*
			 * Hide the item view.
			 */
			tag.uiLinearVideo2.setVisibility(View.INVISIBLE);
		}

		if (tag.uiLinearVideo3 != null && videos[2] != null)
		{
			Utils.getImageLoader(mContext).displayImage(videos[2].getImage(), tag.uiImageVideo3,
					Utils.getImageLoaderDisplayOptions());

			tag.uiTextTitle3.setText(videos[2].getTitle());

			/*
			 * Display the item view.
			 */
			tag.uiLinearVideo3.setVisibility(View.VISIBLE);

			tag.uiLinearVideo3.setTag (videos[2]);
		}
		else if (tag.uiLinearVideo3 != null)
		{
			/*
			 * Hide the item view.
			 */
			tag.uiLinearVideo3.setVisibility(View.INVISIBLE);
		}

		if (tag.uiLinearVideo4 != null && videos[3] != null)
		{
			Utils.getImageLoader(mContext).displayImage(videos[3].getImage(), tag.uiImageVideo4,
					Utils.getImageLoaderDisplayOptions());

			tag.uiTextTitle4.setText(videos[3].getTitle());

			/*
			 * Display the item view.
			 */
			tag.uiLinearVideo4.setVisibility(View.VISIBLE);

			tag.uiLinearVideo4.setTag (videos[3]);
		}
		else if (tag.uiLinearVideo4 != null)
		{
			/*
			 * Hide the item view.
			 */
			tag.uiLinearVideo4.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	@Override
	public void onClick (View v)
	{
		if (mListener != null)
		{
			// The tag always holds the video last bound, because only visible cells, which had
			// their tag set, can be clicked.
			mListener.onVideoClick ((Video) v.getTag ());
		}
	}

	/**
	 * A private class to manage holder pattern.
	 */
	private class Tag
	{
		/**
		 * The first image view of a video.
		 */
		public ImageView	uiImageVideo1;

		/**
		 * The second image view of a video.
		 */
		public ImageView	uiImageVideo2;

		/**
		 * The third image view of a video.
		 */
		public ImageView	uiImageVideo3;

		/**
		 * The fourth image view of a video.
		 */
		public ImageView	uiImageVideo4;

		/**
		 * The first linear layout of a video.
		 */
		public LinearLayout	uiLinearVideo1;

		/**
		 * The second linear layout of a video.
		 */
		public LinearLayout	uiLinearVideo2;

		/**
		 * The third linear layout of a video.
		 */
		public LinearLayout	uiLinearVideo3;

		/**
		 * The fourth linear layout of a video.
		 */
		public LinearLayout	uiLinearVideo4;

		/**
		 * The first text view of a video.
		 */
		public TextView		uiTextTitle1;

		/**
		 * The second text view of a video.
		 */
		public TextView		uiTextTitle2;

		/**
		 * The third text view of a video.
		 */
		public TextView		uiTextTitle3;

		/**
		 * The fourth text view of a video.
		 */
		public TextView		uiTextTitle4;
	}
}
