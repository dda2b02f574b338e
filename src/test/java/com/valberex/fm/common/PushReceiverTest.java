/*
 * Drives the push path through the app's own receiver under Robolectric. push() broadcasts a
 * GCM-style receive intent carrying a type, an id and a message. posted() polls the shadow
 * notification manager for a notification whose text equals that message. open() fires the
 * notification's content intent and returns the fragment the resulting HomeActivity shows. playGcm
 * must run before any push, because the broadcast only reaches receivers holding the permission it
 * grants.
 */
package com.valberex.fm.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.valberex.fm.AppTest;
import com.valberex.fm.R;
import com.valberex.fm.objects.News;
import com.valberex.fm.ui.HomeActivity;
import com.valberex.fm.ui.fragments.MatchFragment;
import com.valberex.fm.ui.fragments.NewsDetailsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PushReceiverTest extends AppTest {

	/**
	 * Set fresh in playGcm before each test; push() sends through it and the tests look items up
	 * in it.
	 */
	private Context mContext;
	/**
	 * Shadow of the real notification manager; gives posted() the full notification list and gives
	 * the tests size().
	 */
	private ShadowNotificationManager mNotifications;

	@Before
	public void playGcm() {
		mContext = RuntimeEnvironment.getApplication();
		mNotifications = shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));
		// GCM holds the permission that the receiver asks of its senders.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
	}

	/** Plays GCM's part: the message as GCM hands it to the app's receiver. */
	private void push(String type, String id, String message) {
		// The receive action plus the package as category is the shape of a GCM broadcast for this
		// app, so the app's receiver filter matches it.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.valberex.fm");
		intent.putExtra("type", type).putExtra("id", id).putExtra("message", message);
		// The permission argument limits delivery to receivers holding SEND, which playGcm granted
		// to this app.
		mContext.sendBroadcast(intent, "com.google.android.c2dm.permission.SEND");
	}

	/** Waits for the notification that shows this message. */
	private Notification posted(String message) {
		// A one-element array lets the lambda hand back its find, since a captured local must be
		// effectively final.
		final Notification[] found = new Notification[1];
		waitFor(() -> {
			for (Notification notification : mNotifications.getAllNotifications()) {
				// String.valueOf turns a missing text into "null" instead of throwing. If several
				// notifications match, the last one in the list is kept.
				if (message.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
					found[0] = notification;
				}
			}
			// False until a match is seen, so waitFor is left to try again.
			return found[0] != null;
		});
		return found[0];
	}

	/** Taps the notification: the screen it opens. */
	private static Fragment open(Notification notification) throws Exception {
		// Sending the PendingIntent does what a tap on the notification does.
		notification.contentIntent.send();
		// follow(HomeActivity.class) is used to get the HomeActivity that the tap started.
		HomeActivity home = follow(HomeActivity.class);
		// The condition holds at once, so this call serves only to let pending work run before
		// shown() is read.
		waitFor(() -> true);
		return shown(home);
	}

	@Test
	public void newsFlashAndMatchMessagesPostNotificationsThatOpenTheirItem() throws Exception {
		// The flash is added to the server's data after startApp, so the app can only learn of it
		// through the push.
		startApp();
		// A flash that came after the app's last refresh.
		server.data().getJSONArray("flashs").put(new JSONObject().put("flash_id", 911).put("application_id", 1)
				.put("title", "Flash : but tardif").put("content", "Un but à la 89e.").put("author", "La rédaction")
				.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(System.currentTimeMillis()))
				.put("web_url", "flash/911").put("teams", new JSONArray().put(101)));

		push("news", "501", "Une news");
		Fragment news = open(posted("Une news"));
		assertTrue(news instanceof NewsDetailsFragment);
		// The news extra is a serialized News whose id is the pushed id string "501" read as a
		// number. The stored copy checked next shows the item was saved as well as shown.
		assertEquals(501, ((News) news.getArguments().getSerializable("com.valberex.fm.extra.NEWS")).getId());
		assertNotNull(News.getById(mContext, 501, "news"));

		push("flash", "911", "Un flash");
		Fragment flash = open(posted("Un flash"));
		assertEquals(911, ((News) flash.getArguments().getSerializable("com.valberex.fm.extra.NEWS")).getId());
		// The stored title matches the server's flash, so the item was fetched and kept, not
		// merely opened.
		assertEquals("Flash : but tardif", News.getById(mContext, 911, "flash").getTitle());
		// Fetched over TLS, as the content is stored and shown.
		assertTrue(server.requests().contains("GET https://tablet.sportsfeed.example/api_get_flash?application_id=1&flash_id=911"));

		push("match", "5010", "But !");
		Notification goal = posted("But !");
		// A match message sets the sound to the app's raw tone resource, addressed by package and
		// resource id.
		assertEquals("android.resource://com.valberex.fm/" + R.raw.tone, String.valueOf(goal.sound));
		Fragment match = open(goal);
		assertTrue(match instanceof MatchFragment);
		// The match id reaches MatchFragment as a long argument, 5010 parsed from the pushed
		// string.
		assertEquals(5010L, match.getArguments().getLong("com.valberex.fm.extra.MATCH_ID"));
	}

	@Test
	public void aMessageForAnItemTheServerLacksPostsNothing() {
		startApp();
		push("news", "599", "Une news");
		push("flash", "999", "Un flash");
		push("match", "5999", "But !");
		// Messages are handled in turn, so once this one is posted the others have been handled.
		push("news", "501", "La news");
		posted("La news");
		// A count of one means none of the three unknown items produced a notification.
		assertEquals(1, mNotifications.size());
		assertNull(News.getById(mContext, 599, "news"));
		// The missing match was still requested, so the unknown id is dropped after the server is
		// asked, not before.
		assertTrue(server.requests().toString().contains("api_get_match?application_id=1&match_id=5999"));
	}
}
