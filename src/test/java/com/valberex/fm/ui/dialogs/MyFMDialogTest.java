/*
 * Walks the My FM dialog's pages as a user. dialog() finds the attached MyFMDialog, page() returns
 * the page in its frame_dialog, click() presses a view on that page, and row() finds a list row by
 * its club name. toClubs goes from the connect-type page through the first country to the clubs
 * page. connected() waits on ConnectUserTask's executor, so the server's device record reflects
 * the choices before the tests read it. The tests cover picking clubs and notifications, going
 * back, skipping, validating nothing, and later changes from the panel.
 */
package com.valberex.fm.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valberex.fm.AppTest;
import com.valberex.fm.R;
import com.valberex.fm.common.SimpleStorage;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.UserTeam;
import com.valberex.fm.tasks.ConnectUserTask;
import com.valberex.fm.ui.HomeActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ExecutorService;

public class MyFMDialogTest extends AppTest {

	/**
	 * Null once the dialog has closed, which the tests use to check that it closed.
	 */
	private static MyFMDialog dialog(HomeActivity home) {
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof MyFMDialog) {
				return (MyFMDialog) fragment;
			}
		}
		return null;
	}

	private static Fragment page(HomeActivity home) {
		MyFMDialog dialog = dialog(home);
		// Pages live in the dialog's child fragment manager; null when no dialog is attached.
		return dialog == null ? null : dialog.getChildFragmentManager().findFragmentById(R.id.frame_dialog);
	}

	private static void click(HomeActivity home, int id) {
		page(home).getView().findViewById(id).performClick();
		// Lets the page change caused by the click settle.
		waitFor(() -> true);
	}

	/** The row of that club in the page's list. */
	private static View row(HomeActivity home, int listId, String club) {
		ViewGroup list = (ViewGroup) page(home).getView().findViewById(listId);
		// Only rows currently laid out as children are searched; an unknown club fails the test
		// with its name.
		for (int i = 0; i < list.getChildCount(); i++) {
			View team = list.getChildAt(i).findViewById(R.id.text_team);
			if (team != null && club.equals(((TextView) team).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		// Thrown rather than returning null, so a missing row fails with the club named.
		throw new AssertionError("no row " + club);
	}

	private static HomeActivity toClubs() {
		HomeActivity home = startApp();
		// On the first start the dialog opens itself at the connect-type page.
		waitFor(() -> page(home) instanceof ConnectTypeDialogPage);
		click(home, R.id.button_new_user);
		assertTrue(page(home) instanceof SelectCountryDialogPage);
		ListView countries = (ListView) page(home).getView().findViewById(R.id.list_country);
		// The server's data lists two countries.
		assertEquals(2, countries.getAdapter().getCount());
		// No view is needed. Position 0 with id 1 picks the first country.
		countries.performItemClick(null, 0, 1);
		waitFor(() -> page(home) instanceof SelectClubsDialogPage);
		return home;
	}

	@Test
	public void newUserPicksClubsAndNotificationsThatTheServerKeeps() throws Exception {
		HomeActivity home = toClubs();
		((CheckBox) row(home, R.id.expandable_team, "Olympique Clairval").findViewById(R.id.check_team)).performClick();
		// Tapping the name toggles the club just as the checkbox does; the second tap below clears
		// club 103 again.
		row(home, R.id.expandable_team, "Stade Valmorel").findViewById(R.id.text_team).performClick();
		// The pick is stored as a UserTeam at once, before any validation.
		assertTrue(UserTeam.hasTeam(home, 103));
		row(home, R.id.expandable_team, "Stade Valmorel").findViewById(R.id.text_team).performClick();
		assertFalse(UserTeam.hasTeam(home, 103));

		click(home, R.id.button_validate);
		assertTrue(page(home) instanceof SelectPushsDialogPage);
		((ToggleButton) row(home, R.id.list_push, "Olympique Clairval").findViewById(R.id.toggle_news)).performClick();
		// Counted before validating, so a news request made after the connection can be detected.
		int newsRequests = count("/api_list_news?");
		click(home, R.id.button_validate);

		connected();
		// The dialog closes once the connection ends.
		assertNull(dialog(home));
		// The device id, push id and clubs travel over TLS.
		assertTrue(server.requests().contains("POST https://tablet.sportsfeed.example/api_connect_user"));
		// The user id stored locally equals the one on the server's device record.
		assertEquals(SimpleStorage.getLong(home, "user_id", 0), server.device(Utils.getDeviceId(home)).getLong("user_id"));
		JSONArray teams = serverTeams(home);
		// Only club 101 remains, because 103 was picked and then cleared.
		assertEquals(1, teams.length());
		assertEquals(101, teams.getJSONObject(0).getLong("fm_team_id"));
		// The news toggle was pressed for 101, so news pushes are on and live pushes stay off.
		assertEquals(1, teams.getJSONObject(0).getInt("receive_push_news"));
		assertEquals(0, teams.getJSONObject(0).getInt("receive_push_live"));
		// The panel lists the club, and the home asks for its news again (MY_FM_UPDATED).
		ListView panel = (ListView) home.findViewById(R.id.list_my_fm);
		assertEquals(1, panel.getAdapter().getCount());
		assertEquals(101, panel.getAdapter().getItemId(0));
		waitFor(() -> count("/api_list_news?") > newsRequests);
	}

	@Test
	public void backReturnsAPageAndSkipCloses() throws Exception {
		HomeActivity home = toClubs();
		click(home, R.id.button_back);
		assertTrue(page(home) instanceof SelectCountryDialogPage);
		// Back arrives as a down then up key pair, as a real key press delivers it.
		dialog(home).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog(home).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitFor(() -> true);
		// The back key goes one page back, as the back button did.
		assertTrue(page(home) instanceof ConnectTypeDialogPage);

		click(home, R.id.button_skip);
		connected();
		// Skipping still connects and yields a user id, only with no clubs.
		assertTrue(SimpleStorage.getLong(home, "user_id", 0) > 0);
		assertNull(dialog(home));
		assertEquals(0, serverTeams(home).length());
	}

	@Test
	public void validatingNoClubKeepsTheDialogWithTheError() {
		HomeActivity home = toClubs();
		// Validating with no club picked.
		click(home, R.id.button_validate);
		assertTrue(page(home) instanceof SelectClubsDialogPage);
		assertTrue(dialog(home).getDialog().isShowing());
		// The error is shown as a toast and the clubs page stays.
		assertEquals(home.getString(R.string.error_no_clubs_selected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notificationTogglesReachTheServer() throws Exception {
		HomeActivity home = toClubs();
		row(home, R.id.expandable_team, "Olympique Clairval").findViewById(R.id.text_team).performClick();
		// The first validate leaves the clubs page, the second leaves the pushes page unchanged.
		click(home, R.id.button_validate);
		click(home, R.id.button_validate);
		connected();
		// Later, from the My FM panel: the notifications of the followed club.
		home.findViewById(R.id.linear_myfm).performClick();
		waitFor(() -> home.findViewById(R.id.linear_panel_my_fm).getVisibility() == View.VISIBLE);
		// Opening notifications from the panel brings the dialog back straight at the pushes page.
		home.findViewById(R.id.button_notifications).performClick();
		waitFor(() -> page(home) instanceof SelectPushsDialogPage);
		// Opened from the panel, that page has no earlier page, so back is hidden.
		assertEquals(View.GONE, page(home).getView().findViewById(R.id.button_back).getVisibility());
		((ToggleButton) row(home, R.id.list_push, "Olympique Clairval").findViewById(R.id.toggle_lives)).performClick();
		click(home, R.id.button_validate);

		// Waits until the server's record shows live pushes on for the club.
		waitFor(() -> serverTeams(home).getJSONObject(0).getInt("receive_push_live") == 1);
		assertEquals(1, serverTeams(home).length());
		assertEquals(101, serverTeams(home).getJSONObject(0).getLong("fm_team_id"));
		// News pushes stay off, as they were when the club was first followed.
		assertEquals(0, serverTeams(home).getJSONObject(0).getInt("receive_push_news"));
	}

	/** Waits until the connections asked for so far have ended and their results have arrived. */
	private static void connected() throws Exception {
		((ExecutorService) Utils.getExecutorForTask(ConnectUserTask.class)).submit(() -> { }).get();
		// Lets results that the connection posted to the main thread be delivered.
		waitFor(() -> true);
	}

	private JSONArray serverTeams(HomeActivity home) throws Exception {
		// The teams array of the server's device record for this device.
		return server.device(Utils.getDeviceId(home)).getJSONArray("teams");
	}

	/**
	 * Counts each request containing the path, repeats included.
	 */
	private int count(String path) {
		int count = 0;
		for (String request : server.requests()) {
			count += request.contains(path) ? 1 : 0;
		}
		return count;
	}
}
