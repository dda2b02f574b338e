/*
 * Shows one club's detail screen: crest, name, president, coach, website, news list, recent
 * results, next fixtures, and two popups holding a ranking table and the squad grouped by
 * position. onActivityCreated first draws every section from locally stored objects looked up by
 * the club id in the arguments, then starts GetClubDetailsTask. When that task's
 * ACTION_GET_CLUB_FINISHED broadcast reports success, the team is reloaded and all sections are
 * redrawn. The popups are created once and afterwards only get new adapters. onClick routes all
 * clicks, and analytics hits go to the given Tracker.
 */
package com.valberex.fm.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.inmobi.monetization.IMBanner;
import com.valberex.fm.R;
import com.valberex.fm.adapters.ClubNewsAdapter;
import com.valberex.fm.adapters.PlayerAdapter;
import com.valberex.fm.adapters.RankAdapter;
import com.valberex.fm.adapters.items.RankItem;
import com.valberex.fm.common.IMAdLoader;
import com.valberex.fm.common.NetworkResponse;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.Championship;
import com.valberex.fm.objects.LiveMatch;
import com.valberex.fm.objects.Match;
import com.valberex.fm.objects.News;
import com.valberex.fm.objects.Player;
import com.valberex.fm.objects.Rank;
import com.valberex.fm.objects.Team;
import com.valberex.fm.tasks.GetClubDetailsTask;
import com.valberex.fm.ui.base.BaseFragment;
import com.valberex.fm.ui.listeners.FragmentListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Besides list and view clicks, the fragment listens for popup dismissals so it can remove the
 * dark window filter that onClick adds when a popup opens.
 */
public class ClubDetailsFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
      PopupWindow.OnDismissListener {

   /**
    * Club id read from the arguments in onActivityCreated; it is the key for every team, match,
    * player and news lookup and is kept even when mTeam is reloaded.
    */
   private long mTeamId;

   /**
    * Locally stored team for mTeamId; it is null when the lookup fails, and it is replaced by a
    * fresh lookup after a successful refresh broadcast.
    */
   private Team mTeam;

   /**
    * Created on the first loadNews call and reused by later refreshes, which only hand it a new
    * news list.
    */
   private ClubNewsAdapter mAdapter;

   private ListView mUiListNews;

   private TextView mUiTextLastResults;

   private TextView mUiTextNextMatchs;

   /**
    * Vertical container in which child 0 is kept, the finished-match rows follow it, then the
    * mUiTextNextMatchs header, then the upcoming-match rows; loadResults and addRow depend on this
    * order.
    */
   private LinearLayout mUiTableResults;

   /**
    * Day/month pattern in the default locale, so 5 March renders as "05/03"; used for the date
    * column of upcoming matches.
    */
   private SimpleDateFormat mDateFormat;

   /**
    * Short time format, shown in place of the score for matches that are not finished.
    */
   private DateFormat mTimeFormat;

   private ImageView mUiImageClub;

   private TextView mUiTextClub;

   private TextView mUiTextPresident;

   private TextView mUiTextCoach;

   private TextView mUiTextWebsite;

   private Button mUiButtonRanking;

   private Button mUiButtonEffective;

   /**
    * Created once by buildPopupRanking; it stays null if the team was not found, which is why
    * onPause checks it for null.
    */
   private PopupWindow mUiPopupRanking;

   private PopupWindow mUiPopupPlayers;

   private IMBanner mUiBannerContent;

   /**
    * Puts the club id into the arguments Bundle, which the framework keeps when it recreates the
    * fragment, so onActivityCreated can always read it back.
    */
   public static ClubDetailsFragment newInstance(long clubId) {
      Bundle args = new Bundle();
      args.putLong(EXTRA_CLUB_ID, clubId); //$NON-NLS-1$

      ClubDetailsFragment f = new ClubDetailsFragment();
      f.setArguments(args);
      return f;
   }

   public ClubDetailsFragment() {
      super();
      // Without this call the framework would never call onCreateOptionsMenu, and the refresh item
      // would not appear.
      setHasOptionsMenu(true);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Only finds views, sets typefaces and attaches this fragment as listener; no data is loaded
      // until onActivityCreated.
      View v = inflater.inflate(R.layout.fragment_club_details, null);

      mUiListNews = (ListView) v.findViewById(R.id.list_news);
      mUiListNews.setChoiceMode(ListView.CHOICE_MODE_NONE);
      mUiListNews.setOnItemClickListener(this);

      TextView labelPresident = (TextView) v.findViewById(R.id.text_label_president);
      labelPresident.setTypeface(Utils.getTypeFace(getActivity()));
      TextView labelCoach = (TextView) v.findViewById(R.id.text_label_coach);
      labelCoach.setTypeface(Utils.getTypeFace(getActivity()));
      TextView labelWebsite = (TextView) v.findViewById(R.id.text_label_website);
      labelWebsite.setTypeface(Utils.getTypeFace(getActivity()));
      mUiTextLastResults = (TextView) v.findViewById(R.id.text_last_results);
      mUiTextLastResults.setTypeface(Utils.getTypeFace(getActivity()));
      mUiTextNextMatchs = (TextView) v.findViewById(R.id.text_next_matchs);
      mUiTextNextMatchs.setTypeface(Utils.getTypeFace(getActivity()));

      mUiImageClub = (ImageView) v.findViewById(R.id.image_club);
      mUiTextClub = (TextView) v.findViewById(R.id.text_club);
      mUiTextClub.setTypeface(Utils.getTypeFaceBold(getActivity()));
      mUiTextPresident = (TextView) v.findViewById(R.id.text_president);
      mUiTextPresident.setTypeface(Utils.getTypeFace(getActivity()));
      mUiTextCoach = (TextView) v.findViewById(R.id.text_coach);
      mUiTextCoach.setTypeface(Utils.getTypeFace(getActivity()));
      mUiTextWebsite = (TextView) v.findViewById(R.id.text_website);
      mUiTextWebsite.setTypeface(Utils.getTypeFace(getActivity()));

      mUiButtonEffective = (Button) v.findViewById(R.id.button_effective);
      mUiButtonEffective.setTypeface(Utils.getTypeFace(getActivity()));
      mUiButtonEffective.setOnClickListener(this);
      mUiButtonRanking = (Button) v.findViewById(R.id.button_ranking);
      mUiButtonRanking.setTypeface(Utils.getTypeFace(getActivity()));
      mUiButtonRanking.setOnClickListener(this);

      mUiTableResults = (LinearLayout) v.findViewById(R.id.table_results);

      mUiBannerContent = (IMBanner) v.findViewById(R.id.banner_content);

      return v;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // The id comes from the arguments rather than a field, so it is still available after the
      // fragment is recreated.
      mTeamId = getArguments().getLong(EXTRA_CLUB_ID); //$NON-NLS-1$
      mTeam = Team.getById(getActivity(), mTeamId);

      // When the club is not stored locally, nothing is drawn and the fragment pops itself off the
      // back stack instead.
      if (mTeam != null) {
         mDateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault()); //$NON-NLS-1$
         mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

         // Posting the loader queues it on the banner's message queue instead of running it in the
         // middle of the lifecycle callback.
         mUiBannerContent.setAppId(getString(R.string.im_ban_id));
         mUiBannerContent.post(new IMAdLoader(getActivity(), mUiBannerContent));

         ((FragmentListener) getActivity()).clearRadioButtons();

         // Loads local data first so the screen has content while the network refresh started by
         // updateNews runs.
         loadClub();
         loadNews(true);
         loadResults();

         // The popups are built here once; later calls only refill their lists. onClick and
         // onBackPressed rely on them being non-null, which holds only when mTeam was found;
         // onPause also runs for a fragment that pops itself, so it checks them for null.
         buildPopupRanking();
         buildPopupPlayers();

         // Network refresh; its result comes back through onReceiveBroadcast.
         updateNews();
      } else {
         getFragmentManager().popBackStack();
      }
   }

   /**
    * Builds the ranking popup on the first call and reuses it on later ones; either way, it
    * finishes by filling its list with a new adapter.
    */
   private void buildPopupRanking() {
      ListView uiListRank;
      // Reuse path: only the list view is looked up again, so the popup keeps its original size
      // even if the orientation has changed since it was built.
      if (mUiPopupRanking != null) {
         View layout = mUiPopupRanking.getContentView();

         uiListRank = (ListView) layout.findViewById(R.id.list_rank);
      } else {
         View popup = getLayoutInflater(null).inflate(R.layout.popup_ranking, null);

         TextView title = (TextView) popup.findViewById(R.id.text_title);
         title.setTypeface(Utils.getTypeFace(getActivity()));

         TextView points = (TextView) popup.findViewById(R.id.text_points);
         points.setTypeface(Utils.getTypeFace(getActivity()));
         TextView played = (TextView) popup.findViewById(R.id.text_played);
         played.setTypeface(Utils.getTypeFace(getActivity()));
         TextView win = (TextView) popup.findViewById(R.id.text_win);
         win.setTypeface(Utils.getTypeFace(getActivity()));
         TextView drawn = (TextView) popup.findViewById(R.id.text_drawn);
         drawn.setTypeface(Utils.getTypeFace(getActivity()));
         TextView lost = (TextView) popup.findViewById(R.id.text_lost);
         lost.setTypeface(Utils.getTypeFace(getActivity()));
         TextView goal = (TextView) popup.findViewById(R.id.text_goals);
         goal.setTypeface(Utils.getTypeFace(getActivity()));

         uiListRank = (ListView) popup.findViewById(R.id.list_rank);

         int orientation = getResources().getConfiguration().orientation;

         // Size is a share of the screen in pixels, using integer division: in portrait a
         // 1080x1920 screen gives 1080*60/100 = 648 by 1920*60/100 = 1152; landscape uses 40% of
         // the width and 70% of the height.
         if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int popupWidth = (getResources().getDisplayMetrics().widthPixels * 60) / 100;
            int popupHeight = (getResources().getDisplayMetrics().heightPixels * 60) / 100;

            mUiPopupRanking = new PopupWindow(popup, popupWidth, popupHeight);
         } else {
            int popupWidth = (getResources().getDisplayMetrics().widthPixels * 40) / 100;
            int popupHeight = (getResources().getDisplayMetrics().heightPixels * 70) / 100;

            mUiPopupRanking = new PopupWindow(popup, popupWidth, popupHeight);
         }
      }

      if (uiListRank != null) {
         String group = null;

         ArrayList<RankItem> items = new ArrayList<RankItem>();
         // Ranks come back in one flat list, and the loop turns them into header and rank items
         // for the adapter.
         ArrayList<Rank> ranks = Rank.geByChampionship(getActivity(), 0l);
         for (Rank currentRank : ranks) {
            String currentGroup = currentRank.getGroup();
            // A header is added each time a non-null group differs from the last one seen. For
            // groups A, A, B the items become header A, rank, rank, header B, rank. A null group
            // adds no header and leaves the remembered group unchanged.
            if (currentGroup != null && !currentGroup.equals(group)) {
               // Group header item
               items.add(new RankItem(RankItem.TYPE_GROUP, currentGroup, null));
               group = currentGroup;
            }
            items.add(new RankItem(RankItem.TYPE_RANK, null, currentRank));
         }

         // The club id goes to the adapter along with the items.
         RankAdapter adpater = new RankAdapter(getActivity(), getLayoutInflater(null), items, mTeamId);
         uiListRank.setAdapter(adpater);
      }
   }

   /**
    * Same create-once, refill-always pattern as buildPopupRanking, with the same size rules, but
    * for the squad list.
    */
   private void buildPopupPlayers() {
      ExpandableListView uiListPlayer;
      if (mUiPopupPlayers != null) {
         View layout = mUiPopupPlayers.getContentView();

         uiListPlayer = (ExpandableListView) layout.findViewById(R.id.list_player);
      } else {
         View popup = getLayoutInflater(null).inflate(R.layout.popup_players, null);

         TextView title = (TextView) popup.findViewById(R.id.text_title);
         title.setTypeface(Utils.getTypeFace(getActivity()));

         uiListPlayer = (ExpandableListView) popup.findViewById(R.id.list_player);

         int orientation = getResources().getConfiguration().orientation;

         if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int popupWidth = (getResources().getDisplayMetrics().widthPixels * 60) / 100;
            int popupHeight = (getResources().getDisplayMetrics().heightPixels * 60) / 100;

            mUiPopupPlayers = new PopupWindow(popup, popupWidth, popupHeight);
         } else {
            int popupWidth = (getResources().getDisplayMetrics().widthPixels * 40) / 100;
            int popupHeight = (getResources().getDisplayMetrics().heightPixels * 70) / 100;

            mUiPopupPlayers = new PopupWindow(popup, popupWidth, popupHeight);
         }
      }

      if (uiListPlayer != null) {
         ArrayList<Player> players = Player.getByTeam(getActivity(), mTeamId);

         // Players are bucketed by their position string, and each distinct position becomes one
         // group of the expandable list.
         HashMap<String, ArrayList<Player>> playersMap = new HashMap<String, ArrayList<Player>>();
         for (Player player : players) {
            if (!playersMap.containsKey(player.getPosition())) {
               playersMap.put(player.getPosition(), new ArrayList<Player>());
            }

            playersMap.get(player.getPosition()).add(player);
         }

         PlayerAdapter adpater = new PlayerAdapter(getActivity(), getLayoutInflater(null), playersMap);
         uiListPlayer.setAdapter(adpater);
         // A null group indicator removes the expand arrow; every group is then expanded below, so
         // the whole squad is shown at once.
         uiListPlayer.setGroupIndicator(null);

         for (int i = 0; i < adpater.getGroupCount(); i++) {
            uiListPlayer.expandGroup(i);
         }
      }
   }

   /**
    * First removes every row after the next-matches header, then every row between child 0 and
    * that header, so child 0 and the header stay. Removal must happen before addRow runs, because
    * addRow inserts by index relative to these children.
    */
   private void loadResults() {
      int startIndex = mUiTableResults.indexOfChild(mUiTextNextMatchs) + 1;
      int endIndex = mUiTableResults.getChildCount();
      mUiTableResults.removeViews(startIndex, endIndex - startIndex);

      startIndex = 1;
      endIndex = mUiTableResults.indexOfChild(mUiTextNextMatchs);
      mUiTableResults.removeViews(startIndex, endIndex - startIndex);

      // Extra-large screens list 5 results and 5 fixtures; other sizes list 3 of each.
      int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

      ArrayList<Match> results = Match.getByTeamId(getActivity(), mTeamId, true, (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) ? 5
            : 3, "DESC"); //$NON-NLS-1$
      // Results arrive newest first and are added from the end. Each finished row goes in at index
      // 1, so for a DESC list [A newest, B, C] the inserts C, B, A leave A, B, C, newest at the
      // top.
      for (int i = results.size() - 1; i >= 0; i--) {
         addRow(results.get(i));
      }

      ArrayList<Match> nexts = Match.getByTeamId(getActivity(), mTeamId, false, (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) ? 5
            : 3, "ASC"); //$NON-NLS-1$
      // Fixtures arrive soonest first, and each is inserted just after the header, so walking
      // backwards over [X, Y, Z] leaves X, Y, Z in date order.
      for (int i = nexts.size() - 1; i >= 0; i--) {
         addRow(nexts.get(i));
      }
   }

   /**
    * Inflates one match row and places it by the match's own finished flag: finished matches go
    * directly under child 0, other matches go directly under the next-matches header.
    */
   public void addRow(Match match) {
      LayoutInflater inflater = getLayoutInflater(null);

      Team team1;
      // The club's own side reuses mTeam, so only the opponent needs a lookup.
      if (match.getTeam1Id() == mTeamId) {
         team1 = mTeam;
      } else {
         team1 = Team.getById(getActivity(), match.getTeam1Id());
      }

      Team team2;
      if (match.getTeam2Id() == mTeamId) {
         team2 = mTeam;
      } else {
         team2 = Team.getById(getActivity(), match.getTeam2Id());
      }

      // If either team cannot be found, no row is added for that match.
      if (team1 != null && team2 != null) {
         TableRow row = (TableRow) inflater.inflate(R.layout.row_match_result, null);
         row.setOnClickListener(this);
         // The match id is stored as the tag on both the row and its button; onClick reads it back
         // to open the match.
         row.setTag(match.getId());
         row.setClickable(true);

         TextView date = (TextView) row.findViewById(R.id.text_date);
         date.setTypeface(Utils.getTypeFace(getActivity()));
         // Finished matches show a "finished" label and the score; other matches show the dd/MM
         // date and the kick-off time in the same two cells.
         if (match.isFinished()) {
            date.setText(R.string.label_finished);
         } else {
            date.setText(mDateFormat.format(match.getDate()));
         }

         TextView team1Label = (TextView) row.findViewById(R.id.text_team_1);
         team1Label.setTypeface(Utils.getTypeFace(getActivity()));
         team1Label.setText(team1.getName());

         TextView team2Label = (TextView) row.findViewById(R.id.text_team_2);
         team2Label.setTypeface(Utils.getTypeFace(getActivity()));
         team2Label.setText(team2.getName());

         ImageView team1Icon = (ImageView) row.findViewById(R.id.image_team1);
         Utils.getImageLoader(getActivity()).displayImage(team1.getImage(), team1Icon, Utils.getImageLoaderDisplayOptions());

         ImageView team2Icon = (ImageView) row.findViewById(R.id.image_team2);
         Utils.getImageLoader(getActivity()).displayImage(team2.getImage(), team2Icon, Utils.getImageLoaderDisplayOptions());

         TextView matchResult = (TextView) row.findViewById(R.id.text_score);
         matchResult.setTypeface(Utils.getTypeFace(getActivity()));
         if (match.isFinished()) {
            matchResult.setText(match.getScore1() + " - " + match.getScore2()); //$NON-NLS-1$
         } else {
            matchResult.setText(mTimeFormat.format(match.getDate()));
         }

         Button matchResultButton = (Button) row.findViewById(R.id.button_result);
         matchResultButton.setTypeface(Utils.getTypeFace(getActivity()));
         if (match.isFinished()) {
            matchResultButton.setText(R.string.button_summary);
            matchResultButton.setTag(match.getId());
            matchResultButton.setOnClickListener(this);
         } else {
            matchResultButton.setText(R.string.button_match_preview);
            matchResultButton.setTag(match.getId());
            matchResultButton.setOnClickListener(this);
         }

         TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
               TableLayout.LayoutParams.WRAP_CONTENT);
         if (match.isFinished()) {
            mUiTableResults.addView(row, 1, rowParams);
         } else {
            mUiTableResults.addView(row, mUiTableResults.indexOfChild(mUiTextNextMatchs) + 1, rowParams);
         }
      }
   }

   /**
    * Optional fields are set only when non-null, so a missing value keeps whatever text the view
    * already had. The website view becomes clickable only when a website exists.
    */
   private void loadClub() {
      if (mTeam != null) {
         Utils.getImageLoader(getActivity()).displayImage(mTeam.getImage(), mUiImageClub, Utils.getImageLoaderDisplayOptions());
         mUiTextClub.setText(mTeam.getName());

         if (mTeam.getPresident() != null) {
            mUiTextPresident.setText(mTeam.getPresident());
         }
         if (mTeam.getCoach() != null) {
            mUiTextCoach.setText(mTeam.getCoach());
         }
         if (mTeam.getWebsite() != null) {
            mUiTextWebsite.setText(mTeam.getWebsite());
            mUiTextWebsite.setOnClickListener(this);
         }
      }
   }

   /**
    * first is true only from onActivityCreated, where it forces a new adapter; refreshes pass
    * false and reuse the adapter if one exists.
    */
   private void loadNews(boolean first) {
      if (mTeam != null) {
         ArrayList<News> news = News.getByTeam(getActivity(), mTeam.getId());

         if (mAdapter != null && !first) {
            mAdapter.setNews(news);
         } else {
            mAdapter = new ClubNewsAdapter(getActivity(), getLayoutInflater(null), news);
            mUiListNews.setAdapter(mAdapter);
         }
      }
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.menu_club_details, menu);

      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean result = true;
      // The refresh item triggers the same network update as the initial load; all other items
      // fall back to the base class.
      if (item.getItemId() == R.id.item_refresh) {
         updateNews();
      } else {
         result = super.onOptionsItemSelected(item);
      }
      return result;
   }

   private void updateNews() {
      // The task runs on the executor returned for its class. The progress bar stays visible until
      // the matching broadcast arrives.
      new GetClubDetailsTask(getActivity(), mTeam).executeOnExecutor(Utils.getExecutorForTask(GetClubDetailsTask.class));
      ((FragmentListener) getActivity()).setProgressBarVisible(true);
   }

   @Override
   public void onReceiveBroadcast(Context context, Intent intent) {
      String action = intent.getAction();

      NetworkResponse response = (NetworkResponse) intent.getSerializableExtra(EXTRA_NETWORK_RESULT); //$NON-NLS-1$
      // Only the club-details completion action is handled here; the progress bar is hidden on
      // success and on failure.
      if (ACTION_GET_CLUB_FINISHED.equals(action)) { //$NON-NLS-1$
         ((FragmentListener) getActivity()).setProgressBarVisible(false);

         if (response.getResult() == Activity.RESULT_OK) {
            // Reloads the team because the task may have stored newer data. The sections are
            // redrawn in the same order as in onActivityCreated, and the popups get refilled
            // lists.
            mTeam = Team.getById(getActivity(), mTeamId);

            loadClub();
            loadNews(false);
            loadResults();

            buildPopupRanking();
            buildPopupPlayers();
         } else {
            // On failure, the existing screen is kept and the response message is shown as a long
            // toast.
            Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
         }
      }
   }

   @Override
   public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
      ((FragmentListener) getActivity()).openNewsDetails((News) adapter.getItemAtPosition(position), mTeam.getId());
   }

   @Override
   public void onClick(View v) {
      // Views are routed by id first, then by type. A TableRow match row and the result button
      // inside it both open the match whose id is in their tag.
      if (v.getId() == R.id.text_website) {
         Uri url = Uri.parse(mTeam.getWebsite());
         // Wrapping the view intent in a chooser lets the user pick which app opens the website.
         Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, url), null);
         startActivity(intent);
      } else if (v.getId() == R.id.button_ranking) {
         // The ranking button toggles its popup. Opening it also darkens the window, and onDismiss
         // removes the darkening when the popup closes.
         if (mUiPopupRanking.isShowing()) {
            mUiPopupRanking.dismiss();
         } else {
            mUiPopupRanking.setTouchable(true);
            mUiPopupRanking.setOutsideTouchable(false);
            mUiPopupRanking.setOnDismissListener(this);
            // A transparent ColorDrawable is set as the popup background.
            mUiPopupRanking.setBackgroundDrawable(new ColorDrawable(0x00000000));
            mUiPopupRanking.showAsDropDown(mUiButtonRanking);

            Utils.addDarkFilterOnWindow(getActivity(), this);
         }
      } else if (v.getId() == R.id.button_effective) {
         if (mUiPopupPlayers.isShowing()) {
            mUiPopupPlayers.dismiss();
         } else {
            mUiPopupPlayers.setTouchable(true);
            mUiPopupPlayers.setOutsideTouchable(false);
            mUiPopupPlayers.setOnDismissListener(this);
            mUiPopupPlayers.setBackgroundDrawable(new ColorDrawable(0x00000000));
            mUiPopupPlayers.showAsDropDown(mUiButtonEffective);

            Utils.addDarkFilterOnWindow(getActivity(), this);
         }
      } else if (v.getId() == R.id.button_result || v instanceof TableRow) {
         // The tag set in addRow is read back as a Long match id. It is used for the analytics hit
         // and then to open the match screen.
         Long matchId = (Long) v.getTag();

         Tracker t = Utils.getTracker(getActivity());
         sendAnalytics(t, matchId);

         ((FragmentListener) getActivity()).openMatch(false, matchId);
      } else if (v instanceof ImageView) {
         // An ImageView click closes whichever popup is showing.
         if (mUiPopupRanking.isShowing()) {
            mUiPopupRanking.dismiss();
         }
         if (mUiPopupPlayers.isShowing()) {
            mUiPopupPlayers.dismiss();
         }
      }
   }

   /**
    * Popups are closed on pause, and each dismissal fires onDismiss, which removes the window
    * filter.
    */
   @Override
   public void onPause() {
      super.onPause();

      // Dismiss pop-ups
      if (mUiPopupRanking != null && mUiPopupRanking.isShowing()) {
         mUiPopupRanking.dismiss();
      }
      if (mUiPopupPlayers != null && mUiPopupPlayers.isShowing()) {
         mUiPopupPlayers.dismiss();
      }
   }

   @Override
   public void onDismiss() {
      Utils.removeDarkFilterOnWindow(getActivity());
   }

   /**
    * Back closes an open popup first, one per press, and only reaches the base class when neither
    * popup is showing.
    */
   @Override
   public boolean onBackPressed() {
      boolean result = true;
      if (mUiPopupRanking.isShowing()) {
         mUiPopupRanking.dismiss();
      } else if (mUiPopupPlayers.isShowing()) {
         mUiPopupPlayers.dismiss();
      } else {
         result = super.onBackPressed();
      }
      return result;
   }

   /**
    * Sends a screen view and then a "Match" event for the clicked match. The live-match store is
    * tried first, and the plain match store is used when it has no entry.
    */
   public void sendAnalytics(Tracker t, long matchId) {
      HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder();

      LiveMatch match = LiveMatch.getById(getActivity(), matchId);

      Championship champ;
      Team t1;
      Team t2;
      if (match == null) {
         Match m = Match.getById(getActivity(), matchId);

         champ = Championship.getById(getActivity(), m.getChampionshipId());
         t1 = Team.getById(getActivity(), m.getTeam1Id());
         t2 = Team.getById(getActivity(), m.getTeam2Id());
      } else {
         champ = Championship.getById(getActivity(), match.getChampionshipId());
         t1 = Team.getById(getActivity(), match.getTeam1Id());
         t2 = Team.getById(getActivity(), match.getTeam2Id());
      }
      // The label is set only when the live-match lookup returned a value and the championship and
      // both team lookups also succeeded; otherwise the event is sent without a label.
      if (match != null && champ != null && t1 != null && t2 != null) {
         eb.setLabel(champ.getName() + ": " + t1.getName() + " - " + t2.getName()); //$NON-NLS-1$ //$NON-NLS-2$
      }
      eb.setCategory("Match"); //$NON-NLS-1$

      String screenName = "/Page club/Match"; //$NON-NLS-1$

      eb.setAction("Page club"); //$NON-NLS-1$

      // Google analytics
      t.setScreenName(screenName);
      t.send(new HitBuilders.AppViewBuilder().build());
      t.send(eb.build());
   }

   /**
    * Sends nothing when the team was not found. Otherwise the order is reversed from
    * sendAnalytics: the event carrying the team name goes first, then the screen view.
    */
   @Override
   public void sendAnalyticsEvent(Tracker t) {
      if (mTeam != null) {
         String action = "Page club"; //$NON-NLS-1$

         // Custom dimension
         HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder();
         // Sets the ANALYTICS_KEY_TEAM parameter directly on the hit, as a custom dimension alongside
         // the category, action and label.
         eb.set(ANALYTICS_KEY_TEAM, mTeam.getName()); //$NON-NLS-1$
         eb.setCategory("Mon FM"); //$NON-NLS-1$
         eb.setAction(action);
         eb.setLabel(mTeam.getName());

         // Google analytics
         t.send(eb.build());
         t.setScreenName("/" + action); //$NON-NLS-1$
         t.send(new HitBuilders.AppViewBuilder().build());
      }
   }

}
