/*
 * Shows a live-scores screen: a country list chooses which country a child CountryLivesFragment
 * shows, and a slide-in panel shows the standings that the child sends back through the
 * SubfragmentListener callbacks. The selected country, championship and round ids are kept in the
 * arguments bundle, which updateCountries and openCountry read, so callers update the bundle
 * before calling them. A background UpdaterService is started on create and stopped on destroy.
 * The refresh item runs GetLivesTask, and its finished broadcast either rebuilds the country list
 * or shows the error message. The ranking and countries panels are treated as open when their
 * translation is 0, and opening one first closes the other.
 */
package com.valberex.fm.ui.fragments;

import android.app.Activity;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.inmobi.monetization.IMBanner;
import com.valberex.fm.R;
import com.valberex.fm.adapters.LiveCountryAdapter;
import com.valberex.fm.adapters.RankAdapter;
import com.valberex.fm.adapters.items.RankItem;
import com.valberex.fm.common.IMAdLoader;
import com.valberex.fm.common.NetworkResponse;
import com.valberex.fm.common.UpdaterService;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.Championship;
import com.valberex.fm.objects.Country;
import com.valberex.fm.objects.Rank;
import com.valberex.fm.tasks.GetLivesTask;
import com.valberex.fm.ui.base.BaseFragment;
import com.valberex.fm.ui.listeners.FragmentListener;
import com.valberex.fm.ui.listeners.SubfragmentListener;

import java.util.ArrayList;

public class LivesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SubfragmentListener {

	private View mUiViewFilter;
	private ListView mUiListCountry;
	private ListView mUiListRank;
	private LinearLayout mUiLinearRanking;
	private ImageButton mUiButtonRanking;
	private Button mUiButtonCountries;
	private TextView mUiTextRankingTitle;
	private FrameLayout mUiFrameCountries;
	private IMBanner mUiBannerContent;
	
	private LiveCountryAdapter mAdapter;
	/**
	 * Id of the checked country row; 0 is the "all lives" row that updateCountries puts first.
	 */
	private long mCountryId;
	private long mChampionshipId;
	/**
	 * True when the last setRanking found at least one group, which picks the cup icons instead of
	 * the ranking icons.
	 */
	private boolean mHasRankingGroup;
	
	/**
	 * An empty bundle is attached here so getArguments() never returns null and the setters below
	 * can write into it before anything else has.
	 */
	public LivesFragment() {
		setArguments(new Bundle());
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Paired with the LIVES_STOP intent in onDestroy, so the service's live updates last as
    	// long as this fragment.
    	Intent updaterServiceIntent = new Intent(getActivity(), UpdaterService.class);
    	updaterServiceIntent.putExtra(EXTRA_LIVES_ACTION, LIVES_START);
    	getActivity().startService(updaterServiceIntent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_lives, null);
		
		mUiListCountry = (ListView) rootView.findViewById(R.id.list_country);
		mUiLinearRanking = (LinearLayout) rootView.findViewById(R.id.linear_ranking);
		mUiButtonRanking = (ImageButton) rootView.findViewById(R.id.button_ranking);
		mUiButtonCountries = (Button) rootView.findViewById(R.id.button_countries);
		mUiTextRankingTitle = (TextView) rootView.findViewById(R.id.text_ranking_title);
		mUiListRank = (ListView) rootView.findViewById(R.id.list_rank);
		mUiViewFilter = rootView.findViewById(R.id.view_filter);
		mUiFrameCountries = (FrameLayout) rootView.findViewById(R.id.frame_countries);
		mUiBannerContent = (IMBanner) rootView.findViewById(R.id.banner_content);
		
		TextView uiTextPoints = (TextView) rootView.findViewById(R.id.text_points);
		uiTextPoints.setTypeface(Utils.getTypeFace(getActivity()));
		TextView uiTextPlayed = (TextView) rootView.findViewById(R.id.text_played);
		uiTextPlayed.setTypeface(Utils.getTypeFace(getActivity()));
		TextView uiTextWin = (TextView) rootView.findViewById(R.id.text_win);
		uiTextWin.setTypeface(Utils.getTypeFace(getActivity()));
		TextView uiTextDrawn = (TextView) rootView.findViewById(R.id.text_drawn);
		uiTextDrawn.setTypeface(Utils.getTypeFace(getActivity()));
		TextView uiTextLost = (TextView) rootView.findViewById(R.id.text_lost);
		uiTextLost.setTypeface(Utils.getTypeFace(getActivity()));
		TextView uiTextGoal = (TextView) rootView.findViewById(R.id.text_goals);
		uiTextGoal.setTypeface(Utils.getTypeFace(getActivity()));
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mUiTextRankingTitle.setTypeface(Utils.getTypeFace(getActivity()));
		mUiListCountry.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mUiListCountry.setOnItemClickListener(this);
		mUiButtonRanking.setOnClickListener(this);
		mUiViewFilter.setOnClickListener(this);
		// The filter overlay only takes taps while a panel is open; onClick turns this on when
		// opening and off when closing.
		mUiViewFilter.setClickable(false);
		// The countries button is optional in the layout, so every use of it and of its frame is
		// guarded by this null check.
		if (mUiButtonCountries != null) {
			mUiButtonCountries.setTypeface(Utils.getTypeFace(getActivity()));
			mUiButtonCountries.setOnClickListener(this);
		}
		
		mUiBannerContent.setAppId(getString(R.string.im_ban_id));
		mUiBannerContent.post(new IMAdLoader(getActivity(), mUiBannerContent));
		
		((FragmentListener) getActivity()).setCheckedMenu(R.id.radio_lives);
		
		// Runs before openCountry because it sets mCountryId from the arguments, and openCountry
		// passes that id to the child.
		updateCountries();
    	
    	// On recreation the child fragment manager restores the previous child, so a new one is
    	// added only on a fresh start.
    	if (savedInstanceState == null) {
    		openCountry();
    	}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_lives, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	if (item.getItemId() == R.id.item_refresh) {
    		((FragmentListener) getActivity()).setProgressBarVisible(true);
    		// The progress bar stays visible until the ACTION_GET_LIVES_FINISHED broadcast in
    		// onReceiveBroadcast hides it.
    		new GetLivesTask(getActivity()).executeOnExecutor(Utils.getExecutorForTask(GetLivesTask.class));
    		return true;
    	}
    	return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
    	
    	Intent updaterServiceIntent = new Intent(getActivity(), UpdaterService.class);
    	updaterServiceIntent.putExtra(EXTRA_LIVES_ACTION, LIVES_STOP);
    	getActivity().startService(updaterServiceIntent);
	}
	
	private void openCountry() {
		mChampionshipId = getArguments().getLong(EXTRA_CHAMPIONSHIP_ID);
		// A missing id reads as 0 from the bundle, so a fresh fragment opens the "all lives" row
		// with no championship or round.
		CountryLivesFragment fragment = CountryLivesFragment.newInstance(mCountryId, mChampionshipId, getArguments().getLong(EXTRA_ROUND_ID));
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.frame_country, fragment);
		// Allows the commit even after the state has been saved, at the cost that this change can
		// be lost if the fragment is recreated.
		ft.commitAllowingStateLoss();
	}

	private void updateCountries() {
		mCountryId = getArguments().getLong(EXTRA_COUNTRY_ID);
		Country country = Country.getById(getActivity(), mCountryId);
		ArrayList<Country> countries = new ArrayList<Country>();
		// A stand-alone row with id 0 is inserted at position 0 for "all lives", ahead of the
		// stored countries.
		countries.add(new Country(0L, getString(R.string.label_all_lives), null, 0, 0));
		countries.addAll(Country.getAll(getActivity()));
		mAdapter = new LiveCountryAdapter(getActivity(), getLayoutInflater(null), countries);
		mAdapter.setSelectedCountryId(mCountryId);
		mUiListCountry.setAdapter(mAdapter);
		// If the stored country is not in the list, indexOf returns -1 and Math.max turns it into
		// 0, which checks the "all lives" row. For example, id 0 usually matches nothing, giving
		// row 0.
		int currentIndex = Math.max(0, countries.indexOf(country));
		mUiListCountry.setItemChecked(currentIndex, true);
		// Must follow setItemChecked, because updateCountry labels the button from the checked
		// row.
		updateCountry();
	}
	
	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		NetworkResponse response = (NetworkResponse) intent.getSerializableExtra(EXTRA_NETWORK_RESULT);
    	if (ACTION_GET_LIVES_FINISHED.equals(action)) {
    		((FragmentListener) getActivity()).setProgressBarVisible(false);
    		// RESULT_OK counts as success and reloads the list. Any other value shows the
    		// response message.
    		if (response.getResult() == Activity.RESULT_OK) {
    			updateCountries();
    		}
    		else {
    			Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
    		}
    	}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_ranking) {
			if (mUiButtonCountries != null && mUiFrameCountries.getTranslationY() == 0) {
				onClick(mUiButtonCountries);
			}
			// Translation 0 means the panel is showing: this branch slides it out by its own width
			// and fades the filter. The else branch slides it back in.
			if (mUiLinearRanking.getTranslationX() == 0) {
				mUiViewFilter.setClickable(false);
				if (mHasRankingGroup) {
					mUiButtonRanking.setImageResource(R.drawable.ic_cup_grey);
				} else {
					mUiButtonRanking.setImageResource(R.drawable.ic_ranking_grey);
				}
				AnimatorSet animation = new AnimatorSet();
				// The button moves by the panel's width too, so it stays attached to the panel's
				// edge.
				animation.playTogether(
						ObjectAnimator.ofFloat(mUiButtonRanking, "translationX", 0, mUiLinearRanking.getLayoutParams().width),
						ObjectAnimator.ofFloat(mUiLinearRanking, "translationX", 0, mUiLinearRanking.getLayoutParams().width),
						ObjectAnimator.ofFloat(mUiViewFilter, "alpha", 1f, 0));
				animation.setDuration(500);
				animation.start();
			} else {
				// The analytics hit is sent only when the panel opens, not when it closes.
				sendAnalytics(Utils.getTracker(getActivity()));
				mUiViewFilter.setClickable(true);
				if (mHasRankingGroup) {
					mUiButtonRanking.setImageResource(R.drawable.ic_cup_green);
				} else {
					mUiButtonRanking.setImageResource(R.drawable.ic_ranking_green);
				}
				AnimatorSet animation = new AnimatorSet();
				animation.playTogether(
						ObjectAnimator.ofFloat(mUiButtonRanking, "translationX", mUiLinearRanking.getLayoutParams().width, 0),
						ObjectAnimator.ofFloat(mUiLinearRanking, "translationX", mUiLinearRanking.getLayoutParams().width, 0),
						ObjectAnimator.ofFloat(mUiViewFilter, "alpha", 0, 1f));
				animation.setDuration(500);
				animation.start();
			}
		}
		else if (v.getId() == R.id.button_countries) {
			// Closes the ranking panel first so the two panels are never open together.
			if (mUiLinearRanking.getTranslationX() == 0) {
				onClick(mUiButtonRanking);
			}
			// The countries frame slides up by its own height to hide. The arrow shows down while
			// it is hidden and up while it is open.
			if (mUiFrameCountries.getTranslationY() == 0) {
				mUiViewFilter.setClickable(false);
				mUiButtonCountries.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
				AnimatorSet animation = new AnimatorSet();
				animation.playTogether(
						ObjectAnimator.ofFloat(mUiFrameCountries, "translationY", 0, -mUiFrameCountries.getLayoutParams().height),
						ObjectAnimator.ofFloat(mUiButtonCountries, "translationY", 0, -mUiFrameCountries.getLayoutParams().height),
						ObjectAnimator.ofFloat(mUiViewFilter, "alpha", 1f, 0));
				animation.setDuration(500);
				animation.start();
			} else {
				mUiViewFilter.setClickable(true);
				mUiButtonCountries.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
				AnimatorSet animation = new AnimatorSet();
				animation.playTogether(
						ObjectAnimator.ofFloat(mUiFrameCountries, "translationY", -mUiFrameCountries.getLayoutParams().height, 0),
						ObjectAnimator.ofFloat(mUiButtonCountries, "translationY", -mUiFrameCountries.getLayoutParams().height, 0),
						ObjectAnimator.ofFloat(mUiViewFilter, "alpha", 0, 1f));
				animation.setDuration(500);
				animation.start();
			}
		}
		else if (v.getId() == R.id.view_filter) {
			// A tap on the dimmed overlay closes whichever panel is open.
			if (mUiLinearRanking.getTranslationX() == 0) {
				onClick(mUiButtonRanking);
			}
			if (mUiButtonCountries != null && mUiFrameCountries.getTranslationY() == 0) {
				onClick(mUiButtonCountries);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mUiButtonCountries != null && mUiFrameCountries.getTranslationY() == 0) {
			onClick(mUiButtonCountries);
		}
		// Choosing a country resets championship and round to 0, so the new child starts from its
		// defaults instead of ids that belong to the previous country.
		getArguments().putLong(EXTRA_CHAMPIONSHIP_ID, 0L);
		getArguments().putLong(EXTRA_COUNTRY_ID, id);
		getArguments().putLong(EXTRA_ROUND_ID, 0L);
		// The adapter's selected id and mCountryId are both updated, so the row highlight and the
		// id passed to openCountry agree.
		mAdapter.setSelectedCountryId(id);
		mCountryId = id;
		// In single-choice mode the list has already checked the tapped row when this callback
		// runs, so updateCountry reads the new row.
		updateCountry();
		openCountry();
	}

	private void updateCountry() {
		if (mUiButtonCountries != null) {
			Country country = (Country) mUiListCountry.getItemAtPosition(mUiListCountry.getCheckedItemPosition());
			mUiButtonCountries.setText(country.getName());
		}
	}

	@Override
	public void setRankingVisible(boolean visible) {
		if (visible) {
			mUiButtonRanking.setVisibility(View.VISIBLE);
		} else {
			mUiButtonRanking.setVisibility(View.GONE);
		}
	}

	@Override
	public void setRanking(ArrayList<Rank> ranks) {
		// Ranks are assumed to arrive ordered by group, and a header row is added only when the
		// group differs from the last non-null one. For example, groups A, A, B give header A, r1,
		// r2, header B, r3, while ranks with a null group get no header.
		String group = null;
		mHasRankingGroup = false;
		ArrayList<RankItem> rankItems = new ArrayList<RankItem>();
		for (Rank rank : ranks) {
			String rankGroup = rank.getGroup();
			// Insert a group header row whenever the group changes
			if (rankGroup != null && !rankGroup.equals(group)) {
				rankItems.add(new RankItem(RankItem.TYPE_GROUP, getString(R.string.label_group) + ' ' + rankGroup, null));
				mHasRankingGroup = true;
				group = rankGroup;
			}
			rankItems.add(new RankItem(RankItem.TYPE_RANK, null, rank));
		}
		
		if (mHasRankingGroup) {
			mUiTextRankingTitle.setText(R.string.label_cup_ranking);
			mUiButtonRanking.setImageResource(R.drawable.ic_cup_grey);
		} else {
			mUiTextRankingTitle.setText(R.string.label_ranking);
			mUiButtonRanking.setImageResource(R.drawable.ic_ranking_grey);
		}
		
		mUiListRank.setAdapter(new RankAdapter(getActivity(), getLayoutInflater(null), rankItems, 0L));
		// With no ranks the button is hidden, so an empty panel can't be opened.
		mUiButtonRanking.setVisibility(ranks.size() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setChampionshipId(long championshipId) {
		// Written to the bundle so that a later openCountry and a recreated fragment keep this
		// championship. The field copy is what sendAnalytics looks up.
		getArguments().putLong(EXTRA_CHAMPIONSHIP_ID, championshipId);
		mChampionshipId = championshipId;
	}

	@Override
	public void setRoundId(long roundId) {
		// Only the bundle keeps the round, because nothing here reads it except openCountry.
		getArguments().putLong(EXTRA_ROUND_ID, roundId);
	}

	@Override
	public void sendAnalyticsEvent(Tracker tracker) {}

	/**
	 * Sends a "Classement" event whose action is the checked country's name and whose label is the
	 * championship name when one is found, then a screen view under a fixed screen name.
	 */
	public void sendAnalytics(Tracker tracker) {
		String screenName = "/Résultats/Classement";
		Country country = (Country) mUiListCountry.getItemAtPosition(mUiListCountry.getCheckedItemPosition());
		Championship championship = Championship.getById(getActivity(), mChampionshipId);
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		builder.setCategory("Classement");
		builder.setAction(country.getName());
		if (championship != null) {
			builder.setLabel(championship.getName());
		}
		tracker.send(builder.build());
		tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
	}
}
