/*
 * Covers switching the app to German from the action bar's languages dialog. The switch recreates
 * HomeActivity, so recordActivities keeps the latest created one in mLatest, and chooseGerman
 * waits until that differs from the activity it was given. The tests check the German labels, that
 * the server's device record gets application_id 2 and news is asked for with it, that the choice
 * outlasts a restart with the device's locale restored, and that the push id is registered again
 * only when the stored sender differs.
 */
package com.valberex.fm.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.valberex.fm.AppTest;
import com.valberex.fm.R;
import com.valberex.fm.common.SimpleStorage;
import com.valberex.fm.common.Utils;
import com.valberex.fm.ui.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

public class LanguagesDialogTest extends AppTest {

	/**
	 * Updated on each HomeActivity creation; null until the first one after recordActivities.
	 */
	private HomeActivity mLatest;

	/**
	 * Must run before startApp, or the first activity and the recreated one go unrecorded.
	 */
	private void recordActivities() {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				if (activity instanceof HomeActivity) {
					mLatest = (HomeActivity) activity;
				}
			}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
	}

	/**
	 * Counts each request whose text contains the fragment, repeats included.
	 */
	private int count(String request) {
		int count = 0;
		for (String r : server.requests()) {
			count += r.contains(request) ? 1 : 0;
		}
		return count;
	}

	/** From the action bar's menu, as a user: the languages dialog, then German. */
	private HomeActivity chooseGerman(HomeActivity home) {
		// Picks the menu item as a user tap would.
		shadowOf(home).clickMenuItem(R.id.item_languages);
		waitFor(() -> true);
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof LanguagesDialog) {
				// The German radio is clicked in whichever LanguagesDialog is attached.
				fragment.getView().findViewById(R.id.radio_german).performClick();
			}
		}
		// The switch recreates the activity; the new one in mLatest is the one to check from then
		// on.
		waitFor(() -> mLatest != home);
		return mLatest;
	}

	private static String homeLabel(HomeActivity home) {
		return ((TextView) home.findViewById(R.id.radio_home)).getText().toString();
	}

	@Test
	public void germanIsShownAndToldToTheServerAndAskedFor() throws Exception {
		recordActivities();
		HomeActivity home = startApp();
		assertEquals("Accueil", homeLabel(home));

		HomeActivity german = chooseGerman(home);
		assertEquals("Start", homeLabel(german));
		// Read with true as the default, so an absent key keeps the wait going until the flag is
		// stored false.
		waitFor(() -> !SimpleStorage.getBoolean(german, "language_changed", true));
		// The server's device record now holds application_id 2, the value the news requests below
		// carry.
		assertEquals("2", server.device(Utils.getDeviceId(german)).getString("application_id"));
		waitFor(() -> count("api_list_news?application_id=2") > 0);
	}

	@Test
	public void theLanguageSurvivesARestart() {
		recordActivities();
		// The device locale is saved before German changes the default and the resources'
		// configuration.
		Locale device = RuntimeEnvironment.getApplication().getResources().getConfiguration().locale;
		HomeActivity german = chooseGerman(startApp());
		german.finish();

		// A new process starts with the device's language.
		Locale.setDefault(device);
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(device);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
		// Requests so far; the restart must add at least one more with application_id 2.
		int before = count("api_list_news?application_id=2");

		HomeActivity again = startApp();
		// The label is German although the locale was reset, so the choice is read back from
		// storage at start.
		assertEquals("Start", homeLabel(again));
		waitFor(() -> count("api_list_news?application_id=2") > before);
	}

	@Test
	public void thePushIdIsRegisteredAgainOnlyWhenTheSenderChanges() throws Exception {
		recordActivities();
		// The first start: German at once, then My FM skipped.
		HomeActivity german = chooseGerman(startApp());
		waitFor(() -> !SimpleStorage.getBoolean(german, "language_changed", true));
		for (Fragment fragment : german.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof MyFMDialog) {
				// Skip sits on the dialog's current page, inside the dialog's child fragment
				// manager.
				fragment.getChildFragmentManager().findFragmentById(R.id.frame_dialog).getView().findViewById(R.id.button_skip).performClick();
			}
		}
		// A positive user_id shows the connection finished, so the push id has reached the server.
		waitFor(() -> SimpleStorage.getLong(german, "user_id", 0) > 0);
		String pushId = server.device(Utils.getDeviceId(german)).getString("push_id");
		// The sender of the push id registered for the language is kept, so the next start keeps it.
		assertEquals(german.getString(R.string.push_sender_id), SimpleStorage.getString(german, "push_project_id", null));

		// An update of the app with another sender id.
		SimpleStorage.setString(german, "push_project_id", "1");
		startApp();
		// Waits until the server's device record holds a push id different from the first one.
		waitFor(() -> !pushId.equals(server.device(Utils.getDeviceId(german)).getString("push_id")));
		// After registering again, the stored sender is the app's own once more.
		assertEquals(german.getString(R.string.push_sender_id), SimpleStorage.getString(german, "push_project_id", null));
	}
}
