/*
 * Checks the app's periodic refreshes. minutesPass advances the main looper's clock, then waits on
 * each refresh task's executor so the requests those timers started have finished. requests()
 * tallies the server's requests per refresh by matching URL fragments, and assertAskedAgain
 * compares those tallies with the counts at the start. The first test checks the refresh periods
 * and the live button. The second checks the live counter against the matches' status values.
 */
package com.valberex.fm.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valberex.fm.AppTest;
import com.valberex.fm.R;
import com.valberex.fm.tasks.GetLivesTask;
import com.valberex.fm.tasks.GetNewsTask;
import com.valberex.fm.tasks.GetTopLivesTask;
import com.valberex.fm.tasks.GetVideosTask;
import com.valberex.fm.ui.HomeActivity;
import com.valberex.fm.ui.fragments.LivesFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.ExecutorService;

public class UpdaterServiceTest extends AppTest {

	/**
	 * TASKS and REQUESTS are parallel: index i of each names the same refresh, and the times
	 * passed to assertAskedAgain follow this same order.
	 */
	private static final Class<?>[] TASKS = { GetTopLivesTask.class, GetNewsTask.class, GetVideosTask.class, GetLivesTask.class };
	private static final String[] REQUESTS = { "api_list_top_lives?", "api_list_news?", "dailymotion.com/user/fmtvchannel/", "api_list_lives?" };

	/** Lets the minutes pass, then waits until the refreshes they started have ended. */
	private static void minutesPass(int minutes) throws Exception {
		// idleFor runs every main-looper task that falls due within the span, which fires the
		// refresh timers due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
		// An empty task is submitted to each executor and its Future is awaited, so the refreshes
		// queued before it have been taken in hand.
		for (Class<?> task : TASKS) {
			((ExecutorService) Utils.getExecutorForTask(task)).submit(() -> { }).get();
		}
		waitFor(() -> true);
	}

	/** How many times each refresh has asked the server. */
	private int[] requests() {
		int[] counts = new int[REQUESTS.length];
		for (String request : server.requests()) {
			for (int i = 0; i < REQUESTS.length; i++) {
				// Each request adds at most one to each refresh, and a request containing two
				// fragments counts for both.
				counts[i] += request.contains(REQUESTS[i]) ? 1 : 0;
			}
		}
		return counts;
	}

	private void assertAskedAgain(int[] before, int... times) {
		int[] now = requests();
		for (int i = 0; i < REQUESTS.length; i++) {
			// The message names the refresh whose count is off.
			assertEquals(REQUESTS[i], before[i] + times[i], now[i]);
		}
	}

	@Test
	public void refreshesAtOnceAndAtEachPeriodAndTheLiveButtonOpensTheLives() throws Exception {
		HomeActivity home = startApp();
		// Zero minutes: no timer advances; this only lets the refreshes from the start finish
		// before the baseline is taken.
		minutesPass(0);
		int[] atStart = requests();
		for (int count : atStart) {
			assertTrue(count > 0);
		}
		// Top lives and lives every 5 minutes, news every 25, videos every 30.
		minutesPass(5);
		// After 5 minutes only the 5-minute refreshes have run again: 1, 0, 0, 1.
		assertAskedAgain(atStart, 1, 0, 0, 1);
		minutesPass(20);
		// At 25 minutes in total: 25/5 = 5 more top-lives and lives requests, and 25/25 = 1 more
		// news request.
		assertAskedAgain(atStart, 5, 1, 0, 5);
		minutesPass(5);
		// At 30 minutes: 6 five-minute runs, still 1 news, and videos' first rerun at 30.
		assertAskedAgain(atStart, 6, 1, 1, 6);

		home.findViewById(R.id.button_live).performClick();
		waitFor(() -> shown(home) instanceof LivesFragment);
	}

	@Test
	public void theLiveCountShowsTheRunningMatchesAndHidesAtZero() throws Exception {
		HomeActivity home = startApp();
		// Three matches in the server's data are running at start; waits until the counter has
		// loaded that figure.
		waitFor(() -> "3".equals(((TextView) home.findViewById(R.id.text_live_count)).getText().toString()));
		assertEquals(View.VISIBLE, home.findViewById(R.id.text_live_count).getVisibility());

		for (int i = 0; i < server.data().getJSONArray("matchs").length(); i++) {
			JSONObject match = server.data().getJSONArray("matchs").getJSONObject(i);
			// Status 1 is what the counter counts, so turning every such match to 2 leaves none
			// running.
			if (match.getInt("status") == 1) {
				match.put("status", 2);
			}
		}
		// The next lives refresh, due within 5 minutes, reads the changed data and hides the
		// counter and the button.
		minutesPass(5);
		assertEquals(View.GONE, home.findViewById(R.id.text_live_count).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.button_live).getVisibility());
	}
}
