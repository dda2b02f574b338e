/*
 * Exercises HomeActivity's navigation as a user would. Each test starts the app with startApp,
 * acts through clicks, a local broadcast or a start intent, and then checks which fragment shown()
 * reports. dialogShown scans the support fragment manager for a MyFMDialog, so the tests can check
 * that the My FM dialog appears on the first start only.
 */
package com.valberex.fm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valberex.fm.AppTest;
import com.valberex.fm.R;
import com.valberex.fm.objects.News;
import com.valberex.fm.objects.UserTeam;
import com.valberex.fm.ui.dialogs.MyFMDialog;
import com.valberex.fm.ui.fragments.ClubDetailsFragment;
import com.valberex.fm.ui.fragments.FlashsHomeFragment;
import com.valberex.fm.ui.fragments.HomeFragment;
import com.valberex.fm.ui.fragments.LivesFragment;
import com.valberex.fm.ui.fragments.MatchFragment;
import com.valberex.fm.ui.fragments.NewsDetailsFragment;
import com.valberex.fm.ui.fragments.NewsHomeFragment;
import com.valberex.fm.ui.fragments.PartnersFragment;
import com.valberex.fm.ui.fragments.VideosFragment;
import com.valberex.fm.ui.fragments.WebviewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends AppTest {

	/**
	 * True at the first MyFMDialog found, false when none is attached.
	 */
	private static boolean dialogShown(HomeActivity home) {
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof MyFMDialog) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startShowsTheTopNews() {
		HomeActivity home = startApp();
		// The top news title from the server's data; waits until the home screen has loaded it.
		waitFor(() -> "Mercato : Racing Portlune cherche un milieu".equals(((TextView) home.findViewById(R.id.text_title)).getText().toString()));
		assertTrue(shown(home) instanceof HomeFragment);
	}

	@Test
	public void firstStartOpensMyFmDialogOnce() {
		HomeActivity home = startApp();
		assertTrue(dialogShown(home));

		home.finish();
		// A second start keeps the stored state of the first, so the dialog must stay closed.
		HomeActivity again = startApp();
		assertFalse(dialogShown(again));
	}

	@Test
	public void bottomMenuOpensEachScreen() {
		HomeActivity home = startApp();
		// radios and screens are parallel arrays. Help and infos both map to WebviewFragment, and
		// the tour ends back on home.
		int[] radios = { R.id.radio_news, R.id.radio_flashs, R.id.radio_lives, R.id.radio_videos, R.id.radio_partners, R.id.radio_help, R.id.radio_infos, R.id.radio_home };
		Class<?>[] screens = { NewsHomeFragment.class, FlashsHomeFragment.class, LivesFragment.class, VideosFragment.class, PartnersFragment.class, WebviewFragment.class, WebviewFragment.class, HomeFragment.class };
		// The partners radio is hidden at first; the tour waits until it is visible so its click
		// lands.
		waitFor(() -> home.findViewById(R.id.radio_partners).getVisibility() == View.VISIBLE);
		for (int i = 0; i < radios.length; i++) {
			home.findViewById(radios[i]).performClick();
			// Lets the fragment transaction from the click complete before the check.
			waitFor(() -> true);
			assertEquals(screens[i], shown(home).getClass());
		}
		// Menu switches leave the back stack empty, so back never walks through the screens
		// visited.
		assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void openLivesBroadcastOpensTheLives() {
		HomeActivity home = startApp();
		Intent intent = new Intent("com.valberex.fm.action.OPEN_LIVES");
		// The package as category matches how the app's receiver filters this action.
		intent.addCategory(home.getPackageName());
		LocalBroadcastManager.getInstance(home).sendBroadcast(intent);
		waitFor(() -> shown(home) instanceof LivesFragment);
	}

	@Test
	public void myFmPanelListsTheUsersClubsAndOpensOne() {
		HomeActivity home = startApp();
		new UserTeam(101, true, true).insert(home);
		// Club 101 is stored first, and updateMyFm rebuilds the panel from the stored clubs.
		home.updateMyFm();

		// The My FM entry may not be inflated yet, so the test waits for it before clicking.
		waitFor(() -> home.findViewById(R.id.linear_myfm) != null);
		home.findViewById(R.id.linear_myfm).performClick();
		waitFor(() -> home.findViewById(R.id.linear_panel_my_fm).getVisibility() == View.VISIBLE);
		ListView clubs = (ListView) home.findViewById(R.id.list_my_fm);
		assertEquals(1, clubs.getAdapter().getCount());
		// The adapter's item id is the club id, which is also passed as the clicked id below.
		assertEquals(101, clubs.getAdapter().getItemId(0));

		clubs.performItemClick(clubs.getChildAt(0), 0, 101);
		waitFor(() -> shown(home) instanceof ClubDetailsFragment);
		// Opening a club closes the panel.
		assertEquals(View.GONE, home.findViewById(R.id.linear_panel_my_fm).getVisibility());
	}

	@Test
	public void pushIntentsOpenTheirNewsOrMatch() {
		HomeActivity started = startApp();
		// News 528 is in the app's store once the first start has loaded the server's news.
		News news = News.getById(started, 528, "news");

		Intent newsIntent = new Intent(started, HomeActivity.class).putExtra("com.valberex.fm.extra.NEWS", news);
		// A new activity is built with the intent, as a notification tap would start one.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, newsIntent).setup().get();
		waitFor(() -> shown(home) instanceof NewsDetailsFragment);

		Intent matchIntent = new Intent(started, HomeActivity.class).putExtra("com.valberex.fm.extra.MATCH_ID", 5010L);
		HomeActivity other = Robolectric.buildActivity(HomeActivity.class, matchIntent).setup().get();
		waitFor(() -> shown(other) instanceof MatchFragment);
		// The fragment gets the same long match id that the intent carried.
		assertEquals(5010L, shown(other).getArguments().getLong("com.valberex.fm.extra.MATCH_ID"));
	}
}
