/*
 * Shows one football match, chosen by the id in the fragment arguments: score, minute, team names
 * and crests, goal scorers, action timelines, lineups, a multiplex of running matches, the
 * championship ranking and an embedded comments page. Each update method reads match data from
 * local storage through static getters. When data is missing, it starts a GetMatchTask and shows
 * the activity's progress bar. The result comes back through onReceiveBroadcast, which redraws
 * with refreshIfNoData set to false so that a fetch that still leaves data missing does not start
 * another one. Side panels slide in from the left over a dimming filter view, and the comments
 * panel slides up from the bottom.
 */
package com.valberex.fm.ui.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.inmobi.monetization.IMBanner;
import com.valberex.fm.R;
import com.valberex.fm.adapters.MatchActionAdapter;
import com.valberex.fm.adapters.MatchPlayerAdapter;
import com.valberex.fm.adapters.MultiplexAdapter;
import com.valberex.fm.adapters.RankAdapter;
import com.valberex.fm.adapters.items.PlayerItem;
import com.valberex.fm.adapters.items.RankItem;
import com.valberex.fm.common.IMAdLoader;
import com.valberex.fm.common.NetworkResponse;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.LiveMatch;
import com.valberex.fm.objects.MatchAction;
import com.valberex.fm.objects.Player;
import com.valberex.fm.objects.PushMatch;
import com.valberex.fm.objects.Rank;
import com.valberex.fm.objects.Team;
import com.valberex.fm.tasks.GetMatchTask;
import com.valberex.fm.tasks.RegisterMatchPushTask;
import com.valberex.fm.ui.base.BaseFragment;
import com.valberex.fm.ui.customs.FootballFieldView;
import com.valberex.fm.ui.customs.TimeLineView;
import com.valberex.fm.ui.listeners.FragmentListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The JavaScript lint warning is suppressed because both comment web views enable JavaScript. The
 * fragment is its own listener for clicks, timeline taps, multiplex item taps and the push toggle.
 */
@SuppressLint("SetJavaScriptEnabled") 
public class MatchFragment extends BaseFragment implements View.OnClickListener, TimeLineView.OnActionClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
	private ImageButton mUiButtonCloseComposition, mUiButtonCloseRanking, mUiButtonCloseMultiplex, mUiImageCommentsState, mUiRefreshComments;
	private TextView mUiTextScore, mUiTextTeam1, mUiTextTeam2, mUiTextShoots, mUiTextMinute, mUiTextArbiter, mUiTextStadium, mUiTextComposition;
	private View mUiViewFilter, mUiActionView;
	private ImageView mUiImageTeam1, mUiImageTeam2;
	private LinearLayout mUiLinearTeam1Goals, mUiLinearTeam2Goals, mUiLinearRanking, mUiLinearMultiplex, mUiLinearComposition, mUiLinearComments;
	private FootballFieldView mUiViewFootballField;
	private ListView mUiListRank, mUiListMultiplex, mUiListAction, mUiListPlayersTeam1, mUiListPlayersTeam2;
	private ProgressBar mUiProgressComments;
	private Button mUiButtonRanking, mUiButtonMultiplex, mUiButtonComposition, mUiButtonComments;
	private TimeLineView mUiViewTimelineMinute, mUiViewTimelineExtend;
	private WebView mUiWebviewComments, mUiWebviewLogin;
	private FrameLayout mUiFrameComments;
	private IMBanner mUiBannerContent;
	private ToggleButton mUiTogglePush;
	/**
	 * Built once by updatePlayers; while both are non-null the lineups are never rebuilt on later
	 * refreshes.
	 */
	private MatchPlayerAdapter mPlayerAdapter1, mPlayerAdapter2;
	/**
	 * Short time in the default locale, shown in the score slot for a match that has not started;
	 * mDateFormat renders day/month in the minute slot, so the fifth of March becomes "05/03".
	 */
	private DateFormat mTimeFormat;
	private SimpleDateFormat mDateFormat;
	/**
	 * mChampionshipId is copied from the match in updateContent and must be set before
	 * updateRanking queries ranks with it.
	 */
	private long mMatchId, mChampionshipId;
	/**
	 * Like the player adapters, a non-null ranking adapter means the ranking is built once and
	 * kept.
	 */
	private RankAdapter mRankAdapter;
	/**
	 * Replaced on each content update; onActionClick uses it to map a tapped timeline action to a
	 * list position.
	 */
	private MatchActionAdapter mActionAdapter;
	private TranslateAnimation mOpenAnimation, mCloseAnimation;
	private AlphaAnimation mShowAnimation, mHideAnimation;
	/**
	 * Stops updateComments from reloading the comments page; the refresh button and closing the
	 * login window with back clear it to force a reload.
	 */
	private boolean mWebviewLoaded;
	
	/**
	 * The id stored under EXTRA_MATCH_ID is read back in onActivityCreated before any query runs.
	 */
	public static MatchFragment newInstance(long matchId){
		Bundle bundle = new Bundle();
		bundle.putLong(EXTRA_MATCH_ID, matchId);
		MatchFragment fragment = new MatchFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * The formatters are created once per instance so each content update can reuse them.
	 */
	public MatchFragment(){
		super();
		mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		mDateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every lookup below fills a field that onActivityCreated and the update methods
		// dereference, so each id must exist in fragment_match; the banner is the only view
		// checked for null later.
		View rootView = inflater.inflate(R.layout.fragment_match, null);
		mUiTextScore = (TextView)rootView.findViewById(R.id.text_score);
		mUiTextTeam1 = (TextView)rootView.findViewById(R.id.text_team1);
		mUiTextTeam2 = (TextView)rootView.findViewById(R.id.text_team2);
		mUiTextShoots = (TextView)rootView.findViewById(R.id.text_shoots);
		mUiListAction = (ListView)rootView.findViewById(R.id.list_action);
		mUiTextMinute = (TextView)rootView.findViewById(R.id.text_minute);
		mUiImageTeam1 = (ImageView)rootView.findViewById(R.id.image_team1);
		mUiImageTeam2 = (ImageView)rootView.findViewById(R.id.image_team2);
		mUiTextArbiter = (TextView)rootView.findViewById(R.id.text_arbiter);
		mUiTextStadium = (TextView)rootView.findViewById(R.id.text_stadium);
		mUiButtonRanking = (Button)rootView.findViewById(R.id.button_ranking);
		mUiButtonMultiplex = (Button)rootView.findViewById(R.id.button_multiplex);
		mUiButtonComposition = (Button)rootView.findViewById(R.id.button_composition);
		mUiLinearTeam1Goals = (LinearLayout)rootView.findViewById(R.id.linear_team1_goals);
		mUiLinearTeam2Goals = (LinearLayout)rootView.findViewById(R.id.linear_team2_goals);
		mUiViewTimelineMinute = (TimeLineView)rootView.findViewById(R.id.view_timeline_minute);
		mUiViewTimelineExtend = (TimeLineView)rootView.findViewById(R.id.view_timeline_extend);
		mUiBannerContent = (IMBanner)rootView.findViewById(R.id.banner_content);
		mUiProgressComments = (ProgressBar)rootView.findViewById(R.id.progress_comments);
		mUiTextComposition = (TextView)rootView.findViewById(R.id.text_composition);
		mUiListPlayersTeam1 = (ListView) rootView.findViewById(R.id.list_player_team1);
		mUiListPlayersTeam2 = (ListView) rootView.findViewById(R.id.list_player_team2);
		mUiViewFootballField = (FootballFieldView)rootView.findViewById(R.id.view_football_field);
		mUiLinearComposition = (LinearLayout) rootView.findViewById(R.id.linear_composition);
		mUiButtonCloseComposition = (ImageButton) rootView.findViewById(R.id.button_close_composition);
		mUiViewFilter = rootView.findViewById(R.id.view_filter);
		// A clickable filter consumes touches, so taps on the dimmed area do not reach the views
		// beneath an open panel.
		mUiViewFilter.setClickable(true);
		mUiButtonCloseRanking = (ImageButton) rootView.findViewById(R.id.button_close_ranking);
		mUiLinearRanking = (LinearLayout) rootView.findViewById(R.id.linear_ranking);
		mUiListRank = (ListView) rootView.findViewById(R.id.list_rank);
		mUiButtonCloseMultiplex = (ImageButton) rootView.findViewById(R.id.button_close_multiplex);
		mUiLinearMultiplex = (LinearLayout) rootView.findViewById(R.id.linear_multiplex);
		mUiListMultiplex = (ListView) rootView.findViewById(R.id.list_multiplex);
		mUiLinearComments = (LinearLayout) rootView.findViewById(R.id.linear_comments);
		mUiFrameComments = (FrameLayout) rootView.findViewById(R.id.frame_comments);
		mUiButtonComments = (Button) rootView.findViewById(R.id.button_comments);
		mUiImageCommentsState = (ImageButton) rootView.findViewById(R.id.image_comments_state);
		mUiWebviewComments = (WebView) rootView.findViewById(R.id.webview_comments);
		mUiRefreshComments = (ImageButton) rootView.findViewById(R.id.button_refresh_comments);
		
		// These ranking column headers only need the app typeface once, so they are local
		// variables rather than fields.
		TextView points = (TextView) rootView.findViewById(R.id.text_points);
		points.setTypeface(Utils.getTypeFace(getActivity()));
		
		TextView played = (TextView) rootView.findViewById(R.id.text_played);
		played.setTypeface(Utils.getTypeFace(getActivity()));
		
		TextView win = (TextView) rootView.findViewById(R.id.text_win);
		win.setTypeface(Utils.getTypeFace(getActivity()));
		
		TextView draw = (TextView) rootView.findViewById(R.id.text_drawn);
		draw.setTypeface(Utils.getTypeFace(getActivity()));
		
		TextView lost = (TextView) rootView.findViewById(R.id.text_lost);
		lost.setTypeface(Utils.getTypeFace(getActivity()));
		
		TextView goal = (TextView) rootView.findViewById(R.id.text_goals);
		goal.setTypeface(Utils.getTypeFace(getActivity()));
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The toggle listener is attached before updateActionView calls setChecked; that call does
		// fire onCheckedChanged, but it then matches the stored push record, so no task starts.
		mUiActionView = getLayoutInflater(null).inflate(R.layout.action_match_push, null);
		mUiTogglePush = (ToggleButton) mUiActionView.findViewById(R.id.toggle_push);
		mUiTogglePush.setOnCheckedChangeListener(this);
		 getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
		 getSherlockActivity().getSupportActionBar().setCustomView(mUiActionView);

		mUiButtonRanking.setOnClickListener(this);
		mUiButtonMultiplex.setOnClickListener(this);
		mUiButtonComposition.setOnClickListener(this);
		mUiButtonCloseRanking.setOnClickListener(this);
		mUiButtonCloseComposition.setOnClickListener(this);
		mUiButtonCloseMultiplex.setOnClickListener(this);
		mUiViewTimelineMinute.setOnActionClickListener(this);
		mUiViewTimelineExtend.setOnActionClickListener(this);
		mUiImageCommentsState.setOnClickListener(this);
		mUiRefreshComments.setOnClickListener(this);
		mUiButtonComments.setOnClickListener(this);
		
		mUiTextScore.setTypeface(Utils.getTypeFace(getActivity()));
		mUiTextTeam1.setTypeface(Utils.getTypeFace(getActivity()));
		mUiTextTeam2.setTypeface(Utils.getTypeFace(getActivity()));
		mUiTextShoots.setTypeface(Utils.getTypeFace(getActivity()));
		mUiTextMinute.setTypeface(Utils.getTypeFace(getActivity()));
		mUiTextArbiter.setTypeface(Utils.getTypeFace(getActivity()));
		mUiTextStadium.setTypeface(Utils.getTypeFace(getActivity()));
		mUiButtonRanking.setTypeface(Utils.getTypeFace(getActivity()));
		mUiButtonComments.setTypeface(Utils.getTypeFace(getActivity()));
		mUiTextComposition.setTypeface(Utils.getTypeFace(getActivity()));
		mUiButtonMultiplex.setTypeface(Utils.getTypeFace(getActivity()));
		mUiButtonComposition.setTypeface(Utils.getTypeFace(getActivity()));
		
		mUiListMultiplex.setOnItemClickListener(this);
		
		// Multiple-window support is what makes the web view call onCreateWindow on the chrome
		// client, which opens the login window for the comments page.
		mUiWebviewComments.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mUiWebviewComments.getSettings().setSupportMultipleWindows(true);
		mUiWebviewComments.getSettings().setJavaScriptEnabled(true);
		mUiWebviewComments.getSettings().setAppCacheEnabled(true);
		mUiWebviewComments.getSettings().setSupportZoom(false);
		mUiWebviewComments.setWebChromeClient(mWebViewChromeClient);
		mUiWebviewComments.setWebViewClient(mWebViewClient);
		
		// Slides a panel from one full width of itself off to the left into place over 300 ms;
		// mCloseAnimation runs the reverse.
		mOpenAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		mOpenAnimation.setDuration(300);
		
		mCloseAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		mCloseAnimation.setDuration(300);

		// Fades the filter in and out over the same 300 ms so it stays in step with the panel
		// slide.
		mShowAnimation = new AlphaAnimation(0f, 1.0f);
		mShowAnimation.setDuration(300);

		mHideAnimation = new AlphaAnimation(1.0f, 0f);
		mHideAnimation.setDuration(300);
		
		// The banner lookup may return null, so the ad is set up only when the view exists.
		if (mUiBannerContent != null) {
			mUiBannerContent.setAppId(getString(R.string.im_ban_id));
			mUiBannerContent.post(new IMAdLoader(getActivity(), mUiBannerContent));
		}
		
		((FragmentListener)getActivity()).setCheckedMenu(R.id.radio_lives);
		// The id must be read before updateContent and updateActionView, which both query by it.
		mMatchId = getArguments().getLong(EXTRA_MATCH_ID);
		updateContent(true);
		updateActionView();
		
		// Posted so it runs after layout, when the root height is known. With a root height of
		// 1200 px and a 100 px comments button, the frame becomes 1100 px tall and both the
		// comments container and frame are pushed down 1100 px, leaving only the button in view.
		getView().post(new Runnable() {
			@Override
			public void run() {
				int height = getView().getHeight() - mUiButtonComments.getHeight();
				
				mUiFrameComments.getLayoutParams().height = height;
				mUiLinearComments.setTranslationY(height);
				mUiFrameComments.setTranslationY(height);
				mUiFrameComments.requestLayout();
				// The comments page is loaded only after the frame has its size.
				updateComments();
			}
		});
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The refresh item only appears when updateContent has enabled the options menu, which it
		// does for running matches.
		inflater.inflate(R.menu.menu_match, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh fetches the match again; progress is hidden and content redrawn when
		// ACTION_GET_MATCH_FINISHED arrives for this id.
		if (item.getItemId() == R.id.item_refresh) {
			((FragmentListener)getActivity()).setProgressBarVisible(true);
			new GetMatchTask(getActivity(), mMatchId).executeOnExecutor(Utils.getExecutorForTask(GetMatchTask.class));
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * The toggle is checked exactly when a push record exists for this match.
	 */
	private void updateActionView() {
		PushMatch push = PushMatch.getByMatchId(getActivity(), mMatchId);
		mUiTogglePush.setChecked(push != null);
	}
	
	/**
	 * Redraws everything from stored data. When refreshIfNoData is true and required data is
	 * missing, it starts a network fetch instead. The broadcast handler passes false after a fetch
	 * so that missing data is not requested again in a loop.
	 */
	private void updateContent(boolean refreshIfNoData) {
		boolean hasExtraMinute = false;
		LiveMatch match = LiveMatch.getById(getActivity(), mMatchId);
		if (match != null) {
			// The push toggle is offered for coming and running matches but hidden once the match
			// is finished.
			mUiActionView.setVisibility(match.getStatus() != LiveMatch.STATUS_FINISHED ? View.VISIBLE : View.GONE);
			setHasOptionsMenu(match.getStatus() == LiveMatch.STATUS_RUNNING);
			mChampionshipId = match.getChampionshipId();
			
			Team team1 = Team.getById(getActivity(), match.getTeam1Id());
			Team team2 = Team.getById(getActivity(), match.getTeam2Id());
			if (team1 != null) {
				mUiTextTeam1.setText(team1.getName());
				Utils.getImageLoader(getActivity()).displayImage(team1.getImage(), mUiImageTeam1, Utils.getImageLoaderDisplayOptions());
			}
			if (team2 != null) {
				mUiTextTeam2.setText(team2.getName());
				Utils.getImageLoader(getActivity()).displayImage(team2.getImage(), mUiImageTeam2, Utils.getImageLoaderDisplayOptions());
			}
			
			// status: 2 finished, 1 in progress, 0 not started
			if (match.getStatus() == LiveMatch.STATUS_FINISHED) {
				mUiTextMinute.setText(R.string.label_finished);
				mUiTextScore.setText(match.getScore1() + " - " + match.getScore2());
			} else if (match.getStatus() == LiveMatch.STATUS_RUNNING) {
				// Stoppage time is appended when positive, so minute 90 with 3 extra shows "90' +
				// 3".
				if (match.getMinuteExtra() > 0) {
					mUiTextMinute.setText(match.getMinute() + "' + " + match.getMinuteExtra());
				} else {
					mUiTextMinute.setText(match.getMinute() + "'");
				}
				mUiTextScore.setText(match.getScore1() + " - " + match.getScore2());				
			} else if (match.getStatus() == LiveMatch.STATUS_COMING) {
				// Before kick-off the score slot holds the start time and the minute slot the
				// date.
				mUiTextScore.setText(mTimeFormat.format(match.getDate()));
				mUiTextMinute.setText(mDateFormat.format(match.getDate()));
			}
			
			// The shootout line appears if either side has a penalty score above zero, for example
			// 4 and 3 formatted through label_shoots.
			if (match.getScorePen1() > 0 || match.getScorePen2() > 0) {
				mUiTextShoots.setText(getString(R.string.label_shoots, match.getScorePen1(), match.getScorePen2()));
				mUiTextShoots.setVisibility(View.VISIBLE);
			} else {
				mUiTextShoots.setVisibility(View.GONE);
			}
			
			// A null arbiter or stadium is taken to mean the details were never fetched. With
			// refreshIfNoData false nothing below runs, so goals, timelines and panels keep their
			// previous state. An empty string means fetched but unknown and just hides that line.
			if (match.getArbiter() == null || match.getStadium() == null) {
				if (refreshIfNoData) {
					((FragmentListener)getActivity()).setProgressBarVisible(true);
					new GetMatchTask(getActivity(), mMatchId).executeOnExecutor(Utils.getExecutorForTask(GetMatchTask.class));
					mUiTextArbiter.setVisibility(View.GONE);
					mUiTextStadium.setVisibility(View.GONE);
				}
			} else {
				if (match.getArbiter().length() > 0) {
					mUiTextArbiter.setText(getString(R.string.label_arbiter, match.getArbiter()));
					mUiTextArbiter.setVisibility(View.VISIBLE);
				} else {
					mUiTextArbiter.setVisibility(View.GONE);
				}
				if (match.getStadium().length() > 0) {
					mUiTextStadium.setText(match.getStadium());
					mUiTextStadium.setVisibility(View.VISIBLE);
				} else {
					mUiTextStadium.setVisibility(View.GONE);
				}
				
				// Cleared first because this method runs on every broadcast; without it goal lines
				// and timeline points would pile up.
				mUiLinearTeam1Goals.removeAllViews();
				mUiLinearTeam2Goals.removeAllViews();
				mUiViewTimelineExtend.clear();
				mUiViewTimelineMinute.clear();
				
				ArrayList<MatchAction> actions = MatchAction.getByMatchId(getActivity(), mMatchId);
				for (MatchAction action : actions) {
						// Actions up to minute 90 go on the main timeline and later ones on the
						// extended timeline; a minute of 93 lands on the extended one and makes it
						// visible.
						if (action.getMinute() <= 90) {
							mUiViewTimelineMinute.addPoint(action);
						} else if (action.getMinute() > 90) {
							hasExtraMinute = true;
							mUiViewTimelineExtend.addPoint(action);
						}
					
					// The three goal types each add a scorer line. Goals of team 1 are
					// right-aligned in its column, and any other team id falls into the team 2
					// column, left-aligned.
					if (action.getType().equals(MatchAction.TYPE_GOAL) || action.getType().equals(MatchAction.TYPE_GOAL_PENALTY) || action.getType().equals(MatchAction.TYPE_GOAL_AOT)) {
						addHeaderAction(action, action.getTeamId() == match.getTeam1Id() ? mUiLinearTeam1Goals : mUiLinearTeam2Goals, action.getTeamId() == match.getTeam1Id() ? Gravity.RIGHT : Gravity.LEFT);
						
					}
				}
				
				mUiViewTimelineExtend.setVisibility(hasExtraMinute ? View.VISIBLE : View.GONE);
				// The adapter gets the same list the timelines were built from, so indexOf in
				// onActionClick finds the tapped action.
				mActionAdapter = new MatchActionAdapter(getActivity(), getLayoutInflater(null), actions);
				mUiListAction.setAdapter(mActionAdapter);
				
				// Lineups, multiplex and ranking are refreshed only on this branch, once match
				// details are present.
				updatePlayers(match, refreshIfNoData);
				updateMultiplex();
				updateRanking();
			}
		} else {
			if (refreshIfNoData) {
				((FragmentListener)getActivity()).setProgressBarVisible(true);
				// When the match is not stored at all it is fetched with plain execute rather than
				// the executor used elsewhere.
				new GetMatchTask(getActivity(), mMatchId).execute();
			}
		}
	}
	
	/**
	 * Loads the comments page once per mWebviewLoaded cycle and only when the match has a URL. If
	 * the helper returns null, the flag stays false, so the next call tries again.
	 */
	private void updateComments() {
		LiveMatch match = LiveMatch.getById(getActivity(), mMatchId);
		if (match != null && match.getUrl()!= null) {
			if (!mWebviewLoaded) {
				String content = Utils.buildFacebookCommentsHtml(getActivity(), match.getUrl());
				if (content != null) {
					// The match URL, with a leading "http:" replaced by "https:", is passed as the
					// history URL; the page content itself comes from the helper's HTML.
					mUiWebviewComments.loadDataWithBaseURL("https://www.sports-portal.example/", content, "text/html", "UTF-8", match.getUrl().replaceFirst("^http:", "https:"));
					// The button label shows the stored comment count followed by the localized
					// word.
					mUiButtonComments.setText(match.getCommentsCount() + " " + getString(R.string.label_comments));
					mWebviewLoaded = true;
				}
			}
		}
	}
	
	private void updateMultiplex() {
		// Running matches are queried with a round argument of 0L; if none are returned the
		// multiplex button is hidden.
		ArrayList<LiveMatch> matchs = LiveMatch.getByStatusAndRound(getActivity(), LiveMatch.STATUS_RUNNING, 0L);
		if (matchs.size() > 0) {
			MultiplexAdapter adapter = new MultiplexAdapter(getActivity(), getLayoutInflater(null), matchs);
			mUiListMultiplex.setAdapter(adapter);
			mUiButtonMultiplex.setVisibility(View.VISIBLE);
		} else {
			mUiButtonMultiplex.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the ranking only while the adapter is null. A group header row is inserted each time
	 * a rank's group differs from the previous group seen, so groups A, A, B give header A, rank,
	 * rank, header B, rank. A null group adds no header and leaves the current group unchanged.
	 */
	private void updateRanking() {
		if (mRankAdapter == null) {
			ArrayList<Rank> ranks = Rank.geByChampionship(getActivity(), mChampionshipId);
			if (ranks.size() > 0) {
				String group = null;
				ArrayList<RankItem> items = new ArrayList<RankItem>();
				for (Rank rank : ranks) {
					String g = rank.getGroup();
					if (g != null && !g.equals(group)) {
						// group header row
						items.add(new RankItem(RankItem.TYPE_GROUP, getString(R.string.label_group) + " " + g, null));
						group = g;
					}
					
					items.add(new RankItem(RankItem.TYPE_RANK, null, rank));
				}
				mRankAdapter = new RankAdapter(getActivity(), getLayoutInflater(null), items, 0L);
				mUiButtonRanking.setVisibility(View.VISIBLE);
				mUiListRank.setAdapter(mRankAdapter);
			} else {
				// With no stored ranks the button stays hidden, and since the adapter remains null
				// the next update tries again.
				mUiButtonRanking.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Builds both lineups once both teams have players stored. Each team's list holds starters
	 * ordered goal, defense, middle, attack, followed by substitutes in the same order, because
	 * the queries are concatenated in that sequence.
	 */
	private void updatePlayers(LiveMatch match, boolean refreshIfNoData) {
		if (mPlayerAdapter1 == null || mPlayerAdapter2 == null) {
			ArrayList<Player> panel1 = new ArrayList<Player>(), panel2 = new ArrayList<Player>();
			
			panel1.addAll(Player.getByTeamAndPositionAndTypeForMatch(getActivity(), match.getTeam1Id(), Player.POSITION_GOAL, Player.TYPE_TITULAR));
			panel1.addAll(Player.getByTeamAndPositionAndTypeForMatch(getActivity(), match.getTeam1Id(), Player.POSITION_DEFENSE, Player.TYPE_TITULAR));
			panel1.addAll(Player.getByTeamAndPositionAndTypeForMatch(getActivity(), match.getTeam1Id(), Player.POSITION_MIDDLE, Player.TYPE_TITULAR));
			panel1.addAll(Player.getByTeamAndPositionAndTypeForMatch(getActivity(), match.getTeam1Id(), Player.POSITION_ATTACK, Player.TYPE_TITULAR));
			
			panel2.addAll(Player.getByTeamAndPositionAndTypeForMatch(getActivity(), match.getTeam2Id(), Player.POSITION_GOAL, Player.TYPE_TITULAR));
			panel2.addAll(Player.getByTeamAndPositionAndTypeForMatch(getActivity(), match.getTeam2Id(), Player.POSITION_DEFENSE, Player.TYPE_TITULAR));
			panel2.addAll(Player.getByTeamAndPositionAndTypeForMatch(getActivity(), match.getTeam2Id(), Player.POSITION_MIDDLE, Player.TYPE_TITULAR));
			panel2.addAll(Player.getByTeamAndPositionAndTypeForMatch(getActivity(), match.getTeam2Id(), Player.POSITION_ATTACK, Player.TYPE_TITULAR));
			
			panel1.addAll(Player.getByTeamAndPositionAndTypeForMatch(getActivity(), match.getTeam1Id(), Player.POSITION_GOAL, Player.TYPE_SUBSTITUTE));
			panel1.addAll(Player.getByTeamAndPositionAndTypeForMatch(getActivity(), match.getTeam1Id(), Player.POSITION_DEFENSE, Player.TYPE_SUBSTITUTE));
			panel1.addAll(Player.getByTeamAndPositionAndTypeForMatch(getActivity(), match.getTeam1Id(), Player.POSITION_MIDDLE, Player.TYPE_SUBSTITUTE));
			panel1.addAll(Player.getByTeamAndPositionAndTypeForMatch(getActivity(), match.getTeam1Id(), Player.POSITION_ATTACK, Player.TYPE_SUBSTITUTE));
			
			panel2.addAll(Player.getByTeamAndPositionAndTypeForMatch(getActivity(), match.getTeam2Id(), Player.POSITION_GOAL, Player.TYPE_SUBSTITUTE));
			panel2.addAll(Player.getByTeamAndPositionAndTypeForMatch(getActivity(), match.getTeam2Id(), Player.POSITION_DEFENSE, Player.TYPE_SUBSTITUTE));
			panel2.addAll(Player.getByTeamAndPositionAndTypeForMatch(getActivity(), match.getTeam2Id(), Player.POSITION_MIDDLE, Player.TYPE_SUBSTITUTE));
			panel2.addAll(Player.getByTeamAndPositionAndTypeForMatch(getActivity(), match.getTeam2Id(), Player.POSITION_ATTACK, Player.TYPE_SUBSTITUTE));
			
			// Both teams need at least one player; otherwise the composition button is hidden and,
			// if allowed, the match is fetched again.
			if (panel1.size() > 0 && panel2.size() > 0) {
				ArrayList<PlayerItem> items1 = new ArrayList<PlayerItem>();
				ArrayList<PlayerItem> items2 = new ArrayList<PlayerItem>();
				
				String type = null;
				int d1 = 0, a1 = 0, m1 = 0, d2 = 0, a2 = 0, m2 = 0;
				for (Player player : panel1) {
					// Comparing with a null type always fails, so the first player always gets a
					// type header. After that a header is added whenever the type changes,
					// ignoring case.
					if (!player.getType().equalsIgnoreCase(type)) {
						items1.add(new PlayerItem(player.getType()));
						type = player.getType();
					}
					
					// Only starters count toward the field formation and goalkeepers are not
					// counted, so four defenders, three midfielders and three forwards give 4, 3,
					// 3.
					if (player.getType().equalsIgnoreCase(Player.TYPE_TITULAR)) {
						if (player.getPosition().equalsIgnoreCase(Player.POSITION_ATTACK))
							a1++;
						else if (player.getPosition().equalsIgnoreCase(Player.POSITION_DEFENSE))
							d1++;
						else if (player.getPosition().equalsIgnoreCase(Player.POSITION_MIDDLE))
							m1++;
					}
					
					items1.add(new PlayerItem(player));
				}
				

				// Reset so the second team's list also opens with its own type header.
				type = null;
				for (Player player : panel2) {
					if (!player.getType().equalsIgnoreCase(type)) {
						items2.add(new PlayerItem(player.getType()));
						type = player.getType();
					}
					
					if (player.getType().equalsIgnoreCase(Player.TYPE_TITULAR)) {
						if (player.getPosition().equalsIgnoreCase(Player.POSITION_ATTACK))
							a2++;
						else if (player.getPosition().equalsIgnoreCase(Player.POSITION_DEFENSE))
							d2++;
						else if (player.getPosition().equalsIgnoreCase(Player.POSITION_MIDDLE))
							m2++;
					}
					items2.add(new PlayerItem(player));
				}
				
				// The field view receives defense, middle and attack counts for team 1, then for
				// team 2.
				mUiViewFootballField.setPlayersCount(d1, m1, a1, d2, m2, a2);
				
				// Team 1's list is laid out to the left and team 2's to the right, the mirror of
				// the goal scorer columns.
				mPlayerAdapter1 = new MatchPlayerAdapter(getActivity(), getLayoutInflater(null), items1, Gravity.LEFT);
				mUiListPlayersTeam1.setAdapter(mPlayerAdapter1);
				mPlayerAdapter2 = new MatchPlayerAdapter(getActivity(), getLayoutInflater(null), items2, Gravity.RIGHT);
				mUiListPlayersTeam2.setAdapter(mPlayerAdapter2);
				mUiButtonComposition.setVisibility(View.VISIBLE);
			} else {
				if (refreshIfNoData) {
					((FragmentListener)getActivity()).setProgressBarVisible(true);
					new GetMatchTask(getActivity(), mMatchId).executeOnExecutor(Utils.getExecutorForTask(GetMatchTask.class));
					mUiButtonComposition.setVisibility(View.GONE);
				} else {
					mUiButtonComposition.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Adds one scorer line under a team's score. Nothing is added if the player is not stored. The
	 * text reads "(57') Name", with the own-goal label appended for TYPE_GOAL_AOT.
	 */
	private void addHeaderAction(MatchAction action, LinearLayout linear, int gravity) {
		Player player = Player.getById(getActivity(), action.getPlayerId());
		if (player != null) {
			TextView textView = new TextView(getActivity());
			// getDimension returns pixels, so the size is set in pixel units to avoid scaling it a
			// second time.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.m_header_action_text_size));
			if (action.getType().equals(MatchAction.TYPE_GOAL_AOT)) {
				textView.setText(
						"(" + action.getMinute() + "') " + player.getName() + " - " + getString(R.string.label_aot));
			} else {
				textView.setText("(" + action.getMinute() + "') " + player.getName());
			}
			textView.setTypeface(Utils.getTypeFace(getActivity()));
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setTextColor(Color.WHITE);
			// Single line with an end ellipsis keeps long names from growing the header.
			textView.setSingleLine(true);
			textView.setGravity(gravity);  
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linear.addView(textView, params);
		}
	}
	
	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		long matchId = intent.getLongExtra(EXTRA_MATCH_ID, 0);
		NetworkResponse response = (NetworkResponse) intent.getSerializableExtra(EXTRA_NETWORK_RESULT);
		
		if (ACTION_GET_LIVES_FINISHED.equals(action)) {
			updateContent(true);
		} else if (ACTION_GET_MATCH_FINISHED.equals(action)) {
			if (matchId == mMatchId) {
				((FragmentListener)getActivity()).setProgressBarVisible(false);
				// On success the redraw passes false so that data still missing does not start
				// another fetch. Comments are retried because the match URL may only now be
				// stored.
				if (response.getResult() == Activity.RESULT_OK) {
					updateContent(false);
					updateComments();
				} else {
					// On failure the response message is shown and the content is left as it was.
					Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		} else if (ACTION_PUSH_MATCH_REGISTER_FINISHED.equals(action)){
			updateActionView();
		}
	}

	@Override
	public void onClick(View v) {
		// The composition panel opens without the filter, so the filter is hidden. Ranking and
		// multiplex hide the other panels and fade the filter in with their slide.
		if (v.getId() == R.id.button_composition) {
			sendAnalytics(Utils.getTracker(getActivity()), 1);
			mUiViewFilter.setVisibility(View.GONE);
			mUiLinearRanking.setVisibility(View.GONE);
			mUiLinearMultiplex.setVisibility(View.GONE);
			mUiLinearComposition.setVisibility(View.VISIBLE);
			mUiLinearComposition.startAnimation(mOpenAnimation);
		} else if (v.getId() == R.id.button_ranking) {
			sendAnalytics(Utils.getTracker(getActivity()), 2);
			mUiLinearComposition.setVisibility(View.GONE);
			mUiLinearMultiplex.setVisibility(View.GONE);
			// The comments animator changes the filter's alpha property, fading it to 0 when the
			// comments close, so it is reset to 1 before the filter is shown here.
			mUiViewFilter.setAlpha(1.0f);
			mUiViewFilter.setVisibility(View.VISIBLE);
			mUiLinearRanking.setVisibility(View.VISIBLE);
			mUiViewFilter.startAnimation(mShowAnimation);
			mUiLinearRanking.startAnimation(mOpenAnimation);
		} else if (v.getId() == R.id.button_multiplex) {
			sendAnalytics(Utils.getTracker(getActivity()), 0);
			mUiLinearRanking.setVisibility(View.GONE);
			mUiLinearComposition.setVisibility(View.GONE);
			mUiViewFilter.setAlpha(1.0f);
			mUiViewFilter.setVisibility(View.VISIBLE);
			mUiLinearMultiplex.setVisibility(View.VISIBLE);
			mUiViewFilter.startAnimation(mShowAnimation);
			mUiLinearMultiplex.startAnimation(mOpenAnimation);
		} else if (v.getId() == R.id.button_close_composition) {
			mUiLinearComposition.setVisibility(View.GONE);
			mUiLinearComposition.startAnimation(mCloseAnimation);
		} else if (v.getId() == R.id.button_close_ranking) {
			// Views are set GONE first and then given the close and fade-out animations.
			mUiViewFilter.setVisibility(View.GONE);
			mUiLinearRanking.setVisibility(View.GONE);
			mUiViewFilter.startAnimation(mHideAnimation);
			mUiLinearRanking.startAnimation(mCloseAnimation);
		} else if (v.getId() == R.id.button_close_multiplex) {
			mUiViewFilter.setVisibility(View.GONE);
			mUiLinearMultiplex.setVisibility(View.GONE);
			mUiViewFilter.startAnimation(mHideAnimation);
			mUiLinearMultiplex.startAnimation(mCloseAnimation);
		} else if (v.getId() == R.id.button_refresh_comments) {
			// Clearing the flag makes updateComments load the page again.
			mWebviewLoaded = false;
			updateComments();
		} else if (v.getId() == R.id.button_comments || v.getId() == R.id.image_comments_state) {
			// A translation of 0 means the comments panel is open. Both the container and the
			// frame then slide down by the frame height while the filter fades out; otherwise they
			// slide back to 0 while the filter fades in. Both directions take 500 ms.
			if (mUiFrameComments.getTranslationY() == 0) {
				AnimatorSet set = new AnimatorSet();
				set.playTogether(
						ObjectAnimator.ofFloat(mUiLinearComments, "translationY", 0, mUiFrameComments.getLayoutParams().height),
						ObjectAnimator.ofFloat(mUiFrameComments, "translationY", 0, mUiFrameComments.getLayoutParams().height),
						ObjectAnimator.ofFloat(mUiViewFilter, "alpha", 1.0f, 0));
				// The arrow icon shows the direction the next tap will move the panel.
				mUiImageCommentsState.setImageResource(R.drawable.ic_up_white);
				set.setDuration(500);
				set.start();
			} else {
				AnimatorSet set = new AnimatorSet();
				set.playTogether(
						ObjectAnimator.ofFloat(mUiLinearComments, "translationY", mUiFrameComments.getLayoutParams().height, 0),
						ObjectAnimator.ofFloat(mUiFrameComments, "translationY", mUiFrameComments.getLayoutParams().height, 0),
						ObjectAnimator.ofFloat(mUiViewFilter, "alpha", 0, 1));
				mUiImageCommentsState.setImageResource(R.drawable.ic_down_white);
				set.setDuration(500);
				set.start();
			}
		}
	}
	
	@Override
	public void onActionClick(View v, MatchAction action) {
		// Before the first content build there is no adapter, and a timeline tap is ignored.
		if (mActionAdapter != null) {
			int position = mActionAdapter.indexOf(action);
			mUiListAction.smoothScrollToPosition(position);
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// If a login window opened by the comments page is showing, back closes and destroys it,
		// then reloads the comments page, and the press is consumed.
		if (mUiWebviewLogin != null) {
			mUiFrameComments.removeView(mUiWebviewLogin);
			mUiWebviewLogin.destroy();
			mUiWebviewLogin = null;
			mWebviewLoaded = false;
			updateComments();
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Leaves this match and opens the tapped multiplex match through the activity, using the
		// adapter's item id as the match id.
		getFragmentManager().popBackStack();
		((FragmentListener)getActivity()).openMatch(true, id);
	}

	@Override
	public void sendAnalyticsEvent(Tracker tracker) {
	}

	/**
	 * Maps 0 to the multiplex screen, 1 to composition and 2 to ranking; any other id sends an
	 * empty screen name. The name is set on the tracker before the app-view hit is sent.
	 */
	public void sendAnalytics(Tracker tracker, int eventId) {
		String name = "";
		if (eventId == 0) {
			name = "/Match/Multiplex";
		} else if (eventId == 1) {
			name = "/Match/Composition";
		} else if (eventId == 2) {
			name = "/Match/Classement";
		}
		
		tracker.setScreenName(name);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PushMatch push = PushMatch.getByMatchId(getActivity(), mMatchId);
		// A task starts only when the toggle disagrees with the stored record: checked with no
		// record registers, unchecked with a record unregisters. The toggle is refreshed from
		// ACTION_PUSH_MATCH_REGISTER_FINISHED.
		if ((isChecked && push == null) || (push != null && !isChecked)) {
			new RegisterMatchPushTask(getActivity(), isChecked, mMatchId).executeOnExecutor(Utils.getExecutorForTask(RegisterMatchPushTask.class));
		}
	}
	
	/**
	 * Shared by the comments view and the login view. Returning false keeps every navigation
	 * inside the web view, and the page start and finish events show and hide the comments
	 * spinner.
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mUiProgressComments.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			mUiProgressComments.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Opens pop-up windows requested by the comments page as a full-size web view on top of the
	 * comments frame. The new view gets the same clients, so any pop-ups it opens come back here
	 * as well.
	 */
	private WebChromeClient mWebViewChromeClient = new WebChromeClient() {

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				// Kept in a field so onBackPressed can close it.
				mUiWebviewLogin = new WebView(getActivity());
				mUiWebviewLogin.getSettings().setJavaScriptEnabled(true);
				mUiWebviewLogin.setWebChromeClient(mWebViewChromeClient);
				mUiWebviewLogin.setWebViewClient(mWebViewClient);
				mUiWebviewLogin.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				mUiFrameComments.addView(mUiWebviewLogin);
				
				// The new view is handed back through the transport in the message, and sending
				// the message completes the window creation; returning true reports that a window
				// was made.
				WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
				transport.setWebView(mUiWebviewLogin);
				resultMsg.sendToTarget();
				
				return true;
		}
		
		@Override
		public void onCloseWindow(WebView window) {
			// Closing from the page removes and destroys the window and clears the field, but
			// unlike the back path it does not reload the comments.
			mUiFrameComments.removeView(window);
			window.destroy();
			mUiWebviewLogin = null;
		}
	};
}
