/*
 * Entry screen that decides whether club data must be fetched before continuing. A task brought to
 * the front finishes this screen immediately, unless the stored destroyed flag is set. Otherwise,
 * when championship countries are stored and the next update time has not passed, UpdaterService
 * and the ad screen start at once. If not, GetClubsTask runs, and its ACTION_GET_CLUBS_FINISHED
 * broadcast in onReceiveBroadcast either continues the same way or toasts the error and closes.
 * onPostCreate separately resets push registration for a logged-in user whose stored sender id
 * differs from the current one.
 */
package com.valberex.fm.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valberex.fm.R;
import com.valberex.fm.common.NetworkResponse;
import com.valberex.fm.common.SimpleStorage;
import com.valberex.fm.common.UpdaterService;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.Country;
import com.valberex.fm.tasks.ConnectUserTask;
import com.valberex.fm.tasks.GetClubsTask;
import com.valberex.fm.ui.base.BaseActivity;

import java.io.IOException;

public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FacebookSdk.sdkInitialize(getApplicationContext());

		Intent intent = getIntent();
		boolean launched = (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;

		if (launched && !SimpleStorage.getBoolean(this, STORAGE_KEY_APP_DESTROYED, false)) {
			// an existing task was brought to front, so the splash is not needed
			finish();
		}
		else {
			setContentView(R.layout.activity_splash);

			// A value that was never stored defaults to 0, which is always in the past and so
			// forces a fetch.
			long nextTeamsUpdateTime = SimpleStorage.getLong(this, STORAGE_KEY_NEXT_TEAMS_UPDATE, 0);

			// Both conditions are needed: with no championship countries stored, clubs are fetched
			// even inside the update window.
			if (Country.getAllWithChampionship(this).size() > 0 && System.currentTimeMillis() < nextTeamsUpdateTime) {
				startService(new Intent(this, UpdaterService.class));
				Intent nextIntent = new Intent(this, IMInterstitialAdActivity.class);
				// The ad screen reuses activity_splash, so switching without animation keeps the
				// splash looking continuous.
				nextIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(nextIntent);
			}
			else {
				new GetClubsTask(this).executeOnExecutor(Utils.getExecutorForTask(GetClubsTask.class));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		AppEventsLogger.activateApp(getApplicationContext(), getResources().getString(R.string.fb_app_id));
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		String savedProjectId = SimpleStorage.getString(this, STORAGE_KEY_PUSH_PROJECT_ID, null);
		long userId = SimpleStorage.getLong(this, STORAGE_KEY_USER_ID, 0);

		// Runs when no sender id is saved or the saved one differs from the current resource, and
		// only for a stored user id above 0.
		if (!getString(R.string.push_sender_id).equals(savedProjectId) && userId > 0) {
			try {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
				// RegisterMatchPushTask registers anew whenever it reads no stored id, so clearing
				// it here leads to a fresh registration under the current sender id.
				SimpleStorage.setString(this, STORAGE_KEY_PUSH_ID, null);
				gcm.unregister();
			} catch (IOException e) {
				// The failure is only logged, so ConnectUserTask still runs below.
				e.printStackTrace();
			}

			new ConnectUserTask(this).executeOnExecutor(Utils.getExecutorForTask(ConnectUserTask.class), true);
		}
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		// The response is read for every broadcast but used only for the clubs action.
		NetworkResponse response = (NetworkResponse)intent.getSerializableExtra(EXTRA_NETWORK_RESULT);

		if (ACTION_GET_CLUBS_FINISHED.equals(action)) {
			// On failure the error is toasted and the app closes.
			if (response.getResult() == RESULT_OK) {
				startService(new Intent(this, UpdaterService.class));
				Intent nextIntent = new Intent(this, IMInterstitialAdActivity.class);
				nextIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(nextIntent);
			}
			else {
				Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

}
