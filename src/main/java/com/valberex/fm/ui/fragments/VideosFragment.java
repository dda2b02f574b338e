/*
 * Shows a video screen for one of two video groups, chosen by radio buttons: a header with a
 * player and four thumbnail slots sits above a list of further videos. onCreateView inflates the
 * layout and the header and caches their views. onActivityCreated wires the listeners, attaches
 * the header and loads the TV group. loadVideos fills the player and slots from the first stored
 * videos and hands the rest to a VideoAdapter. A refresh runs GetVideosTask, and its finish
 * broadcast reloads the checked group into the existing adapter.
 */
package com.valberex.fm.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valberex.fm.R;
import com.valberex.fm.adapters.VideoAdapter;
import com.valberex.fm.common.NetworkResponse;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.Video;
import com.valberex.fm.tasks.GetVideosTask;
import com.valberex.fm.ui.base.BaseFragment;
import com.valberex.fm.ui.customs.DMWebVideoView;
import com.valberex.fm.ui.listeners.FragmentListener;
import com.valberex.fm.ui.listeners.VideoClickListener;

import java.util.ArrayList;

public class VideosFragment extends BaseFragment implements VideoClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ListView mUiListVideos;
	private View mUiHeaderVideos;
	private DMWebVideoView mUiWebVideo;
	private TextView mUiTextTitle;
	private TextView mUiTextDate;
	private TextView mUiTextViewsCount;
	/**
	 * The four header slots; a slot whose LinearLayout is missing from the inflated header stays
	 * null, and every use is guarded by a null check on that LinearLayout.
	 */
	private ImageView mUiImageVideo1, mUiImageVideo2, mUiImageVideo3, mUiImageVideo4;
	private LinearLayout mUiLinearVideo1, mUiLinearVideo2, mUiLinearVideo3, mUiLinearVideo4;
	private TextView mUiTextTitle1, mUiTextTitle2, mUiTextTitle3, mUiTextTitle4;
	/**
	 * Kept across loads so that a load with reset false can swap the data of the current adapter
	 * instead of building a new one.
	 */
	private VideoAdapter mVideoAdapter;

	private RadioButton mUiRadioTv, mUiRadioBuzz;

	public VideosFragment() {
		super();
		// Needed for onCreateOptionsMenu to be called, which adds the refresh item.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_videos, null);

		mUiListVideos = (ListView) view.findViewById(R.id.list_videos);
		mUiRadioTv = (RadioButton) view.findViewById(R.id.radio_tv);
		mUiRadioBuzz = (RadioButton) view.findViewById(R.id.radio_buzz);

		// The buzz group can only be picked when the app_id string resource is "1"; otherwise only
		// the TV radio is shown.
		mUiRadioBuzz.setVisibility(getString(R.string.app_id).equals("1") ? View.VISIBLE : View.GONE);

		// Inflated on its own because it becomes a list header in onActivityCreated rather than
		// part of the fragment layout.
		mUiHeaderVideos = inflater.inflate(R.layout.header_videos, null);

		mUiWebVideo = (DMWebVideoView) mUiHeaderVideos.findViewById(R.id.web_video);
		mUiTextTitle = (TextView) mUiHeaderVideos.findViewById(R.id.text_title);
		mUiTextDate = (TextView) mUiHeaderVideos.findViewById(R.id.text_date);
		mUiTextViewsCount = (TextView) mUiHeaderVideos.findViewById(R.id.text_views_count);
		mUiLinearVideo1 = (LinearLayout) mUiHeaderVideos.findViewById(R.id.linear_video_1);
		mUiLinearVideo2 = (LinearLayout) mUiHeaderVideos.findViewById(R.id.linear_video_2);
		mUiLinearVideo3 = (LinearLayout) mUiHeaderVideos.findViewById(R.id.linear_video_3);
		mUiLinearVideo4 = (LinearLayout) mUiHeaderVideos.findViewById(R.id.linear_video_4);

		mUiImageVideo1 = (ImageView) mUiHeaderVideos.findViewById(R.id.image_video_1);
		mUiImageVideo2 = (ImageView) mUiHeaderVideos.findViewById(R.id.image_video_2);
		mUiImageVideo3 = (ImageView) mUiHeaderVideos.findViewById(R.id.image_video_3);
		mUiImageVideo4 = (ImageView) mUiHeaderVideos.findViewById(R.id.image_video_4);

		mUiTextTitle1 = (TextView) mUiHeaderVideos.findViewById(R.id.text_title_1);
		mUiTextTitle2 = (TextView) mUiHeaderVideos.findViewById(R.id.text_title_2);
		mUiTextTitle3 = (TextView) mUiHeaderVideos.findViewById(R.id.text_title_3);
		mUiTextTitle4 = (TextView) mUiHeaderVideos.findViewById(R.id.text_title_4);

		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both radios share one handler, which ignores the unchecked side and does a reset load of
		// the newly checked group.
		mUiRadioBuzz.setOnCheckedChangeListener(this);
		mUiRadioTv.setOnCheckedChangeListener(this);

		mUiTextTitle.setTypeface(Utils.getTypeFace(getActivity()));
		mUiTextDate.setTypeface(Utils.getTypeFace(getActivity()));
		mUiTextViewsCount.setTypeface(Utils.getTypeFace(getActivity()));

		// Slots absent from the header layout get no click listener or typeface.
		if (mUiLinearVideo1 != null) {
			mUiLinearVideo1.setOnClickListener(this);
			mUiTextTitle1.setTypeface(Utils.getTypeFace(getActivity()));
		}

		if (mUiLinearVideo2 != null) {
			mUiLinearVideo2.setOnClickListener(this);
			mUiTextTitle2.setTypeface(Utils.getTypeFace(getActivity()));
		}
		if (mUiLinearVideo3 != null) {
			mUiLinearVideo3.setOnClickListener(this);
			mUiTextTitle3.setTypeface(Utils.getTypeFace(getActivity()));
		}
		if (mUiLinearVideo4 != null) {
			mUiLinearVideo4.setOnClickListener(this);
			mUiTextTitle4.setTypeface(Utils.getTypeFace(getActivity()));
		}

		((FragmentListener) getActivity()).setCheckedMenu(R.id.radio_videos);

		// Added before loadVideos calls setAdapter, since on older Android versions addHeaderView
		// after setAdapter throws; false makes the header unselectable.
		mUiListVideos.addHeaderView(mUiHeaderVideos, null, false);

		// Reset is true, so an empty TV group starts a network fetch.
		loadVideos(Video.GROUP_TV, true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_videos, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
		switch (item.getItemId()) {
		case R.id.item_refresh:
			updateVideos();
			res = true;
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	private void updateVideos() {
		// The progress bar shown here stays until onReceiveBroadcast hides it.
		new GetVideosTask(getActivity()).executeOnExecutor(Utils.getExecutorForTask(GetVideosTask.class));
		((FragmentListener) getActivity()).setProgressBarVisible(true);
	}

	/**
	 * Shared by the first slot on load, slot clicks and list clicks to point the header player at
	 * a video.
	 */
	private void setVideo(Video video) {
		mUiTextDate.setText(Utils.newsDateToString(getActivity(), video.getDate()));
		mUiTextTitle.setText(video.getTitle());
		mUiTextViewsCount.setText(getString(R.string.label_views_count, video.getViewsCount()));
		mUiWebVideo.setVideoId(video.getId());
	}

	@Override
	public void onPause() {
		mUiWebVideo.reload();
		super.onPause();
	}

	/**
	 * Reset true builds a new adapter and fetches if the group is empty; false updates the current
	 * adapter. With 10 videos, slots show indices 0 to 3 and the player shows index 0. In portrait
	 * the list gets indices 2 to 9 (8 videos), passed to getVideosArrays with 3. Otherwise it gets
	 * indices 4 to 9 (6 videos), passed with 4.
	 */
	private void loadVideos(String videoGroup, boolean reset) {
		ArrayList<Video> videos = Video.getAll(getActivity(), videoGroup, 60);
		ArrayList<Video> offsetVideos = new ArrayList<Video>();

		// Only the first slot also sets the header player, so the player always opens on the
		// newest loaded entry.
		if (mUiLinearVideo1 != null && videos.size() > 0) {
			setVideo(videos.get(0));
			mUiTextTitle1.setText(videos.get(0).getTitle());
			Utils.getImageLoader(getActivity()).displayImage(videos.get(0).getImage(), mUiImageVideo1, Utils.getImageLoaderDisplayOptions());
			mUiLinearVideo1.setVisibility(View.VISIBLE);
			mUiLinearVideo1.setTag(videos.get(0));
		} else if (mUiLinearVideo1 != null) {
			// INVISIBLE rather than GONE keeps the slot's space in the header layout.
			mUiLinearVideo1.setVisibility(View.INVISIBLE);
			// Only a fresh load fetches an empty group; the reload after that fetch does not fetch
			// again.
			if (reset) {
				updateVideos();
			}
		}

		// Each later slot needs one more video than the one before; with 2 videos, slots 3 and 4
		// are hidden.
		if (mUiLinearVideo2 != null && videos.size() > 1) {
			mUiTextTitle2.setText(videos.get(1).getTitle());
			Utils.getImageLoader(getActivity()).displayImage(videos.get(1).getImage(), mUiImageVideo2, Utils.getImageLoaderDisplayOptions());
			mUiLinearVideo2.setVisibility(View.VISIBLE);
			mUiLinearVideo2.setTag(videos.get(1));
		} else if (mUiLinearVideo2 != null) {
			mUiLinearVideo2.setVisibility(View.INVISIBLE);
		}

		if (mUiLinearVideo3 != null && videos.size() > 2) {
			mUiTextTitle3.setText(videos.get(2).getTitle());
			Utils.getImageLoader(getActivity()).displayImage(videos.get(2).getImage(), mUiImageVideo3, Utils.getImageLoaderDisplayOptions());
			mUiLinearVideo3.setVisibility(View.VISIBLE);
			mUiLinearVideo3.setTag(videos.get(2));
		} else if (mUiLinearVideo3 != null) {
			mUiLinearVideo3.setVisibility(View.INVISIBLE);
		}

		if (mUiLinearVideo4 != null && videos.size() > 3) {
			mUiTextTitle4.setText(videos.get(3).getTitle());
			Utils.getImageLoader(getActivity()).displayImage(videos.get(3).getImage(), mUiImageVideo4, Utils.getImageLoaderDisplayOptions());
			mUiLinearVideo4.setVisibility(View.VISIBLE);
			mUiLinearVideo4.setTag(videos.get(3));
		} else if (mUiLinearVideo4 != null) {
			mUiLinearVideo4.setVisibility(View.INVISIBLE);
		}

		// The slot count shown beside the list differs by orientation, so the list offset does
		// too.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (videos.size() > 2) {
				offsetVideos.addAll(videos.subList(2, videos.size()));
			}
			// A reset load or a missing adapter falls through to creating and attaching a new
			// adapter.
			if (mVideoAdapter != null && !reset) {
				mVideoAdapter.setVideos(Video.getVideosArrays(getActivity(), offsetVideos, 3));
			} else if (mUiListVideos != null) {
				mVideoAdapter = new VideoAdapter(getActivity(), getLayoutInflater(null), Video.getVideosArrays(getActivity(),
						offsetVideos, 3));
				mVideoAdapter.setOnVideoClickListener(this);
				mUiListVideos.setAdapter(mVideoAdapter);
			}
		} else {
			if (videos.size() > 4) {
				offsetVideos.addAll(videos.subList(4, videos.size()));
			}
			if (mVideoAdapter != null && !reset) {
				mVideoAdapter.setVideos(Video.getVideosArrays(getActivity(), offsetVideos, 4));
			} else {
				if (mUiListVideos != null) {
					mVideoAdapter = new VideoAdapter(getActivity(), getLayoutInflater(null), Video.getVideosArrays(getActivity(),
							offsetVideos, 4));
					mVideoAdapter.setOnVideoClickListener(this);
					mUiListVideos.setAdapter(mVideoAdapter);
				}
			}
		}
	}

	@Override
	public void onVideoClick(Video video) {
		// Scrolls back to the header over 500 ms so the player that setVideo changes is in view.
		mUiListVideos.smoothScrollToPositionFromTop(0, 0, 500);
		setVideo(video);
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		// Read before the action check and used unguarded, so a videos-finished broadcast must
		// carry this extra.
		NetworkResponse response = (NetworkResponse) intent.getSerializableExtra(EXTRA_NETWORK_RESULT);

		((FragmentListener) getActivity()).setProgressBarVisible(false);
		if (ACTION_GET_VIDEOS_FINISHED.equals(action)) {
			if (response.getResult() == Activity.RESULT_OK) {
				// Reset false reuses the adapter and avoids a second fetch when the group is still
				// empty.
				loadVideos(mUiRadioTv.isChecked() ? Video.GROUP_TV : Video.GROUP_BUZZ, false);
			} else {
				Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tag read here is the Video that loadVideos stored on that slot.
		if (v.getId() == R.id.linear_video_1 || v.getId() == R.id.linear_video_2 || v.getId() == R.id.linear_video_3
				|| v.getId() == R.id.linear_video_4) {
			Video video = (Video) v.getTag();
			setVideo(video);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one radio also fires this for the one being unchecked; only the checked call
		// loads.
		if (isChecked) {
			loadVideos(buttonView.getId() == R.id.radio_tv ? Video.GROUP_TV : Video.GROUP_BUZZ, true);
		}
	}
	
	@Override
	public void sendAnalyticsEvent(Tracker tracker) {
		// Sent as the analytics screen name with an app-view hit.
		String path = "/Vidéos";

		tracker.setScreenName(path);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
}
