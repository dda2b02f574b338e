package com.valberex.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valberex.fm.ui.HomeActivity;
import com.valberex.fm.ui.fragments.PartnersFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The partner page from the bottom menu's partner entry, which the start fills from the server's
 * partner, "Maillots Azur".
 */
public class PartnerTest extends AppTest {

	/**
	 * The default upright layout asks for port.png; the "land" qualifier asks for land.png.
	 */
	@Test
	public void showsThePictureAndOpensTheLink() {
		HomeActivity home = startApp();
		ImageButton picture = openPartner(home, "port.png");
		assertEquals(R.id.radio_partners, ((RadioGroup) home.findViewById(R.id.radio_group_menu)).getCheckedRadioButtonId());

		picture.performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The link goes through a chooser; the URL is in the wrapped intent.
		assertEquals(Uri.parse("http://www.partner.example/"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
	}

	@Test
	@Config(qualifiers = "land")
	public void withoutALinkATapDoesNothing() throws Exception {
		// Without the link key the picture still loads, but a tap must start nothing.
		server.data().getJSONObject("partner").remove("main_page_image_link");
		HomeActivity home = startApp();
		openPartner(home, "land.png").performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Taps the partner entry once it shows; waits for the picture of the orientation. */
	private ImageButton openPartner(HomeActivity home, String picture) {
		RadioButton entry = (RadioButton) home.findViewById(R.id.radio_partners);
		waitFor(() -> entry.getVisibility() == View.VISIBLE);
		assertEquals("Maillots Azur", entry.getText().toString());
		entry.performClick();
		waitFor(() -> shown(home) instanceof PartnersFragment && shown(home).getView() != null);
		// The picture button is the first child of the fragment's view.
		ImageButton button = (ImageButton) ((ViewGroup) shown(home).getView()).getChildAt(0);
		waitFor(() -> button.getDrawable() != null);
		// The picture is fetched over http, unlike the https API requests.
		assertTrue(server.requests().contains("GET http://tablet.sportsfeed.example/images/partner/" + picture));
		return button;
	}
}
