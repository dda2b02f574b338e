package com.valberex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.inmobi.monetization.IMBanner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valberex.fm.adapters.HomeNewsAdapter;
import com.valberex.fm.adapters.items.NewsItem;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.News;
import com.valberex.fm.objects.Team;
import com.valberex.fm.objects.UserTeam;
import com.valberex.fm.ui.HomeActivity;
import com.valberex.fm.ui.fragments.FlashsHomeFragment;
import com.valberex.fm.ui.fragments.HomeFragment;
import com.valberex.fm.ui.fragments.MatchFragment;
import com.valberex.fm.ui.fragments.NewsDetailsFragment;
import com.valberex.fm.ui.fragments.NewsHomeFragment;
import com.valberex.fm.ui.fragments.NewsPageFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Drives the home, news, flash, My FM and details screens against the test server. Each request is
 * checked as the server records it: method, then full URL.
 */
public class NewsTest extends AppTest {

	/**
	 * Prefix for the server's API requests. Only the query string that follows it changes from
	 * test to test.
	 */
	private static final String WS = "GET https://tablet.sportsfeed.example/";

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void homeShowsTopNewsFlashsNewsAndRunningMatches() {
		HomeActivity home = startApp();
		waitFor(() -> text(home, R.id.text_title).equals("Mercato : Racing Portlune cherche un milieu"));
		assertEquals("60", text(home, R.id.text_comments_count));
		assertEquals("Le club veut renforcer l'entrejeu.", text(home, R.id.text_start));
		assertTrue(text(home, R.id.text_date).length() > 0);
		waitFor(() -> ((ImageView) home.findViewById(R.id.image_news)).getDrawable() != null);
		assertEquals(View.GONE, home.findViewById(R.id.banner_content).getVisibility());

		ListView flashs = (ListView) home.findViewById(R.id.list_flashs);
		assertEquals(10, flashs.getAdapter().getCount());
		assertEquals(910, ((News) flashs.getAdapter().getItem(0)).getId());

		// lying, four a row; the top news is not in the grid
		assertEquals(ids(530, 529, 527, 526), row(home, 0));

		// Count the page-1 requests first, so the wait needs one new request from the refresh and
		// not one from the start.
		int asked = count(WS + "api_list_news?application_id=1&page=1");
		shadowOf(home).clickMenuItem(R.id.item_refresh);
		waitFor(() -> count(WS + "api_list_news?application_id=1&page=1") == asked + 1);

		// Position 1 is the second flash, 909; the first is 910.
		flashs.performItemClick(null, 1, flashs.getAdapter().getItemId(1));
		waitFor(() -> shown(home) instanceof NewsDetailsFragment);
		assertEquals(909, ((News) shown(home).getArguments().getSerializable("com.valberex.fm.extra.NEWS")).getId());
		home.onBackPressed();
		// Wait for the view as well as the fragment, because text() and findViewById read from the
		// home's recreated view.
		waitFor(() -> shown(home) instanceof HomeFragment && shown(home).getView() != null);

		// The three running matches are added as children, not through an adapter. The first one
		// opens match 5010.
		waitFor(() -> ((ViewGroup) home.findViewById(R.id.linear_current_matches)).getChildCount() == 3);
		assertEquals("3", text(home, R.id.text_current_matches_count));
		((ViewGroup) home.findViewById(R.id.linear_current_matches)).getChildAt(0).performClick();
		waitFor(() -> shown(home) instanceof MatchFragment);
		assertEquals(5010, shown(home).getArguments().getLong("com.valberex.fm.extra.MATCH_ID"));
	}

	/**
	 * With no qualifiers the layout is upright, two news a row. The 23 news fill 12 rows, the last
	 * one half empty.
	 */
	@Test
	public void homeLoadMoreFetchesTheNextPage() {
		HomeActivity home = startApp();
		// upright, two a row: the 23 news of page 1 besides the top news
		waitFor(() -> newsAdapter(home) != null && newsAdapter(home).getCount() == 12);
		assertEquals(ids(530, 529), row(home, 0));
		home.findViewById(R.id.button_load_more).performClick();
		// Page 2 adds 6 news: 23 + 6 = 29 news take 15 rows. The last row holds only 501, and
		// row() reports the empty slot as 0.
		waitFor(() -> newsAdapter(home).getCount() == 15);
		assertTrue(server.requests().contains(WS + "api_list_news?application_id=1&page=2"));
		assertEquals(ids(501, 0), row(home, 14));
		assertEquals(View.VISIBLE, home.findViewById(R.id.button_load_more).getVisibility());
	}

	@Test
	public void myFmNewsShowsTheClubsNewsAndFollowsTheirChange() throws Exception {
		// without clubs the list is empty, and the screen closes
		HomeActivity home = startApp();
		// The first start shows the new-user dialog. Backing out of it leaves the user with no
		// clubs.
		waitFor(() -> dialogView(R.id.button_new_user) != null);
		ShadowDialog.getLatestDialog().onBackPressed();
		openMyFm(home);
		// With no clubs teams_id goes out empty. The shown fragment then no longer carries
		// MY_FM_NEWS.
		waitFor(() -> server.requests().contains(WS + "api_list_all_myfm?application_id=1&teams_id=&page=1")
				&& !shown(home).getArguments().getBoolean("com.valberex.fm.extra.MY_FM_NEWS"));
		assertEquals(home.getString(R.string.error_no_news), ShadowToast.getTextOfLatestToast());

		chooseClub(home, "Olympique Clairval");
		openMyFm(home);
		waitFor(() -> server.requests().contains(WS + "api_list_all_myfm?application_id=1&teams_id=101&page=1"));
		waitFor(() -> text(home, R.id.text_title).equals("Olympique Clairval s'impose face à FC Rivebelle"));
		// Three news besides the top one fill two rows of two: 522, 520, then 510 and an empty
		// slot.
		assertEquals(ids(522, 520), row(home, 0));
		assertEquals(ids(510, 0), row(home, 1));
		ListView flashs = (ListView) home.findViewById(R.id.list_flashs);
		assertEquals(1, flashs.getAdapter().getCount());
		assertEquals(910, ((News) flashs.getAdapter().getItem(0)).getId());

		// a club added (MY_FM_UPDATED) reloads the screen
		new UserTeam(103, true, true).insert(home);
		home.updateMyFm();
		// Club ids go out comma-joined in the order they were stored: 101, then 103.
		waitFor(() -> server.requests().contains(WS + "api_list_all_myfm?application_id=1&teams_id=101,103&page=1"));
		waitFor(() -> row(home, 0).equals(ids(529, 522)));
		assertTrue(shown(home).getArguments().getBoolean("com.valberex.fm.extra.MY_FM_NEWS"));
	}

	@Test
	public void myFmHoldsOnlyTheClubsNewsAndLoadsItsSecondPage() throws Exception {
		// every club, Racing Portlune (105) with the top news 528 among them
		HomeActivity home = startAppWithClubs(101, 102, 103, 104, 105, 106, 107, 108, 201, 202, 203, 204, 205, 206);
		openMyFm(home);
		String teams = "teams_id=101,102,103,104,105,106,107,108,201,202,203,204,205,206";
		// Wait for 506 as well as the request, so the load-more button below belongs to the loaded
		// page 1.
		waitFor(() -> server.requests().contains(WS + "api_list_all_myfm?application_id=1&" + teams + "&page=1")
				&& allIds(home).contains(506L));
		home.findViewById(R.id.button_load_more).performClick();
		waitFor(() -> server.requests().contains(WS + "api_list_all_myfm?application_id=1&" + teams + "&page=2"));
		waitFor(() -> allIds(home).contains(501L));
		// 530 heads the screen, the 28 others fill the list
		assertEquals(28, allIds(home).size());
		assertTrue(allIds(home).contains(518L));
		assertFalse(allIds(home).contains(528L));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void newsAndFlashListsShowTheirItemsAndOpenThem() {
		HomeActivity home = startApp();
		// Landscape, four a row: 6 rows on the home.
		waitFor(() -> newsAdapter(home) != null && newsAdapter(home).getCount() == 6);
		home.findViewById(R.id.radio_news).performClick();
		waitFor(() -> shown(home) instanceof NewsHomeFragment && newsAdapter(home).getCount() == 6);
		// Unlike the home grid, the news screen's grid includes 528.
		assertEquals(ids(530, 529, 528, 527), row(home, 0));
		int asked = count(WS + "api_list_news?application_id=1&page=1");
		shadowOf(home).clickMenuItem(R.id.item_refresh);
		waitFor(() -> count(WS + "api_list_news?application_id=1&page=1") == asked + 1);
		// The second slot of the first row is 529.
		tapNews(home, 0, R.id.linear_news_2);
		waitFor(() -> shown(home) instanceof NewsDetailsFragment);
		assertEquals(529, ((News) shown(home).getArguments().getSerializable("com.valberex.fm.extra.NEWS")).getId());

		home.findViewById(R.id.radio_flashs).performClick();
		waitFor(() -> shown(home) instanceof FlashsHomeFragment && newsAdapter(home).getCount() == 3);
		assertEquals(ids(910, 909, 908, 907), row(home, 0));
		tapNews(home, 0, R.id.linear_news_1);
		waitFor(() -> shown(home) instanceof NewsDetailsFragment);
		assertEquals(910, ((News) shown(home).getArguments().getSerializable("com.valberex.fm.extra.NEWS")).getId());
	}

	@Test
	@Config(qualifiers = "w728dp-h480dp-land-mdpi")
	public void flashListFallsBackToTheBanner() {
		HomeActivity home = startApp();
		home.findViewById(R.id.radio_flashs).performClick();
		waitFor(() -> shown(home) instanceof FlashsHomeFragment);
		IMBanner banner = (IMBanner) shown(home).getView().findViewById(R.id.banner_content);
		waitFor(() -> banner.getVisibility() == View.GONE);
		// the size for a slot of 728 dp or more, here of exactly 728 dp
		assertEquals(729, banner.getLayoutParams().width);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void newsDetailsShowTheListAndThePages() {
		HomeActivity home = startApp();
		home.findViewById(R.id.radio_news).performClick();
		waitFor(() -> shown(home) instanceof NewsHomeFragment && newsAdapter(home).getCount() == 6);
		tapNews(home, 0, R.id.linear_news_4);
		// page() stays null until the pager's current item is within one of 3, so this wait also
		// covers the pager moving there.
		waitFor(() -> shown(home) instanceof NewsDetailsFragment && page(home, 3) != null);
		View details = shown(home).getView();
		ListView list = (ListView) details.findViewById(R.id.list_news);
		ViewPager pager = (ViewPager) details.findViewById(R.id.pager_news);
		// 24 = the top news plus the 23 other news of page 1. The fourth slot tapped is position
		// 3, 527.
		assertEquals(24, list.getAdapter().getCount());
		assertEquals(3, list.getCheckedItemPosition());
		assertEquals(3, pager.getCurrentItem());

		// 527: its lead, author, text, image, the video at the top and the partner's block
		View page = page(home, 3);
		assertTrue(((TextView) page.findViewById(R.id.text_date)).getText().length() > 0);
		assertEquals("Le choc de la journée approche.", ((TextView) page.findViewById(R.id.text_start)).getText().toString());
		assertEquals("Inès Garnier", ((TextView) page.findViewById(R.id.text_author)).getText().toString());
		assertTrue(((TextView) page.findViewById(R.id.text_content)).getText().toString().startsWith("AS Pontbrun devrait reconduire"));
		waitFor(() -> ((ImageView) page.findViewById(R.id.image_news)).getDrawable() != null);
		WebView top = (WebView) page.findViewById(R.id.web_video_top);
		waitFor(() -> top.getVisibility() == View.VISIBLE);
		assertEquals("http://www.dailymotion.com/embed/video/x7tv01", shadowOf(top).getLastLoadedUrl());
		assertEquals(View.GONE, page.findViewById(R.id.web_video_bottom).getVisibility());
		WebView partner = (WebView) page.findViewById(R.id.web_partner);
		assertEquals(View.VISIBLE, partner.getVisibility());
		// The partner block's link carries an "fmpartner:" prefix. Its WebViewClient opens the
		// rest through a chooser.
		assertTrue(shadowOf(partner).getLastLoadData().data.contains("fmpartner:http://www.partner.example/news"));
		shadowOf(partner).getWebViewClient().shouldOverrideUrlLoading(partner, "fmpartner:http://www.partner.example/news");
		assertEquals("http://www.partner.example/news", chosen(home).getDataString());
		page.findViewById(R.id.button_share).performClick();
		assertEquals("http://www.sportsfeed.example/news/527", chosen(home).getStringExtra(Intent.EXTRA_TEXT));

		// the comments page of 527 and its refresh
		WebView comments = (WebView) details.findViewById(R.id.webview_comments);
		waitFor(() -> shadowOf(comments).getLastLoadDataWithBaseURL() != null);
		assertEquals("https://www.sports-portal.example/", shadowOf(comments).getLastLoadDataWithBaseURL().baseUrl);
		// The comments page is built from the news's public URL and loaded with this base URL.
		assertEquals(Utils.buildFacebookCommentsHtml(home, "http://www.sportsfeed.example/news/527"), shadowOf(comments).getLastLoadDataWithBaseURL().data);
		assertEquals("18 commentaires", ((TextView) details.findViewById(R.id.button_comments)).getText().toString());
		View panel = details.findViewById(R.id.frame_comments);
		// The comments panel starts shifted down. The button slides it to 0, and idling one second
		// lets the animation finish.
		assertTrue(panel.getTranslationY() > 0);
		details.findViewById(R.id.button_comments).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0f, panel.getTranslationY(), 0f);
		Object loaded = shadowOf(comments).getLastLoadDataWithBaseURL();
		details.findViewById(R.id.button_refresh_comments).performClick();
		// Compared by identity: a new recorded load shows the refresh reloaded, even with the same
		// data.
		assertFalse(loaded == shadowOf(comments).getLastLoadDataWithBaseURL());

		details.findViewById(R.id.button_expand).performClick();
		assertEquals(50f, ((LinearLayout.LayoutParams) list.getLayoutParams()).weight, 0f);

		// a tap in the side list moves the pager: 516, with its video at the bottom
		list.performItemClick(null, 14, list.getAdapter().getItemId(14));
		waitFor(() -> pager.getCurrentItem() == 14 && page(home, 14) != null);
		assertEquals(14, list.getCheckedItemPosition());
		WebView bottom = (WebView) page(home, 14).findViewById(R.id.web_video_bottom);
		waitFor(() -> bottom.getVisibility() == View.VISIBLE);
		assertEquals("http://www.dailymotion.com/embed/video/x7bz01", shadowOf(bottom).getLastLoadedUrl());
		// the pager moved by hand checks the list: 525, with an image in its text
		pager.setCurrentItem(5);
		waitFor(() -> list.getCheckedItemPosition() == 5 && page(home, 5) != null);
		TextView text = (TextView) page(home, 5).findViewById(R.id.text_content);
		// Polls until the first ImageSpan of the text holds a BitmapDrawable, i.e. the inline
		// image has loaded.
		waitFor(() -> ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class)[0].getDrawable() instanceof BitmapDrawable);

		// a flash: its partner block, no comments
		home.findViewById(R.id.radio_flashs).performClick();
		waitFor(() -> shown(home) instanceof FlashsHomeFragment && newsAdapter(home).getCount() == 3);
		tapNews(home, 0, R.id.linear_news_1);
		waitFor(() -> shown(home) instanceof NewsDetailsFragment && page(home, 0) != null);
		assertTrue(shadowOf((WebView) page(home, 0).findViewById(R.id.web_partner)).getLastLoadData().data.contains("fmpartner:http://www.partner.example/flash"));
		assertEquals(View.GONE, shown(home).getView().findViewById(R.id.linear_comments).getVisibility());
	}

	@Test
	public void fontSizeHoldsForEveryPageAndTheNextVisit() {
		HomeActivity home = startApp();
		waitFor(() -> text(home, R.id.text_title).length() > 0);
		home.findViewById(R.id.linear_top_news).performClick();
		// The top news, 528, sits at position 2 of the details (530, 529, 528…). Page 3 is already
		// made beside it.
		waitFor(() -> shown(home) instanceof NewsDetailsFragment && page(home, 2) != null && page(home, 3) != null);
		float size = start(page(home, 2)).getTextSize();
		page(home, 2).findViewById(R.id.button_font_up).performClick();
		// Each font tap changes the size by 2: two ups give +4, and one down from page 4 gives +2
		// on page 5.
		waitFor(() -> start(page(home, 2)).getTextSize() == size + 2);
		page(home, 2).findViewById(R.id.button_font_up).performClick();
		waitFor(() -> start(page(home, 2)).getTextSize() == size + 4);
		assertEquals(size + 4, ((TextView) page(home, 2).findViewById(R.id.text_content)).getTextSize(), 0f);
		assertEquals(size + 4, start(page(home, 3)).getTextSize(), 0f);
		ViewPager pager = (ViewPager) shown(home).getView().findViewById(R.id.pager_news);
		// Moving to 4 makes page 5, which page() cannot reach from position 2.
		pager.setCurrentItem(4);
		waitFor(() -> page(home, 5) != null);
		assertEquals(size + 4, start(page(home, 5)).getTextSize(), 0f);
		page(home, 4).findViewById(R.id.button_font_down).performClick();
		waitFor(() -> start(page(home, 5)).getTextSize() == size + 2);

		home.onBackPressed();
		waitFor(() -> shown(home) instanceof HomeFragment && shown(home).getView() != null);
		home.findViewById(R.id.linear_top_news).performClick();
		waitFor(() -> shown(home) instanceof NewsDetailsFragment && page(home, 2) != null);
		// The size chosen last is kept for the next opening of the details.
		assertEquals(size + 2, start(page(home, 2)).getTextSize(), 0f);
	}

	@Test
	public void myFmWithASingleNewsShowsItOnTop() throws Exception {
		// Real Costanera (202) keeps the one news 506, which the home does not store
		server.find("news", "news_id", 516).put("teams", new JSONArray().put(201));
		HomeActivity home = startAppWithClubs(202);
		openMyFm(home);
		waitFor(() -> shown(home).getArguments().getBoolean("com.valberex.fm.extra.MY_FM_NEWS")
				&& text(home, R.id.text_title).equals("CD Alborada s'impose face à Real Costanera"));
		// The club's single news goes on top, which leaves the grid empty.
		assertEquals(0, newsAdapter(home).getCount());
		// An empty grid with a top news still counts as news: the "no news" toast must not show.
		assertFalse(home.getString(R.string.error_no_news).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPageLeftBeforeItsImageArrives() {
		HomeActivity home = startApp();
		waitFor(() -> text(home, R.id.text_title).length() > 0);
		// 525, whose text holds an image that arrives only once the details are left
		ImageLoader.getInstance().pause();
		home.openNewsDetails(News.getById(home, 525, "news"), false);
		waitFor(() -> shown(home) instanceof NewsDetailsFragment && page(home, 5) != null);
		home.onBackPressed();
		waitFor(() -> shown(home) instanceof HomeFragment);
		ImageLoader.getInstance().resume();
		// Two seconds for the late image to land on a page already gone. The test has no assertion
		// and fails only if that throws.
		long end = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void newsDetailsComeBackWithTheNewList() throws Exception {
		HomeActivity home = startApp();
		waitFor(() -> text(home, R.id.text_title).length() > 0);
		home.findViewById(R.id.linear_top_news).performClick();
		waitFor(() -> shown(home) instanceof NewsDetailsFragment && page(home, 2) != null);
		// meanwhile 501 becomes the newest news, stored by a refresh of the news screen
		server.find("news", "news_id", 501).put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		home.findViewById(R.id.radio_news).performClick();
		waitFor(() -> shown(home) instanceof NewsHomeFragment && shown(home).getView() != null);
		shadowOf(home).clickMenuItem(R.id.item_refresh);
		waitFor(() -> newsAdapter(home).getCount() > 0 && row(home, 0).get(0) == 501L);
		// back on the details of 528, now fourth
		home.onBackPressed();
		waitFor(() -> shown(home) instanceof NewsDetailsFragment && page(home, 3) != null);
		assertEquals("Le club veut renforcer l'entrejeu.", start(page(home, 3)).getText().toString());
		// 501 now heads the list, so 528 moves from position 2 to 3 and the selection follows it.
		assertEquals(3, ((ListView) shown(home).getView().findViewById(R.id.list_news)).getCheckedItemPosition());
	}

	// -------------------------------------------------------------------------------------------

	/** The server knows this device and its clubs; skipping the first start's dialog fetches them. */
	private HomeActivity startAppWithClubs(long... teamIds) throws Exception {
		JSONArray teams = new JSONArray();
		for (long teamId : teamIds) {
			teams.put(new JSONObject().put("fm_team_id", teamId).put("receive_push_news", 1).put("receive_push_live", 0));
		}
		server.data().getJSONArray("devices").put(new JSONObject().put("device_id", Utils.getDeviceId(RuntimeEnvironment.getApplication()))
				.put("user_id", 7).put("teams", teams).put("matchs", new JSONArray()));
		HomeActivity home = startApp();
		waitFor(() -> dialogView(R.id.button_new_user) != null);
		dialogView(R.id.button_skip).performClick();
		waitFor(() -> Team.getForUser(home).size() == teamIds.length);
		return home;
	}

	/**
	 * Ticks one more club of France in the My FM dialog, opened from the panel, validates, and
	 * waits for the two connections that follow.
	 */
	private static void chooseClub(HomeActivity home, String name) {
		// An array, so the anonymous receiver can count while the local stays effectively final.
		final int[] connections = new int[1];
		IntentFilter filter = new IntentFilter("com.valberex.fm.action.CONNECT_USER_FINISHED");
		// The broadcast is matched on the package category as well as the action.
		filter.addCategory(home.getPackageName());
		LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				connections[0]++;
			}
		}, filter);
		home.findViewById(R.id.linear_myfm).performClick();
		home.findViewById(R.id.button_my_clubs).performClick();
		waitFor(() -> dialogView(R.id.list_country) != null);
		ListView countries = (ListView) dialogView(R.id.list_country);
		countries.performItemClick(null, 0, countries.getAdapter().getItemId(0));
		waitFor(() -> dialogView(R.id.expandable_team) != null);
		ExpandableListView clubs = (ExpandableListView) dialogView(R.id.expandable_team);
		// Child views are built with no convertView, and every club with the given name is ticked.
		for (int i = 0; i < clubs.getExpandableListAdapter().getChildrenCount(0); i++) {
			TextView club = (TextView) clubs.getExpandableListAdapter().getChildView(0, i, false, null, clubs).findViewById(R.id.text_team);
			if (club.getText().toString().equals(name)) {
				club.performClick();
			}
		}
		// The first validate leads to the push list; the second closes it. Two
		// CONNECT_USER_FINISHED broadcasts then follow.
		dialogView(R.id.button_validate).performClick();
		waitFor(() -> dialogView(R.id.list_push) != null);
		dialogView(R.id.button_validate).performClick();
		waitFor(() -> dialogView(R.id.list_push) == null && connections[0] == 2);
	}

	/** The action bar's My FM button, then the panel's entry for all the news. */
	private static void openMyFm(HomeActivity home) {
		home.findViewById(R.id.linear_myfm).performClick();
		waitFor(() -> home.findViewById(R.id.linear_panel_my_fm).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.button_all_my_fm).performClick();
	}

	private static View dialogView(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null while no dialog shows, so waitFor can poll for a view to appear or go.
		return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
	}

	private static void tapNews(HomeActivity home, int row, int slot) {
		ListView list = (ListView) shown(home).getView().findViewById(R.id.list_news);
		// Waits until the row is laid out as a child; getChildAt would give null before.
		waitFor(() -> list.getChildCount() > row);
		list.getChildAt(row).findViewById(slot).performClick();
	}

	/** The view of the details' page at this position, once the pager has made it. */
	private static View page(HomeActivity home, int position) {
		ViewPager pager = (ViewPager) shown(home).getView().findViewById(R.id.pager_news);
		// The pager keeps pages only within one of its current item. Farther positions give null
		// rather than a page without a view.
		if (pager.getAdapter() == null || Math.abs(pager.getCurrentItem() - position) > 1) {
			return null;
		}
		// instantiateItem returns the fragment the adapter already holds for that position.
		return ((NewsPageFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position)).getView();
	}

	private static TextView start(View page) {
		return (TextView) page.findViewById(R.id.text_start);
	}

	/** What the chooser the app started last offers to open. */
	private static Intent chosen(HomeActivity home) {
		// getNextStartedActivity consumes the start, so each call sees the next chooser.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private int count(String request) {
		int count = 0;
		for (String r : server.requests()) {
			count += r.equals(request) ? 1 : 0;
		}
		return count;
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) shown(home).getView().findViewById(id)).getText().toString();
	}

	private static HomeNewsAdapter newsAdapter(HomeActivity home) {
		if (shown(home) == null || shown(home).getView() == null) {
			return null;
		}
		ListView list = (ListView) shown(home).getView().findViewById(R.id.list_news);
		// A list with a header or footer wraps its adapter in a HeaderViewListAdapter.
		if (list.getAdapter() instanceof HeaderViewListAdapter) {
			return (HomeNewsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		}
		return (HomeNewsAdapter) list.getAdapter();
	}

	private static List<Long> row(HomeActivity home, int position) {
		List<Long> ids = new ArrayList<Long>();
		for (NewsItem item : newsAdapter(home).getItem(position)) {
			// An empty slot in a row is reported as 0.
			ids.add(item == null ? 0 : item.getNews().getId());
		}
		return ids;
	}

	private static List<Long> allIds(HomeActivity home) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < newsAdapter(home).getCount(); i++) {
			for (NewsItem item : newsAdapter(home).getItem(i)) {
				if (item != null) {
					ids.add(item.getNews().getId());
				}
			}
		}
		return ids;
	}

	private static List<Long> ids(long... ids) {
		List<Long> list = new ArrayList<Long>();
		for (long id : ids) {
			list.add(id);
		}
		return list;
	}
}
