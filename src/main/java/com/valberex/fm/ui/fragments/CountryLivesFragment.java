/*
 * Shows a list of matches either without a country, as three fixed status tabs (running, finished,
 * coming), or for one country, as one tab per championship with a round spinner and a ranking
 * handed to the parent fragment. onActivityCreated reads the three ids from the arguments, builds
 * the tabs with loadCountryTabs, then fills the list with loadCountryLives. Tab changes, spinner
 * selections and the broadcasts that end a lives refresh or a GetCountryLivesTask all lead back
 * into loadCountryLives. Each time the country, championship or round id changes, it is copied
 * into the fields, the arguments bundle and the parent's SubfragmentListener, so the parent
 * fragment must implement SubfragmentListener and the activity FragmentListener.
 */
package com.valberex.fm.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valberex.fm.R;
import com.valberex.fm.adapters.LiveMatchAdapter;
import com.valberex.fm.adapters.RoundAdapter;
import com.valberex.fm.adapters.items.LiveMatchItem;
import com.valberex.fm.common.NetworkResponse;
import com.valberex.fm.common.TabManager;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.Championship;
import com.valberex.fm.objects.Country;
import com.valberex.fm.objects.LiveMatch;
import com.valberex.fm.objects.Rank;
import com.valberex.fm.objects.Round;
import com.valberex.fm.objects.Team;
import com.valberex.fm.tasks.GetCountryLivesTask;
import com.valberex.fm.ui.base.BaseFragment;
import com.valberex.fm.ui.listeners.FragmentListener;
import com.valberex.fm.ui.listeners.SubfragmentListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Listens to its own tabs, round spinner, list rows and row buttons, and to group clicks.
 */
public class CountryLivesFragment extends BaseFragment implements View.OnClickListener,
																	ExpandableListView.OnGroupClickListener,
																	TabManager.OnTabChangeListener,
																	AdapterView.OnItemSelectedListener,
																	AdapterView.OnItemClickListener {

	private ListView mUiListMatch;
	private LinearLayout mUiLinearTabs;
	private TextView mUiTextNoMatch;
	private Spinner mUiSpinnerRound;
	
	private TabManager mTabManager;
	/**
	 * Set only when the countryless view fell back to the coming tab because nothing was running;
	 * a later successful lives refresh with running matches then switches to the running tab, and
	 * any tab change clears it.
	 */
	private boolean mWaitingLivesUpdate;
	/**
	 * Zero means "not chosen": country 0 selects the countryless status tabs, championship 0 asks
	 * loadCountryTabs for a default, and round 0 means the round must be fetched by
	 * GetCountryLivesTask.
	 */
	private long mRoundId, mCountryId, mChampionshipId;
	/**
	 * The formatted string is compared between consecutive matches to decide date headers, so two
	 * matches on the same calendar day share one header whatever their time.
	 */
	private SimpleDateFormat mDayFormat = new SimpleDateFormat("EEEE dd/MM/yyyy", Locale.getDefault());
	
	/**
	 * The ids go into the arguments, which onActivityCreated reads and which are rewritten
	 * whenever the selection changes, so a recreated fragment comes back on the current selection.
	 */
	public static CountryLivesFragment newInstance(long countryId, long championshipId, long roundId) {
		Bundle args = new Bundle();
		args.putLong(EXTRA_COUNTRY_ID, countryId);
		args.putLong(EXTRA_CHAMPIONSHIP_ID, championshipId);
		args.putLong(EXTRA_ROUND_ID, roundId);
		
		CountryLivesFragment fragment = new CountryLivesFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_country_lives, null);
        
        mUiListMatch = (ListView) view.findViewById(R.id.list_match);
        mUiLinearTabs = (LinearLayout) view.findViewById(R.id.linear_tabs);
        mUiTextNoMatch = (TextView) view.findViewById(R.id.text_no_match);
        mUiSpinnerRound = (Spinner) view.findViewById(R.id.spinner_round);
        
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Views only exist after onCreateView, so listeners and the tab manager are wired here.
        mUiSpinnerRound.setOnItemSelectedListener(this);
        
        mTabManager = new TabManager(getActivity(), this);
        
        mRoundId = getArguments().getLong(EXTRA_ROUND_ID);
        mCountryId = getArguments().getLong(EXTRA_COUNTRY_ID);
        mChampionshipId = getArguments().getLong(EXTRA_CHAMPIONSHIP_ID);
        
        mUiListMatch.setOnItemClickListener(this);
        
        // Tabs come first because loadCountryTabs may choose the default mChampionshipId that
        // loadCountryLives then filters on.
        loadCountryTabs();
        loadCountryLives();
    }
    
    private void loadCountryTabs() {
        // Cleared first because this runs again on every successful lives refresh, which would
        // otherwise add the tabs a second time.
        mTabManager.removeAll();
        mUiLinearTabs.removeAllViews();
        
		if (mCountryId == 0) {
    		// Running matches of every championship (round 0); the count picks the default tab and
    		// becomes the badge on the running tab.
    		int liveCount = LiveMatch.countByStatusAndRound(getActivity(), LiveMatch.STATUS_RUNNING, 0);
    		
    		if (mChampionshipId == 0) {
    			// With, say, 3 running matches the running tab is the default; with 0 the coming
    			// tab is chosen and the fragment waits for a refresh that may bring running
    			// matches.
    			if (liveCount > 0) {
    				mChampionshipId = 2131558406L;
    			}
    			else {
    				mChampionshipId = 2131558408L;
    				mWaitingLivesUpdate = true;
    			}
    			// The default is stored where the current choice is kept, so a recreated fragment
    			// and the parent agree on it.
    			getArguments().putLong(EXTRA_CHAMPIONSHIP_ID, mChampionshipId);
    			((SubfragmentListener) getParentFragment()).setChampionshipId(mChampionshipId);
    		}
    		
    		mTabManager.removeAll();
            mUiLinearTabs.removeAllViews();
            
            // Without a country, the tabs are running, finished and coming matchs
    		addTab(2131558406L, getString(R.string.label_running), liveCount);
			// Finished and coming tabs get a count of 0, which makes addTab hide their badge.
			addTab(2131558407L, getString(R.string.label_finished), 0);
			addTab(2131558408L, getString(R.string.label_coming), 0);
    	}
    	else {
			// Country view: one tab per championship, badged with its live count; a country with
			// no championships gets no tabs and mChampionshipId keeps its value.
			ArrayList<Championship> champs = Championship.getAllByCountry(getActivity(), mCountryId);
			
			if (champs.size() > 0) {
				// Without a chosen championship the first one returned becomes the default.
				if (mChampionshipId == 0) {
	    			mChampionshipId = champs.get(0).getId();
	    			getArguments().putLong(EXTRA_CHAMPIONSHIP_ID, mChampionshipId);
	    			((SubfragmentListener) getParentFragment()).setChampionshipId(mChampionshipId);
	    		}
				
				for (Championship champ : champs) {
					addTab(champ.getId(), champ.getName(), champ.getLiveCount());
				}
			}
		}
		
		mTabManager.setSelectedTab(mChampionshipId);
	}
	
	private void addTab(long id, String label, int liveCount) {
		// Width 0 with weight 1 shares the row equally, so three tabs each take a third.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		
		ViewGroup uiTab = (ViewGroup) getLayoutInflater(null).inflate(R.layout.tab_pastil, null);
		((TextView) uiTab.findViewById(R.id.text_title)).setText(label);
		
		// The count badge is shown only for a positive count; 0 or less hides it without leaving
		// space.
		if (liveCount > 0) {
			((TextView) uiTab.findViewById(R.id.text_count)).setText(String.valueOf(liveCount));
			((TextView) uiTab.findViewById(R.id.text_count)).setVisibility(View.VISIBLE);
		}
		else {
			((TextView) uiTab.findViewById(R.id.text_count)).setVisibility(View.GONE);
		}
		
		uiTab.setId((int) id);
		mUiLinearTabs.addView(uiTab,  params);
		mTabManager.addTab(uiTab);
	}
	
	/**
	 * Gathers the matches for the current selection, sets the empty message, then flattens them
	 * into header and match rows for the list.
	 */
	private void loadCountryLives() {
		ArrayList<LiveMatch> matchs = new ArrayList<LiveMatch>();
		
		// Only a known round shows the spinner here; the country branch below hides it again when
		// there is at most one round.
		if (mRoundId > 0) {
			mUiSpinnerRound.setVisibility(View.VISIBLE);
		}
		else {
			mUiSpinnerRound.setVisibility(View.GONE);
		}
		
		if (mCountryId == 0) {
			// Each status tab lists matches of that status across all championships and shows its
			// own empty message; an id that matches no status tab leaves the list empty and the
			// message unchanged.
			if (mChampionshipId == 2131558406L) {
				matchs.addAll(LiveMatch.getByStatusAndRound(getActivity(), LiveMatch.STATUS_RUNNING, 0));
				
				if (matchs.size() > 0) {
					mUiTextNoMatch.setVisibility(View.GONE);
				}
				else {
					mUiTextNoMatch.setText(R.string.text_no_running_matchs);
					mUiTextNoMatch.setVisibility(View.VISIBLE);
				}
			}
			else if (mChampionshipId == 2131558407L) {
				matchs.addAll(LiveMatch.getByStatusAndRound(getActivity(), LiveMatch.STATUS_FINISHED, 0));
				
				if (matchs.size() > 0) {
					mUiTextNoMatch.setVisibility(View.GONE);
				}
				else {
					mUiTextNoMatch.setText(R.string.text_no_finished_matchs);
					mUiTextNoMatch.setVisibility(View.VISIBLE);
				}
			}
			else if (mChampionshipId == 2131558408L) {
				matchs.addAll(LiveMatch.getByStatusAndRound(getActivity(), LiveMatch.STATUS_COMING, 0));
				
				if (matchs.size() > 0) {
					mUiTextNoMatch.setVisibility(View.GONE);
				}
				else {
					mUiTextNoMatch.setText(R.string.text_no_coming_matchs);
					mUiTextNoMatch.setVisibility(View.VISIBLE);
				}
			}
			
			((SubfragmentListener) getParentFragment()).setRankingVisible(false);
		}
		else {
			// Rounds and ranking come from local data on every call; the spinner adapter is
			// replaced each time and the ranking goes to the parent to display.
			ArrayList<Round> rounds = Round.getByChampionship(getActivity(), mChampionshipId);
			mUiSpinnerRound.setAdapter(new RoundAdapter(getActivity(), getLayoutInflater(null), rounds));
			
			ArrayList<Rank> ranking = Rank.geByChampionship(getActivity(), mChampionshipId);
			((SubfragmentListener) getParentFragment()).setRanking(ranking);
			
			if (mRoundId > 0) {
				// indexOf compares with Round.equals against a Round built from mRoundId; a result
				// of -1 (not found) is clamped to 0, so the first round is selected.
				int index = Math.max(rounds.indexOf(new Round(mRoundId, 0, null)), 0);
				// With a single round there is nothing to choose, so the spinner stays hidden.
				mUiSpinnerRound.setVisibility(rounds.size() > 1 ? View.VISIBLE : View.GONE);
				// If this selection reaches onItemSelected with the current round id, that handler
				// does nothing, so no fetch is repeated.
				mUiSpinnerRound.setSelection(index);
				
				matchs.addAll(LiveMatch.getByCountryAndChampionshipAndRound(getActivity(), mCountryId, mChampionshipId, mRoundId));
				
				if (matchs.size() > 0) {
					mUiTextNoMatch.setVisibility(View.GONE);
				}
				else {
					mUiTextNoMatch.setText(R.string.text_no_round_matchs);
					mUiTextNoMatch.setVisibility(View.VISIBLE);
				}
			}
			else {
				((FragmentListener) getActivity()).setProgressBarVisible(true);
				// With no known round nothing is listed yet; the task's finishing broadcast
				// carries the round id, which onReceiveBroadcast adopts before reloading.
				GetCountryLivesTask task = new GetCountryLivesTask(getActivity(), mCountryId, mChampionshipId, mRoundId); 
				task.executeOnExecutor(Utils.getExecutorForTask(GetCountryLivesTask.class));
			}
		}
		
		// These hold the last header emitted; a header is added only when the value changes from
		// the previous match, so matches of one championship or day share a header only when they
		// come one after another.
		String group = null;
		String date = null;

		long champId = 0;
		ArrayList<LiveMatchItem> items = new ArrayList<LiveMatchItem>();
		
		// Item types: 0 = header, 1 = group subheader, 2 = match
		for (LiveMatch match : matchs) {
			String newGroup = match.getGroup();
			String matchDate = mDayFormat.format(match.getDate());
			
			// Countryless view: a "country championship" header whenever the championship changes,
			// e.g. championship ids 5, 5, 7 give two headers; a group row follows when the first
			// match of the block has a group.
			if (match.getChampionshipId() != champId && mCountryId == 0) {
				Championship championship = Championship.getById(getActivity(), match.getChampionshipId());
				Country country = championship.getCountry();
				champId = championship.getId();
				LiveMatchItem countryItem = new LiveMatchItem(LiveMatchItem.TYPE_CHAMPIONSHIP, country.getName() + " " + championship.getName(), null);
				items.add(countryItem);
				
				if (newGroup != null) {
					group = newGroup;
					LiveMatchItem groupItem = new LiveMatchItem(LiveMatchItem.TYPE_GROUP, getString(R.string.label_group) + " " + match.getGroup(), null);
					items.add(groupItem);
				}
			}
			else if (!matchDate.equals(date) && mCountryId > 0) {
				date = matchDate;
				LiveMatchItem dateItem = new LiveMatchItem(LiveMatchItem.TYPE_DATE, date, null);
				items.add(dateItem);
				
				if (newGroup != null) {
					group = newGroup;
					LiveMatchItem groupItem = new LiveMatchItem(LiveMatchItem.TYPE_GROUP, getString(R.string.label_group) + " " + match.getGroup(), null);
					items.add(groupItem);
				}
			}
			else if (newGroup != null && !newGroup.equals(group)) {
				group = newGroup;
				LiveMatchItem subItem = new LiveMatchItem(LiveMatchItem.TYPE_GROUP, getString(R.string.label_group) + " " + match.getGroup(), null);
				items.add(subItem);
			}
			
			LiveMatchItem matchItem = new LiveMatchItem(LiveMatchItem.TYPE_MATCH, null, match);
			items.add(matchItem);
		}
		
		// The fragment is passed as click listener, so row buttons end in onClick.
		LiveMatchAdapter adapter = new LiveMatchAdapter(getActivity(), getLayoutInflater(null), items, this);
		mUiListMatch.setAdapter(adapter);
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning true marks the click as handled, so the list never toggles a group.
		return true;
	}
	
	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		// Missing ids read as 0, which never equals a known round id in the checks below.
		long roundId = intent.getLongExtra(EXTRA_ROUND_ID, 0);
		long countryId = intent.getLongExtra(EXTRA_COUNTRY_ID, 0);
		long championshipId = intent.getLongExtra(EXTRA_CHAMPIONSHIP_ID, 0);

		NetworkResponse result = (NetworkResponse) intent.getSerializableExtra(EXTRA_NETWORK_RESULT);
		
		// A successful lives refresh rebuilds tabs (new badge counts) and the list; for a country
		// it also starts a fetch for the current championship and round.
		if (ACTION_GET_LIVES_FINISHED.equals(action)) {
			if (result.getResult() == Activity.RESULT_OK) {
				loadCountryTabs();
				loadCountryLives();
				
				if (mCountryId > 0) {
					((FragmentListener) getActivity()).setProgressBarVisible(true);
					GetCountryLivesTask task = new GetCountryLivesTask(getActivity(), mCountryId, mChampionshipId, mRoundId); 
					task.executeOnExecutor(Utils.getExecutorForTask(GetCountryLivesTask.class));
				}
				
				// Waiting only after the coming-tab fallback; once running matches exist the
				// running tab is selected and onTabChanged reloads the list and clears the flag.
				if (mWaitingLivesUpdate) {
					int liveCount = LiveMatch.countByStatusAndRound(getActivity(), LiveMatch.STATUS_RUNNING, 0);
					
					if (liveCount > 0) {
						mChampionshipId = 2131558406L;
						mTabManager.setSelectedTab(mChampionshipId);
						onTabChanged(mChampionshipId);
					}
				}
			}
			else {
				((FragmentListener) getActivity()).setProgressBarVisible(false);
				Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		else if (ACTION_GET_COUNTRY_LIVES_FINISHED.equals(action)) {
			((FragmentListener) getActivity()).setProgressBarVisible(false);
			// A country reply is applied only when its ids match the current selection, so a late
			// reply for a tab or round left meanwhile is dropped: a reply for championship 4 after
			// switching to 9 is ignored.
			if (result.getResult() == Activity.RESULT_OK) {
				if (mRoundId > 0 && roundId == mRoundId &&
					countryId == mCountryId &&
					championshipId == mChampionshipId) {
					loadCountryLives();
				}
				else if (mRoundId == 0 &&
					countryId == mCountryId &&
					championshipId == mChampionshipId) {
					((SubfragmentListener) getParentFragment()).setRoundId(roundId);
					getArguments().putLong(EXTRA_ROUND_ID, roundId);
					
					mRoundId = roundId;
					loadCountryLives();
				}
			}
			else {
				// The progress bar was already hidden above, so only the message is shown.
				Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each of the three buttons opens the match whose id is in the view's tag; the tag is cast
		// to Long, so whatever sets it must store a Long.
		if (v.getId() == R.id.button_summary) {
			((FragmentListener) getActivity()).openMatch(true, (Long) v.getTag());
		}
		else if (v.getId() == R.id.button_live) {
			((FragmentListener) getActivity()).openMatch(true, (Long) v.getTag());
		}
		else if (v.getId() == R.id.button_preview) {
			((FragmentListener) getActivity()).openMatch(true, (Long) v.getTag());
		}
	}
	
	@Override
	public void onTabChanged(long id) {
		((SubfragmentListener) getParentFragment()).setChampionshipId(id);
		((SubfragmentListener) getParentFragment()).setRoundId(0);
		
		// The round goes back to 0, so for a country loadCountryLives fetches the round of the new
		// championship instead of reusing the old one.
		getArguments().putLong(EXTRA_CHAMPIONSHIP_ID, id);
		getArguments().putLong(EXTRA_ROUND_ID, 0);
		
		mChampionshipId = id;
		mRoundId = 0;
		mWaitingLivesUpdate = false;
		
		loadCountryLives();
		
		sendAnalyticsEvent(Utils.getTracker(getActivity()));
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The item id is taken as the round id; the list is not reloaded here but when the task's
		// broadcast arrives with matching ids.
		if (id != mRoundId) {
			
			mRoundId = id;
			getArguments().putLong(EXTRA_ROUND_ID, mRoundId);
			
			((SubfragmentListener) getParentFragment()).setRoundId(id);
			((FragmentListener) getActivity()).setProgressBarVisible(true);
			GetCountryLivesTask task = new GetCountryLivesTask(getActivity(), mCountryId, mChampionshipId, mRoundId); 
			task.executeOnExecutor(Utils.getExecutorForTask(GetCountryLivesTask.class));
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
	
	@Override
	public void sendAnalyticsEvent(Tracker tracker) {
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		String pageview = null;
		
		// Status tabs map to fixed screen names; an id matching none leaves the screen name null.
		if (mCountryId == 0) {
			if (mChampionshipId == 2131558406L) {
				pageview = "/Live/En cours";
			}
			else if (mChampionshipId == 2131558407L) {
				pageview = "/Live/Terminés";
			}
			else if (mChampionshipId == 2131558408L) {
				pageview = "/Live/A venir";
			}
		}
		else {
			// The country event is sent only when both country and championship are found locally,
			// while the screen view below is sent in every case.
			Country country = Country.getById(getActivity(), mCountryId);
			Championship championship = Championship.getById(getActivity(), mChampionshipId);
			pageview = "/Résultats";
			
			if (country != null && championship != null) {
				builder.setCategory("Résultats");
				builder.setAction(country.getName());
				builder.setLabel(championship.getName());
				
				tracker.send(builder.build());
			}
		}
		
		tracker.setScreenName(pageview);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	public void sendAnalyticsEvent(Tracker tracker, long matchId, int type) {
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		String pageview = null;
		
		// The label is built only when the match, its championship and both teams are all found;
		// otherwise the event goes without a label.
		LiveMatch liveMatch = LiveMatch.getById(getActivity(), matchId);
		Championship championship = null;
		Team team1 = null;
		Team team2 = null;
		
		if (liveMatch != null) {
			championship = Championship.getById(getActivity(), liveMatch.getChampionshipId());
			team1 = Team.getById(getActivity(), liveMatch.getTeam1Id());
			team2 = Team.getById(getActivity(), liveMatch.getTeam2Id());
		}
		
		if (liveMatch != null && championship != null && team1 != null && team2 != null) {
			builder.setLabel(championship.getName() + ": " + team1.getName() + " - " + team2.getName());
		}
		
		builder.setCategory("Match");
		
		// Type 1 is the live view and 0 the results view; any other value leaves screen name and
		// action null.
		if (type == 1) {
			pageview = "Live/Match";
			builder.setAction("Live");
		}
		else if (type == 0) {
			pageview = "Résultats/Match";
			builder.setAction("Résultats");
		}

		tracker.setScreenName(pageview);
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		tracker.send(builder.build());
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Countryless lists count as live views and country lists as results; the row id is taken
		// as the match id both for the event and for opening the match.
		if (mCountryId == 0) {
			sendAnalyticsEvent(Utils.getTracker(getActivity()), id, 1);
		}
		else {
			sendAnalyticsEvent(Utils.getTracker(getActivity()), id, 0);
		}
		
		((FragmentListener) getActivity()).openMatch(true, id);
	}

}
