package com.valberex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.valberex.fm.ui.HomeActivity;
import com.valberex.fm.ui.fragments.WebviewFragment;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * The help and infos pages from the bottom menu: the web view shows the server's page.
 */
public class HelpInfosTest extends AppTest {

	@Test
	public void showsTheServersPagesWithTheirEntryMarked() throws Exception {
		HomeActivity home = startApp();
		assertEquals("<h1>Aide</h1>", heading(open(home, R.id.radio_help), "app_help_page"));
		assertEquals("<h1>Informations</h1>", heading(open(home, R.id.radio_infos), "app_infos_page"));
	}

	/** Taps the menu entry; checks that it is marked and gives the page the web view loads. */
	private static String open(HomeActivity home, int entry) {
		// Kept so the wait needs a new fragment: the page shown before the tap may already be a
		// WebviewFragment.
		Fragment before = shown(home);
		home.findViewById(entry).performClick();
		waitFor(() -> shown(home) != before && shown(home) instanceof WebviewFragment && shown(home).getView() != null);
		assertEquals(entry, ((RadioGroup) home.findViewById(R.id.radio_group_menu)).getCheckedRadioButtonId());
		// The web view is the first child of the fragment's root view.
		return shadowOf((WebView) ((ViewGroup) shown(home).getView()).getChildAt(0)).getLastLoadedUrl();
	}

	/** Reads the page as the web view would, through the JVM's proxy: the server's heading. */
	private static String heading(String url, String page) throws Exception {
		// Both pages are requested with application_id=1.
		assertEquals("https://tablet.sportsfeed.example/" + page + "?application_id=1", url);
		try (InputStream in = new URL(url).openStream()) {
			// The "\\A" delimiter makes the whole stream one token; an empty response makes next()
			// throw.
			String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			assertTrue(html, html.contains("<h1>"));
			// Adding 5, the length of "</h1>", keeps the closing tag; only the first heading is
			// returned.
			return html.substring(html.indexOf("<h1>"), html.indexOf("</h1>") + 5);
		}
	}
}
