package com.valberex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valberex.fm.ui.HomeActivity;
import com.valberex.fm.ui.customs.DMWebVideoView;
import com.valberex.fm.ui.fragments.VideosFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The videos screen from the bottom menu, over the Dailymotion replacement: "tv" is the channel
 * fmtvchannel (x7tv01..08, newest first), "buzz" demochannel (x7bz01..06).
 */
public class VideosTest extends AppTest {

	/**
	 * TV-channel requests are matched by prefix, since their query string varies.
	 */
	private static final String TV = "GET https://api.dailymotion.com/user/fmtvchannel/videos?";

	@Test
	public void playsTheNewestVideoAndTheOneTapped() {
		HomeActivity home = openVideos();
		assertEquals(R.id.radio_videos, ((RadioGroup) home.findViewById(R.id.radio_group_menu)).getCheckedRadioButtonId());
		// Fetched over https, through the proxy's tunnel
		assertTrue(server.requests().contains("CONNECT api.dailymotion.com:443"));
		assertTrue(server.requests().stream().anyMatch(r -> r.startsWith(TV)));

		DMWebVideoView player = (DMWebVideoView) home.findViewById(R.id.web_video);
		assertEquals("http://www.dailymotion.com/embed/video/x7tv01", shadowOf(player).getLastLoadedUrl());
		assertEquals("Le résumé de la Journée 3", text(home, R.id.text_title));
		// The views count is formatted through the string resource, not shown raw.
		assertEquals(home.getString(R.string.label_views_count, 88327), text(home, R.id.text_views_count));
		assertTrue(text(home, R.id.text_date).length() > 0);
		// Two tiles upright, then rows of three from the third video
		assertEquals("Le debrief du dimanche", text(home, R.id.text_title_2));
		ListView list = (ListView) home.findViewById(R.id.list_videos);
		// 8 videos = a header row of two tiles + two rows of three, x7tv03 to x7tv08.
		assertEquals(1 + 2, list.getCount());

		// Row 1's second tile is x7tv04. The view is built with no convertView, and its tile still
		// plays on tap.
		list.getAdapter().getView(1, null, list).findViewById(R.id.linear_video_2).performClick();
		assertEquals("http://www.dailymotion.com/embed/video/x7tv04", shadowOf(player).getLastLoadedUrl());
		assertEquals("L'entretien : Didier Vasseur", text(home, R.id.text_title));
		// The activity's linear_video_2 is the header's second tile, x7tv02.
		home.findViewById(R.id.linear_video_2).performClick();
		assertEquals("http://www.dailymotion.com/embed/video/x7tv02", shadowOf(player).getLastLoadedUrl());

		long fetched = server.requests().stream().filter(r -> r.startsWith(TV)).count();
		shadowOf(home).clickMenuItem(R.id.item_refresh);
		// Also waits for the progress view to hide, so the refreshed list is in place.
		waitFor(() -> server.requests().stream().filter(r -> r.startsWith(TV)).count() == fetched + 1
				&& home.findViewById(R.id.progress_home).getVisibility() == View.GONE);

		// Leaving the screen stops the player
		assertEquals(0, shadowOf(player).getReloadInvocations());
		home.findViewById(R.id.radio_help).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Leaving for the help screen shows as exactly one reload of the player.
		assertEquals(1, shadowOf(player).getReloadInvocations());
	}

	@Test
	public void switchingChannelsListsThatChannel() {
		HomeActivity home = openVideos();
		home.findViewById(R.id.radio_buzz).performClick();
		assertEquals("http://www.dailymotion.com/embed/video/x7bz01", shadowOf((DMWebVideoView) home.findViewById(R.id.web_video)).getLastLoadedUrl());
		assertEquals("Le geste technique de la semaine", text(home, R.id.text_title_1));
		ListView list = (ListView) home.findViewById(R.id.list_videos);
		// 6 videos: 2 in the header, then rows starting at x7bz03 and x7bz06, the last holding
		// one.
		assertEquals(1 + 2, list.getCount());
		assertEquals("x7bz03", tag(list.getAdapter().getView(1, null, list), R.id.linear_video_1));
		assertEquals("x7bz06", tag(list.getAdapter().getView(2, null, list), R.id.linear_video_1));

		home.findViewById(R.id.radio_tv).performClick();
		assertEquals("Le résumé de la Journée 3", text(home, R.id.text_title_1));
		assertEquals("x7tv03", tag(list.getAdapter().getView(1, null, list), R.id.linear_video_1));
	}

	@Test
	@Config(qualifiers = "de")
	public void anEditionOtherThanTheFirstHidesBuzz() {
		HomeActivity home = openVideos();
		assertEquals(View.GONE, home.findViewById(R.id.radio_buzz).getVisibility());
		// Under "de" the tv channel still lists from x7tv01 in the first tile.
		assertEquals("x7tv01", tag(home.getWindow().getDecorView(), R.id.linear_video_1));
	}

	@Test
	public void anEmptyChannelIsFetchedNoMoreThanAsked() throws Exception {
		server.data().getJSONObject("videos").put("fmtvchannel", new JSONArray());
		HomeActivity home = startApp();
		home.findViewById(R.id.radio_videos).performClick();
		// The start's fetch and the screen's; then a while for any further one
		waitFor(() -> server.requests().stream().filter(r -> r.startsWith(TV)).count() >= 2);
		long end = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(2, server.requests().stream().filter(r -> r.startsWith(TV)).count());
		// With no video the first tile is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.linear_video_1).getVisibility());
	}

	/** From the start, the bottom menu's entry; waits for the videos that the start fetched. */
	private static HomeActivity openVideos() {
		HomeActivity home = startApp();
		home.findViewById(R.id.radio_videos).performClick();
		waitFor(() -> shown(home) instanceof VideosFragment && shown(home).getView() != null
				&& home.findViewById(R.id.linear_video_1).getVisibility() == View.VISIBLE);
		return home;
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private static String tag(View view, int id) {
		// Each tile's tag holds its Video.
		return ((com.valberex.fm.objects.Video) view.findViewById(id).getTag()).getId();
	}
}
