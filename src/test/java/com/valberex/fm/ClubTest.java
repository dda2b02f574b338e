/*
 * Drives the club details page under Robolectric for a user who follows two clubs. start() stores
 * both followed clubs and marks the app as already started before launching it; openClub() then
 * taps the My FM panel, picks a row and waits until the page is shown and the progress bar is
 * gone, so start() must come first. The tests read the page's views, the popup windows it opens
 * through the application shadow, and the server's request log to check what was fetched.
 */
package com.valberex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valberex.fm.adapters.items.RankItem;
import com.valberex.fm.common.SimpleStorage;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.News;
import com.valberex.fm.objects.UserTeam;
import com.valberex.fm.ui.HomeActivity;
import com.valberex.fm.ui.fragments.ClubDetailsFragment;
import com.valberex.fm.ui.fragments.HomeFragment;
import com.valberex.fm.ui.fragments.MatchFragment;
import com.valberex.fm.ui.fragments.NewsDetailsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The club page of a returning user who follows CD Alborada (201) and Olympique Clairval (101),
 * opened from the My FM panel.
 */
public class ClubTest extends AppTest {

	@Test
	public void showsTheClubItsNewsAndMatches() {
		HomeActivity home = start();
		// Row 1 gives the page of club 101 here; the refresh check below confirms this through its
		// fm_team_id=101 request.
		View page = openClub(home, 1).getView();
		assertEquals("Olympique Clairval", text(page, R.id.text_club));
		assertEquals("Bernard Castel", text(page, R.id.text_president));
		assertEquals("Didier Vasseur", text(page, R.id.text_coach));
		// The club logo arrives after the page is shown, so the test polls until the image view
		// has a drawable.
		waitFor(() -> ((ImageView) page.findViewById(R.id.image_club)).getDrawable() != null);

		page.findViewById(R.id.text_website).performClick();
		// The website tap starts a chooser, so the real VIEW intent sits inside EXTRA_INTENT and
		// is unwrapped before its URI is compared.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Uri.parse("http://www.clairval.example/"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

		// The last results newest first, then the next matches soonest first (5010 is running)
		TableLayout table = (TableLayout) page.findViewById(R.id.table_results);
		// Each table row's tag is collected: section headers carry a null tag and match rows carry
		// their match id as a Long, so the expected list reads header, three results, header,
		// three coming matches.
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < table.getChildCount(); i++) {
			rows.add(table.getChildAt(i).getTag());
		}
		assertEquals(Arrays.<Object> asList(null, 5041L, 5007L, 5037L, null, 5010L, 5045L, 5013L), rows);

		// A refresh should fetch the club again, so two matching requests are expected: the first
		// load plus this one.
		shadowOf(home).clickMenuItem(R.id.item_refresh);
		waitFor(() -> home.findViewById(R.id.progress_home).getVisibility() == View.GONE);
		assertEquals(2, server.requests().stream().filter(r -> r.contains("api_get_club?application_id=1&fm_team_id=101")).count());

		// Child 0 is the results header, so child 1 is the newest result, match 5041.
		table.getChildAt(1).performClick();
		waitFor(() -> shown(home) instanceof MatchFragment);
		assertEquals(5041L, shown(home).getArguments().getLong("com.valberex.fm.extra.MATCH_ID"));

		// Back on the club page, its news: the flash 910 first, then the news 530
		home.onBackPressed();
		// Back rebuilds the club page's view, so the test waits for both the fragment and its view
		// before reading the news list.
		waitFor(() -> shown(home) instanceof ClubDetailsFragment && shown(home).getView() != null);
		ListView news = (ListView) shown(home).getView().findViewById(R.id.list_news);
		assertEquals(5, news.getCount());
		news.performItemClick(null, 1, news.getItemIdAtPosition(1));
		waitFor(() -> shown(home) instanceof NewsDetailsFragment && shown(home).getView() != null);
		assertEquals(530, ((News) shown(home).getArguments().getSerializable("com.valberex.fm.extra.NEWS")).getId());
		// The news page also receives the club id, as a long, next to the chosen news item.
		assertEquals(101, shown(home).getArguments().getLong("com.valberex.fm.extra.CLUB_ID"));
		ListView list = (ListView) shown(home).getView().findViewById(R.id.list_news);
		// The news page fills its own list, which should reach the same five entries as the club
		// page.
		waitFor(() -> list.getCount() == 5);
	}

	@Test
	public void standingBoldsTheClubAndPlayersListEveryPosition() {
		HomeActivity home = start();
		// Opening club 101 and going back first means a standing left over from that club's league
		// would show when row 0 opens.
		openClub(home, 1);
		home.onBackPressed();
		// The second club's standing is its own league's alone
		View page = openClub(home, 0).getView();

		page.findViewById(R.id.button_ranking).performClick();
		// popup() gives the latest popup window, so it must be read after the click that shows it.
		ListView ranking = (ListView) popup().getContentView().findViewById(R.id.list_rank);
		ListAdapter rows = ranking.getAdapter();
		assertEquals(6, rows.getCount());
		for (int i = 0; i < rows.getCount(); i++) {
			RankItem row = (RankItem) rows.getItem(i);
			TextView team = (TextView) rows.getView(i, null, ranking).findViewById(R.id.text_team);
			assertEquals(i + 1, row.getRank().getRank());
			// Integer division groups the ids: 203 / 100 is 2 while 101 / 100 is 1, so every row
			// must belong to club 201's league.
			assertTrue(row.getRank().getTeamId() / 100 == 2);
			// Comparing two booleans checks both directions: the followed club 201 is bold, and no
			// other row is.
			assertEquals(row.getRank().getTeamId() == 201, team.getTypeface() == Utils.getTypeFaceBold(home));
		}
		home.onBackPressed();

		page.findViewById(R.id.button_effective).performClick();
		ExpandableListAdapter players = ((android.widget.ExpandableListView) popup().getContentView().findViewById(R.id.list_player))
				.getExpandableListAdapter();
		List<Object> groups = new ArrayList<Object>();
		for (int g = 0; g < players.getGroupCount(); g++) {
			// Each group label is joined with its child count, such as the goal label followed by
			// " 2".
			groups.add(players.getGroup(g) + " " + players.getChildrenCount(g));
		}
		assertEquals(Arrays.<Object> asList(string(R.string.label_position_goal) + " 2", string(R.string.label_position_defender) + " 5",
				string(R.string.label_position_middle) + " 5", string(R.string.label_position_attacker) + " 3"), groups);
	}

	@Test
	public void theDarkFilterGoesWithItsPopup() {
		HomeActivity home = start();
		View page = openClub(home, 1).getView();
		ViewGroup window = (ViewGroup) home.getWindow().getDecorView();
		// The decor view's child count before any popup is the baseline; the dark filter adds
		// exactly one child on top of it.
		int layers = window.getChildCount();

		page.findViewById(R.id.button_effective).performClick();
		PopupWindow players = popup();
		assertTrue(players.isShowing());
		assertEquals(layers + 1, window.getChildCount());
		// Back closes the popup and removes the filter, but leaves the club page shown.
		home.onBackPressed();
		assertFalse(players.isShowing());
		assertEquals(layers, window.getChildCount());
		assertTrue(shown(home) instanceof ClubDetailsFragment);

		page.findViewById(R.id.button_ranking).performClick();
		PopupWindow ranking = popup();
		assertTrue(ranking.isShowing());
		// The filter is the child at index layers, the one added on top of the baseline; tapping
		// it closes the ranking popup.
		window.getChildAt(layers).performClick();
		assertFalse(ranking.isShowing());
		assertEquals(layers, window.getChildCount());
	}

	@Test
	public void aClubNotStoredClosesItsPage() {
		HomeActivity home = start();
		// the page pops itself, and is paused
		home.openClubDetails(999);
		// Idling runs the queued main-thread work, so the page has popped itself before the shown
		// fragment is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(home) instanceof HomeFragment);
	}

	/** Starts the app for a user who chose the two clubs on an earlier run. */
	private static HomeActivity start() {
		// Both followed clubs are inserted before the app starts, and first_start is set false so
		// the app launches as on a later run.
		new UserTeam(101, true, false).insert(RuntimeEnvironment.getApplication());
		new UserTeam(201, true, false).insert(RuntimeEnvironment.getApplication());
		SimpleStorage.setBoolean(RuntimeEnvironment.getApplication(), "first_start", false);
		return startApp();
	}

	/** The action bar's My FM button, then the club's row of the panel (sorted by name); waits for the server's answer. */
	private static ClubDetailsFragment openClub(HomeActivity home, int row) {
		home.findViewById(R.id.linear_myfm).performClick();
		// The panel's list is only read once the panel is visible.
		waitFor(() -> home.findViewById(R.id.linear_panel_my_fm).getVisibility() == View.VISIBLE);
		ListView clubs = (ListView) home.findViewById(R.id.list_my_fm);
		// The click is sent with a null view, using the adapter's id at that position.
		clubs.performItemClick(null, row, clubs.getItemIdAtPosition(row));
		// The progress bar going back to GONE marks the server's answer as handled, so the page's
		// views are filled when this returns.
		waitFor(() -> shown(home) instanceof ClubDetailsFragment && home.findViewById(R.id.progress_home).getVisibility() == View.GONE);
		return (ClubDetailsFragment) shown(home);
	}

	private static PopupWindow popup() {
		// The application shadow keeps the most recently shown popup window.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
