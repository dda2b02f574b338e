/*
 * Tests the lives screen, a country's results and the match page under Robolectric on a landscape
 * tablet configuration, against a replacement server whose data a test may change before starting.
 * The home field is set by startApp(), either directly or through openLives(), and every helper
 * reads it, so one of these must run first. idle() advances the main looper's clock, which drives
 * the panel slide animations and the timed polls. shown(), rows() and texts() flatten list rows
 * into strings by asking each adapter for fresh views. row() and tab() search only the laid-out
 * children, and count() counts logged server requests by URL prefix.
 */
package com.valberex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valberex.fm.adapters.items.PlayerItem;
import com.valberex.fm.common.NetworkResponse;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.Country;
import com.valberex.fm.objects.PushMatch;
import com.valberex.fm.objects.UserTeam;
import com.valberex.fm.ui.HomeActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The lives, a country's results and a match, from the app's start against the replacement server
 * (running matches 5010, 5025 and 5026; 5032 a cup match won on penalties).
 */
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class LivesTest extends AppTest {
	/**
	 * Set anew by each test before any helper reads it.
	 */
	private HomeActivity home;


	@Test
	public void livesListTheCountriesAndOpenTheirPanels() {
		home = startApp();
		// the live-count button of the action bar
		TextView liveCount = (TextView) home.findViewById(R.id.text_live_count);
		// The action bar's count of running matches, which matches the three running matches in
		// the server's data.
		assertEquals("3", liveCount.getText().toString());
		home.findViewById(R.id.button_live).performClick();
		waitFor(() -> home.findViewById(R.id.list_country) != null);
		// Runs the service the lives screen started, so the lives fetch actually happens within
		// the test.
		runStartedServices();

		// the "all" row counts the running matches once the lives have been stored
		ListView countries = (ListView) home.findViewById(R.id.list_country);
		// The "all" row counts 3 running matches, the sum of Spain's 2 and France's 1; Europe has
		// no running match and shows no count.
		String all = "[" + home.getString(R.string.label_all_lives) + " 3, Espagne 2, France 1, Europe]";
		// Polled, because the counts appear only after the lives are stored.
		waitFor(() -> all.equals(rows(countries).toString()));
		assertEquals(home.getString(R.string.label_all_lives), text(R.id.button_countries));

		View panel = home.findViewById(R.id.frame_countries);
		home.findViewById(R.id.button_countries).performClick();
		// One second of app time lets the slide animation end; a translationY of 0 means the panel
		// is fully in view.
		idle(1000);
		assertEquals(0f, panel.getTranslationY(), 0);
		chooseCountry("France");
		// After a choice, the panel slides up by its own height and out of view.
		assertEquals(-panel.getHeight(), panel.getTranslationY(), 0);
		assertEquals("France", text(R.id.button_countries));

		View ranking = home.findViewById(R.id.linear_ranking);
		home.findViewById(R.id.button_ranking).performClick();
		idle(1000);
		assertEquals(0f, ranking.getTranslationX(), 0);
		// The first standing row, with its text views joined by spaces.
		assertEquals("1 FC Rivebelle 10 4 3 1 0 5", rows((ListView) home.findViewById(R.id.list_rank)).get(0));
		assertEquals(6, ((ListView) home.findViewById(R.id.list_rank)).getCount());
		home.findViewById(R.id.view_filter).performClick();
		idle(1000);
		// Tapping the filter slides the standing out to the right by its own width.
		assertEquals(ranking.getWidth(), ranking.getTranslationX(), 0);
	}

	@Test
	public void livesArePolledEveryMinuteOnScreenAndEveryFiveMinutesAfter() throws Exception {
		openLives();
		// Two lives requests are logged once the screen is up, and one minute of app time brings a
		// third.
		waitFor(() -> count("api_list_lives") == 2);
		idle(60 * 1000);
		waitFor(() -> count("api_list_lives") == 3);

		home.findViewById(R.id.radio_home).performClick();
		idle(100);
		runStartedServices();
		// After leaving to the home tab, running the started service gives a fourth request.
		waitFor(() -> count("api_list_lives") == 4);
		// The clock stops one millisecond short of five minutes and then steps the last
		// millisecond, so the fifth request falls due exactly at five minutes.
		idle(5 * 60 * 1000 - 1);
		idle(1);
		waitFor(() -> count("api_list_lives") >= 5);
		// Five minutes covers five one-minute periods, so a count still at 5 after the wait shows
		// the screen's one-minute poll stopped once the user left.
		Thread.sleep(500);
		assertEquals(5, count("api_list_lives"));
	}

	@Test
	public void runningTabIsChosenWhileMatchesRunAndComingTabOtherwise() throws Exception {
		for (long id : new long[] { 5010, 5025, 5026 }) {
			// Setting status 0 on the server's three running matches leaves no match running, so
			// the coming tab should be chosen.
			server.find("matchs", "match_id", id).put("status", 0);
		}
		openLives();
		// Waits for both the request count and the rows, since the list fills after the fetch.
		waitFor(() -> count("api_list_lives") == 2 && !shown().isEmpty());
		assertTrue(selected(home.getString(R.string.label_coming)));
		assertTrue(shown().contains("France Ligue A"));

		// a match kicks off; the lives are refreshed
		server.find("matchs", "match_id", 5010).put("status", 1);
		// With 5010 back at status 1, a refresh should switch the screen to the running tab.
		home.findViewById(R.id.item_refresh).performClick();
		waitFor(() -> selected(home.getString(R.string.label_running)));
		assertEquals("[France Ligue A, 52' Stade Valmorel 0 - 0 Olympique Clairval]", shown().toString());
	}

	@Test
	public void countryResultsShowChampionshipsRoundsAndStandings() {
		openLives();
		waitFor(() -> shown().size() == 5);
		// Five rows: two championship headers, each followed by its running matches.
		assertEquals("[France Ligue A, 52' Stade Valmorel 0 - 0 Olympique Clairval, Espagne Liga Primera, "
				+ "45 + 2' UD Miralcampo 0 - 1 CD Alborada, 23' Real Costanera 1 - 0 SD Peñasol]", shown().toString());

		chooseCountry("France");
		// The tab texts joined with spaces, including every visible non-empty text view inside the
		// tabs.
		assertEquals("Ligue A 1 Coupe de France", texts(home.findViewById(R.id.linear_tabs)));
		assertEquals("Journée 4", ((TextView) ((Spinner) home.findViewById(R.id.spinner_round)).getSelectedView()).getText());
		assertTrue(shown().contains("52' Stade Valmorel 0 - 0 Olympique Clairval"));
		// Each row shows the button that fits its match: live for the running match, summary for a
		// finished one and preview for one still to come.
		assertEquals(View.VISIBLE, row("Stade Valmorel").findViewById(R.id.button_live).getVisibility());
		assertEquals(View.VISIBLE, row("FC Rivebelle").findViewById(R.id.button_summary).getVisibility());
		assertEquals(View.VISIBLE, row("US Saint-Aubrac").findViewById(R.id.button_preview).getVisibility());
		assertEquals(6, ((ListView) home.findViewById(R.id.list_rank)).getCount());

		tab("Coupe de France").performClick();
		waitFor(() -> shown().size() == 5);
		assertEquals("Quarts de finale", ((TextView) ((Spinner) home.findViewById(R.id.spinner_round)).getSelectedView()).getText());
		List<String> cup = shown();
		// subList(1, 5) skips the header at index 0.
		assertEquals("[Terminé AS Pontbrun 1 - 2 Olympique Clairval, Terminé FC Rivebelle 2 - 2 FC Vernelle T.a.b. : 4 - 3, "
				+ "Terminé Stade Valmorel 2 - 1 US Saint-Aubrac a.p., Terminé AS Bellerive 0 - 1 Racing Portlune]", cup.subList(1, 5).toString());
		// The cup has no standing, so its ranking button is gone.
		assertEquals(View.GONE, home.findViewById(R.id.button_ranking).getVisibility());

		chooseCountry("Europe");
		// The Europe list puts each group's header before that group's matches.
		assertEquals("[Groupe A, Terminé Olympique Clairval 0 - 0 Real Costanera, Terminé CD Alborada 0 - 1 FC Rivebelle, "
				+ "Groupe B, Terminé Stade Valmorel 0 - 0 SD Peñasol, Terminé UD Miralcampo 1 - 0 AS Bellerive]", shown().subList(1, 7).toString());
		assertEquals(home.getString(R.string.label_cup_ranking), text(R.id.text_ranking_title));
		ListView rank = (ListView) home.findViewById(R.id.list_rank);
		assertEquals(10, rank.getCount());
		// Index 5 is the second group's header, which follows the first group's rows.
		assertEquals(home.getString(R.string.label_group) + " B", rows(rank).get(5));

		row("Olympique Clairval").findViewById(R.id.button_summary).performClick();
		// Waits for the match page to load and show the home team.
		waitFor(() -> home.findViewById(R.id.text_team1) != null && "Olympique Clairval".equals(text(R.id.text_team1)));
		assertEquals("Real Costanera", text(R.id.text_team2));
	}

	@Test
	public void roundChosenInTheSpinnerShowsItsMatches() {
		openLives();
		chooseCountry("France");
		Spinner rounds = (Spinner) home.findViewById(R.id.spinner_round);
		// Five rounds; the shown round changes as soon as the spinner selection changes.
		assertEquals(5, rounds.getCount());
		rounds.setSelection(1);
		// Polled, because a new round reloads the list.
		waitFor(() -> shown().contains("Terminé Stade Valmorel 2 - 3 FC Rivebelle"));
		assertEquals("[Terminé Racing Portlune 1 - 1 Olympique Clairval, Terminé AS Bellerive 2 - 3 US Saint-Aubrac, "
				+ "Terminé Stade Valmorel 2 - 3 FC Rivebelle]", shown().subList(1, 4).toString());
		assertEquals("Journée 2", ((TextView) rounds.getSelectedView()).getText());
	}

	@Test
	public void countryPickedAsTheLivesArriveOpens() {
		openLives();
		waitFor(() -> !shown().isEmpty());
		pickCountry("France");
		// the lives fetch ends while the pick is pending: its broadcast still lists the page being
		// replaced
		NetworkResponse done = new NetworkResponse();
		// A NetworkResponse with RESULT_OK is sent on the local broadcast manager under the
		// action, extra and category of the end of a lives fetch, so the screen handles it while
		// the pick is still pending.
		done.setResult(Activity.RESULT_OK);
		LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("com.valberex.fm.action.GET_LIVES_FINISHED")
				.putExtra("com.valberex.fm.extra.NETWORK_RESULT", done).addCategory(home.getPackageName()));
		idle(1000);
		waitFor(() -> home.findViewById(R.id.spinner_round).getVisibility() == View.VISIBLE && !shown().isEmpty());
		// The button still reads France, so the late broadcast did not undo the pick.
		assertEquals("France", text(R.id.button_countries));
	}

	@Test
	public void matchOpenedFromItsRoundStaysInTheRound() {
		openLives();
		chooseCountry("France");
		// The round's rows are snapshotted here so that, after back, the list can be compared with
		// them in full.
		List<String> round = shown();
		row("Stade Valmorel").findViewById(R.id.button_live).performClick();
		waitFor(() -> home.findViewById(R.id.text_stadium) != null && home.findViewById(R.id.text_stadium).getVisibility() == View.VISIBLE);

		home.onBackPressed();
		waitFor(() -> home.findViewById(R.id.list_match) != null);
		idle(100);
		assertEquals(round, shown());
	}

	@Test
	public void clubPageOpenedBeforeALeaguesStandingLeavesItWhole() {
		// the user follows Olympique Clairval
		new UserTeam(101, false, false).insert(RuntimeEnvironment.getApplication());
		// Club 101 is the only followed club, so it is row 0 of the My FM panel.
		openLives();
		chooseCountry("France");
		assertEquals(6, ((ListView) home.findViewById(R.id.list_rank)).getCount());

		home.findViewById(R.id.linear_myfm).performClick();
		ListView clubs = (ListView) home.findViewById(R.id.list_my_fm);
		clubs.performItemClick(null, 0, clubs.getItemIdAtPosition(0));
		waitFor(() -> home.findViewById(R.id.text_president) != null && "Bernard Castel".equals(text(R.id.text_president)));

		home.onBackPressed();
		waitFor(() -> home.findViewById(R.id.list_rank) != null);
		idle(100);
		// After back, the league standing still has all six rows and its button stays visible.
		assertEquals(6, ((ListView) home.findViewById(R.id.list_rank)).getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.button_ranking).getVisibility());
	}

	@Test
	public void matchShowsScoreTimelineLineupsAndPanels() {
		openLives();
		chooseCountry("France");
		tab("Coupe de France").performClick();
		waitFor(() -> shown().size() == 5);
		row("FC Rivebelle").findViewById(R.id.button_summary).performClick();
		waitFor(() -> home.findViewById(R.id.text_stadium) != null && home.findViewById(R.id.text_stadium).getVisibility() == View.VISIBLE);

		// The match header read as one line, from the minute through the penalty result.
		assertEquals("Terminé FC Rivebelle 2 - 2 FC Vernelle T.a.b. : 4 - 3", text(R.id.text_minute) + " " + text(R.id.text_team1) + " "
				+ text(R.id.text_score) + " " + text(R.id.text_team2) + " " + text(R.id.text_shoots));
		assertEquals("(77') Louis Brun (67') Louis Brun", texts(home.findViewById(R.id.linear_team1_goals)));
		assertEquals("(111') Romain Vidal (60') Romain Vidal", texts(home.findViewById(R.id.linear_team2_goals)));
		assertEquals("Arbitre : José Larrañaga Stade de la Rive", text(R.id.text_arbiter) + " " + text(R.id.text_stadium));
		assertEquals(View.VISIBLE, home.findViewById(R.id.view_timeline_extend).getVisibility());
		ListView actions = (ListView) home.findViewById(R.id.list_action);
		// Nine actions with the latest first, so the 111th-minute goal is at the top.
		assertEquals(9, actions.getCount());
		assertEquals("111' But de Romain Vidal", rows(actions).get(0));
		View action = actions.getAdapter().getView(0, null, actions);
		assertNotNull(((ImageView) action.findViewById(R.id.image_action)).getDrawable());
		// finished: no push toggle, no refresh, a knock-out cup has no standing
		assertEquals(View.GONE, ((View) home.findViewById(R.id.toggle_push).getParent()).getVisibility());
		// A null lookup means the refresh item is not in the view tree for a finished match.
		assertNull(home.findViewById(R.id.item_refresh));
		assertEquals(View.GONE, home.findViewById(R.id.button_ranking).getVisibility());

		home.findViewById(R.id.button_composition).performClick();
		idle(1000);
		assertEquals(View.VISIBLE, home.findViewById(R.id.linear_composition).getVisibility());
		// The counts include every adapter item, not only players; players() below keeps only the
		// player items.
		assertEquals(17, ((ListView) home.findViewById(R.id.list_player_team1)).getCount());
		assertEquals(17, ((ListView) home.findViewById(R.id.list_player_team2)).getCount());
		home.findViewById(R.id.button_close_composition).performClick();

		home.findViewById(R.id.button_comments).performClick();
		idle(1000);
		assertEquals(0f, home.findViewById(R.id.frame_comments).getTranslationY(), 0);
		assertEquals("28 " + home.getString(R.string.label_comments), text(R.id.button_comments));
		// The comments web view was given HTML data containing the page address of match 5032.
		assertTrue(shadowOf((WebView) home.findViewById(R.id.webview_comments)).getLastLoadDataWithBaseURL().data
				.contains("http://www.sportsfeed.example/match/5032"));
		home.findViewById(R.id.button_comments).performClick();
		idle(1000);

		// a running match of the multiplex opens in its place
		home.findViewById(R.id.button_multiplex).performClick();
		idle(1000);
		ListView multiplex = (ListView) home.findViewById(R.id.list_multiplex);
		assertEquals(3, multiplex.getCount());
		// Row 0 of the multiplex is the running match 5010, as the fetch count below confirms.
		multiplex.performItemClick(multiplex.getChildAt(0), 0, multiplex.getItemIdAtPosition(0));
		waitFor(() -> "Stade Valmorel".equals(text(R.id.text_team1)) && home.findViewById(R.id.button_ranking).getVisibility() == View.VISIBLE);
		assertEquals("52' 0 - 0", text(R.id.text_minute) + " " + text(R.id.text_score));
		assertEquals(View.VISIBLE, ((View) home.findViewById(R.id.toggle_push).getParent()).getVisibility());
		home.findViewById(R.id.button_ranking).performClick();
		idle(1000);
		assertEquals(View.VISIBLE, home.findViewById(R.id.linear_ranking).getVisibility());
		assertEquals(6, ((ListView) home.findViewById(R.id.list_rank)).getCount());
		home.findViewById(R.id.button_close_ranking).performClick();

		// The count before the refresh is kept, so exactly one more fetch of 5010 is expected.
		int fetches = count("api_get_match?application_id=1&match_id=5010");
		waitFor(() -> home.findViewById(R.id.item_refresh) != null);
		home.findViewById(R.id.item_refresh).performClick();
		waitFor(() -> count("api_get_match?application_id=1&match_id=5010") == fetches + 1);
	}

	/**
	 * Native graphics mode makes field.draw produce real pixels for the dot count.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void lineupsIncludeTheDefendersAndTheFieldCountsThem() {
		openLives();
		chooseCountry("France");
		tab("Coupe de France").performClick();
		waitFor(() -> shown().size() == 5);
		row("FC Rivebelle").findViewById(R.id.button_summary).performClick();
		waitFor(() -> home.findViewById(R.id.button_composition) != null && home.findViewById(R.id.button_composition).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.button_composition).performClick();
		idle(1000);

		List<String> team1 = players((ListView) home.findViewById(R.id.list_player_team1));
		// containsAll lets other players appear while requiring these four in each lineup.
		assertTrue(team1.toString(), team1.containsAll(List.of("Nathan Masson", "Florian Bonnet", "Hugo Chevalier", "Adrien Leclerc")));
		List<String> team2 = players((ListView) home.findViewById(R.id.list_player_team2));
		assertTrue(team2.toString(), team2.containsAll(List.of("Nathan Caron", "Romain Moreau", "Nathan Gauthier", "Antoine Marchand")));

		// four players drawn on each side's defence line
		View field = home.findViewById(R.id.view_football_field);
		// The field is drawn into a bitmap of its own size so that single pixel columns can be
		// read.
		Bitmap bitmap = Bitmap.createBitmap(field.getWidth(), field.getHeight(), Bitmap.Config.ARGB_8888);
		field.draw(new Canvas(bitmap));
		// The column sits at a fixed fraction of the width, mirrored for the other side; for
		// example, a width of 1000 gives column 265, and the other side uses 1000 - 1 - 265 = 734.
		int line = Math.round(field.getWidth() * 0.26546392f);
		assertEquals(4, dots(bitmap, line, 0xffff7220));
		assertEquals(4, dots(bitmap, field.getWidth() - 1 - line, 0xff042356));
	}

	@Test
	public void pushToggleSubscribesThenLeavesTheMatchOnTheServer() throws Exception {
		openLives();
		waitFor(() -> shown().size() == 5);
		row("Stade Valmorel").findViewById(R.id.button_live).performClick();
		waitFor(() -> home.findViewById(R.id.text_stadium) != null && home.findViewById(R.id.text_stadium).getVisibility() == View.VISIBLE);

		home.findViewById(R.id.toggle_push).performClick();
		// Polls until the subscription is stored locally; the server's device record should then
		// list only 5010.
		waitFor(() -> PushMatch.getByMatchId(home, 5010) != null);
		assertEquals("[5010]", server.device(Utils.getDeviceId(home)).getJSONArray("matchs").toString());
		assertTrue(((android.widget.ToggleButton) home.findViewById(R.id.toggle_push)).isChecked());

		home.findViewById(R.id.toggle_push).performClick();
		waitFor(() -> PushMatch.getByMatchId(home, 5010) == null);
		// The second tap removes the local record and empties the server's list.
		assertEquals(new JSONArray().toString(), server.device(Utils.getDeviceId(home)).getJSONArray("matchs").toString());
		assertFalse(((android.widget.ToggleButton) home.findViewById(R.id.toggle_push)).isChecked());
	}

	// ============================================ STEPS =============================================
	/** Starts the app and opens the lives from the bottom menu; the service they start runs. */
	private void openLives() {
		// Sets home for all the helpers that follow.
		home = startApp();
		home.findViewById(R.id.radio_lives).performClick();
		waitFor(() -> home.findViewById(R.id.list_country) != null);
		runStartedServices();
	}

	/** Opens the country panel and picks the country, then waits for its results. */
	private void chooseCountry(String name) {
		pickCountry(name);
		idle(1000);
		waitFor(() -> home.findViewById(R.id.spinner_round).getVisibility() == View.VISIBLE && !shown().isEmpty());
	}

	/** Opens the country panel and picks the country. */
	private void pickCountry(String name) {
		View panel = home.findViewById(R.id.frame_countries);
		// A non-zero offset means the panel is hidden, so it is opened first; clicking the button
		// while the panel is open would close it.
		if (panel.getTranslationY() != 0) {
			home.findViewById(R.id.button_countries).performClick();
			idle(1000);
		}
		ListView countries = (ListView) home.findViewById(R.id.list_country);
		for (int i = 0; i < countries.getCount(); i++) {
			if (((Country) countries.getItemAtPosition(i)).getName().equals(name)) {
				// Clicks every row whose country name matches, using the child at the same index
				// as the position.
				countries.performItemClick(countries.getChildAt(i), i, countries.getItemIdAtPosition(i));
			}
		}
	}

	/** Runs the main looper for that many milliseconds of the app's time. */
	private static void idle(long millis) {
		// Advances the looper's clock by that amount and runs every task due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private int count(String call) {
		int count = 0;
		for (String request : server.requests()) {
			// Only GET requests whose URL starts with the base and the call are counted, so
			// count("api_list_lives") matches any query string after it.
			count += request.startsWith("GET https://tablet.sportsfeed.example/" + call) ? 1 : 0;
		}
		return count;
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** The shown texts inside the view, buttons aside. */
	private static String texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return String.join(" ", texts);
	}

	private static void collect(View view, List<String> texts) {
		// Views that are not VISIBLE are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews too, so they are excluded by type; empty texts are left out.
		if (view instanceof TextView && !(view instanceof Button) && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The rows of the list as its adapter makes them. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// A missing list or adapter gives an empty list, which lets waitFor poll shown() before
		// the list exists.
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Each row comes from the adapter as a new view, so rows outside the visible area are
			// included.
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/** The rows of the match list: headers, and matches as state, teams, score and info. */
	private List<String> shown() {
		return rows((ListView) home.findViewById(R.id.list_match));
	}

	/** The shown row of the match whose first team is this one. */
	private View row(String team1) {
		// Idling first lets pending layout run, so the list's children are present.
		idle(100);
		ListView list = (ListView) home.findViewById(R.id.list_match);
		// Only laid-out children are searched, unlike rows(), so the wanted row must be visible.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView team = (TextView) list.getChildAt(i).findViewById(R.id.text_team_1);
			if (team != null && team.getText().toString().equals(team1)) {
				return list.getChildAt(i);
			}
		}
		// Fails the test when no visible row has that home team.
		throw new AssertionError("no row of " + team1);
	}

	private View tab(String title) {
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.linear_tabs);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (((TextView) tabs.getChildAt(i).findViewById(R.id.text_title)).getText().toString().equals(title)) {
				return tabs.getChildAt(i);
			}
		}
		throw new AssertionError("no tab " + title);
	}

	private boolean selected(String title) {
		// A tab counts as selected when its title uses the selected text colour.
		return ((TextView) tab(title).findViewById(R.id.text_title)).getCurrentTextColor() == home.getResources().getColor(R.color.tp_title_text_color_selected);
	}

	private static List<String> players(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			PlayerItem item = (PlayerItem) list.getItemAtPosition(i);
			// Items of any other type are skipped, so only player names are returned.
			if (item.getType() == PlayerItem.TYPE_PLAYER) {
				names.add(item.getPlayer().getName());
			}
		}
		return names;
	}

	/** How many dots of that colour cross the column x. */
	private static int dots(Bitmap bitmap, int x, int color) {
		int dots = 0;
		boolean inside = false;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			// A dot is counted at each switch from a non-matching pixel to a matching one; for
			// example, off, on, on, off, on gives 2.
			boolean match = bitmap.getPixel(x, y) == color;
			dots += match && !inside ? 1 : 0;
			inside = match;
		}
		return dots;
	}
}
