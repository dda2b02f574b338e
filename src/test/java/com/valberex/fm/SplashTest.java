package com.valberex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.valberex.fm.common.SimpleStorage;
import com.valberex.fm.common.UpdaterService;
import com.valberex.fm.objects.Country;
import com.valberex.fm.objects.Team;
import com.valberex.fm.ui.IMInterstitialAdActivity;
import com.valberex.fm.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Start-up through the splash screen: the catalogue load, its failures, and the move to the ad
 * then home.
 */
public class SplashTest extends AppTest {

	@Test
	public void loadsTheCatalogueAndMovesOn() {
		launch();
		follow(IMInterstitialAdActivity.class);

		// Both catalogue countries, with their teams, are stored before the splash moves on.
		assertEquals(2, Country.getAllWithChampionship(RuntimeEnvironment.getApplication()).size());
		assertEquals("Olympique Clairval", Team.getById(RuntimeEnvironment.getApplication(), 101).getName());
		Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdaterService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void closesWithoutAServer() {
		String port = System.getProperty("https.proxyPort");
		// Pointing the https proxy at port 9 makes every request fail. The finally puts the old
		// port back for later tests.
		System.setProperty("https.proxyPort", "9");
		try {
			SplashActivity splash = launch();
			waitFor(() -> splash.isFinishing());
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("https.proxyPort", port);
		}
	}

	@Test
	public void reportsAnAnswerThatLacksARequiredKey() throws Exception {
		server.data().remove("team_img_base_url");
		SplashActivity splash = launch();
		waitFor(() -> splash.isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_internal), ShadowToast.getTextOfLatestToast());
		// A missing required key stores nothing: no country is left after the error.
		assertTrue(Country.getAllWithChampionship(RuntimeEnvironment.getApplication()).isEmpty());
	}

	@Test
	public void keepsTheOldCatalogueWhenTheNewOneFailsPartway() throws Exception {
		launch();
		follow(IMInterstitialAdActivity.class);
		// The update time has passed, so the next start loads the catalogue again; its second
		// country's championship comes without an id.
		SimpleStorage.setLong(RuntimeEnvironment.getApplication(), "next_teams_update", System.currentTimeMillis() - 1000);
		server.data().getJSONArray("championships").getJSONObject(2).remove("fm_championship_id");
		SplashActivity splash = launch();
		waitFor(() -> splash.isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_internal), ShadowToast.getTextOfLatestToast());
		// The failed reload keeps the earlier catalogue whole: still 2 countries, and team 201.
		assertEquals(2, Country.getAllWithChampionship(RuntimeEnvironment.getApplication()).size());
		assertNotNull(Team.getById(RuntimeEnvironment.getApplication(), 201));
	}

	@Test
	public void startsTheHomeScreenOnceWhenNoAdLoads() {
		startApp();
		// past the ad's three-second timeout
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Once the ad's timeout has passed, no further activity has been started.
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
