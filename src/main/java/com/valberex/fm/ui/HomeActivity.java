package com.valberex.fm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.valberex.fm.R;
import com.valberex.fm.adapters.ClubAdpater;
import com.valberex.fm.common.NetworkResponse;
import com.valberex.fm.common.SimpleStorage;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.News;
import com.valberex.fm.objects.Team;
import com.valberex.fm.tasks.ChangeLanguageTask;
import com.valberex.fm.tasks.ConnectUserTask;
import com.valberex.fm.tasks.GetPartnerInfosTask;
import com.valberex.fm.ui.base.BaseActivity;
import com.valberex.fm.ui.base.BaseFragment;
import com.valberex.fm.ui.customs.DMWebVideoView;
import com.valberex.fm.ui.dialogs.LanguagesDialog;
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
import com.valberex.fm.ui.listeners.FragmentListener;

import java.io.File;
import java.util.Locale;

/**
 * Main screen: hosts every screen fragment in one content frame, with the bottom menu, the
 * action-bar lives and My FM buttons, and the My FM panel listing the user's clubs.
 */
public class HomeActivity extends BaseActivity implements FragmentListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	// UI References
	private RadioGroup mUiRadioGroupMenu;
	private RadioButton mUiRadioPartners;
	private ProgressBar mUiProgress;
	private View mUiPanelMyFm;
	private ListView mUiListMyFm;

	private DMWebVideoView mDailymotionWebVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// Initialised before onResume, where AppEventsLogger uses the SDK.
		FacebookSdk.sdkInitialize(getApplicationContext());

		// Read by SplashActivity to tell a live task from one whose home screen is gone.
		SimpleStorage.setBoolean(this, STORAGE_KEY_APP_DESTROYED, false);

		mUiRadioGroupMenu = (RadioGroup) findViewById(R.id.radio_group_menu);
		mUiRadioPartners = (RadioButton) findViewById(R.id.radio_partners);
		mUiProgress = (ProgressBar) findViewById(R.id.progress_home);
		mUiPanelMyFm = findViewById(R.id.linear_panel_my_fm);
		mUiListMyFm = (ListView) findViewById(R.id.list_my_fm);

		// Click listeners, not a checked-change listener, so only a user's tap navigates; the
		// fragments mark their own entry through setCheckedMenu.
		for (int i = 0; i < mUiRadioGroupMenu.getChildCount(); i++) {
			mUiRadioGroupMenu.getChildAt(i).setOnClickListener(this);
		}
		findViewById(R.id.button_all_my_fm).setOnClickListener(this);
		findViewById(R.id.button_my_clubs).setOnClickListener(this);
		findViewById(R.id.button_notifications).setOnClickListener(this);
		mUiListMyFm.setOnItemClickListener(this);
		// Called after the item listener is set, so the panel's rows are clickable from the first
		// fill.
		loadMyFm();

		// The partner entry of the menu stays hidden until the partner infos arrive.
		new GetPartnerInfosTask(this).executeOnExecutor(Utils.getExecutorForTask(GetPartnerInfosTask.class));

		// After a recreation the fragment manager restores the screens and the dialogs itself.
		if (savedInstanceState == null) {
			openHome(false, true);

			// Extras put by PushReceiver: the pushed item opens above the home screen, so back
			// returns home.
			Intent intent = getIntent();
			News news = (News) intent.getSerializableExtra(EXTRA_NEWS);
			long matchId = intent.getLongExtra(EXTRA_MATCH_ID, 0);
			// A pushed news item wins over a match id when both are present. Ids of 0 or less,
			// including the absent default, open nothing.
			if (news != null) {
				openNewsDetails(news, false);
			} else if (matchId > 0) {
				openMatch(true, matchId);
			}

			if (SimpleStorage.getBoolean(this, STORAGE_KEY_FIRST_START, true)) {
				MyFMDialog.newInstance(MyFMDialog.STEP_CONNECTION_TYPE).show(getSupportFragmentManager(), null);
				// Cleared right after showing, so the dialog never comes back, even if it is
				// dismissed without an answer.
				SimpleStorage.setBoolean(this, STORAGE_KEY_FIRST_START, false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Called on every resume, since the logger counts app activations.
		AppEventsLogger.activateApp(getApplicationContext(), getResources().getString(R.string.fb_app_id));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Paired with the false written in onCreate. A recreation writes false again when the new
		// instance is created.
		SimpleStorage.setBoolean(this, STORAGE_KEY_APP_DESTROYED, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The lives and My FM buttons come from the action providers named in the menu.
		getSupportMenuInflater().inflate(R.menu.menu_activity_home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.item_languages) {
			new LanguagesDialog().show(getSupportFragmentManager(), null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The shown screen may consume back, to close one of its popups first.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_content);
		if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		// Only the partner-infos branch reads the response.
		NetworkResponse response = (NetworkResponse) intent.getSerializableExtra(EXTRA_NETWORK_RESULT);

		if (ACTION_OPEN_LIVES.equals(action)) {
			openLives();
		} else if (ACTION_OPEN_CLOSE_MYFM.equals(action)) {
			// The same broadcast both opens and closes the panel.
			mUiPanelMyFm.setVisibility(mUiPanelMyFm.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (ACTION_GET_TOP_LIVES_FINISHED.equals(action)
				|| ACTION_GET_LIVES_FINISHED.equals(action)) {
			// LiveProvider counts the lives only when its view is made, so the menu is rebuilt.
			supportInvalidateOptionsMenu();
		} else if (ACTION_GET_NEWS_FINISHED.equals(action)
				|| ACTION_GET_CLUB_FINISHED.equals(action)) {
			// The news counts of the panel's rows are read again on binding.
			((ClubAdpater) mUiListMyFm.getAdapter()).notifyDataSetChanged();
		} else if (ACTION_CONNECT_USER_FINISHED.equals(action)) {
			loadMyFm();
		} else if (ACTION_GET_PARTNER_INFOS_FINISHED.equals(action)) {
			if (response.getResult() == Activity.RESULT_OK) {
				// The two icons downloaded by the task show the entry checked and unchecked.
				StateListDrawable drawable = new StateListDrawable();
				drawable.addState(new int[] { android.R.attr.state_checked }, new BitmapDrawable(getResources(),
						new File(getCacheDir(), "partner_button_on.jpg").getPath()));
				drawable.addState(new int[0], new BitmapDrawable(getResources(),
						new File(getCacheDir(), "partner_button_off.jpg").getPath()));
				mUiRadioPartners.setButtonDrawable(drawable);
				// With no stored name, the text is empty.
				mUiRadioPartners.setText(SimpleStorage.getString(this, STORAGE_KEY_PARTNER_NAME, null));
				mUiRadioPartners.setVisibility(View.VISIBLE);
			} else {
				// Any result other than RESULT_OK hides the partner entry, even one shown after an
				// earlier success.
				mUiRadioPartners.setVisibility(View.GONE);
			}
		}
	}

	// ========================================== LISTENERS ===========================================
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.radio_home:
				openHome(true, false);
				break;
			case R.id.radio_news:
				openNewsHome();
				break;
			case R.id.radio_flashs:
				openFlashsHome();
				break;
			case R.id.radio_lives:
				openLives();
				break;
			case R.id.radio_videos:
				openVideos();
				break;
			case R.id.radio_partners:
				openPartners();
				break;
			case R.id.radio_help:
				openHelp();
				break;
			case R.id.radio_infos:
				openInfos();
				break;
			case R.id.button_all_my_fm:
				mUiPanelMyFm.setVisibility(View.GONE);
				// Unlike the root home built by openHome, this copy goes on the back stack.
				openFragment(HomeFragment.newInstance(true));
				break;
			case R.id.button_my_clubs:
				mUiPanelMyFm.setVisibility(View.GONE);
				MyFMDialog.newInstance(MyFMDialog.STEP_COUNTRY_SELECTION).show(getSupportFragmentManager(), null);
				break;
			case R.id.button_notifications:
				mUiPanelMyFm.setVisibility(View.GONE);
				MyFMDialog.newInstance(MyFMDialog.STEP_PUSH_SELECTION_WITHOUT_BACK).show(getSupportFragmentManager(), null);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row ids of the panel are team ids.
		mUiPanelMyFm.setVisibility(View.GONE);
		openClubDetails(id);
	}

	// ======================================= FRAGMENT LISTENER ======================================
	/**
	 * The home is the root screen and stays out of the back stack: going home pops every screen
	 * above it, and destroyFragment builds the home anew.
	 */
	@Override
	public void openHome(boolean fromHomeKey, boolean destroyFragment) {
		// The pop runs when the queued transactions run, so the replace below executes after the
		// pops and stays at the root.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		if (destroyFragment) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.frame_content, HomeFragment.newInstance(false));
			// Not added to the back stack, so back from the home leaves the activity.
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void openInfos() {
		openFragment(WebviewFragment.newInstance(URL_WS + "app_infos_page?application_id=" + getString(R.string.app_id)));
	}

	@Override
	public void openLives() {
		openFragment(new LivesFragment());
	}

	@Override
	public void openNewsHome() {
		openFragment(new NewsHomeFragment());
	}

	@Override
	public void openNewsDetails(News news, boolean myFmNews) {
		// The flag is the My FM mode of the details.
		openFragment(NewsDetailsFragment.newInstance(news, myFmNews));
	}

	@Override
	public void openNewsDetails(News news, long teamId) {
		// The id passed here is the club's: the details then list that club's news.
		openFragment(NewsDetailsFragment.newInstance(news, teamId));
	}

	@Override
	public void openFlashsHome() {
		openFragment(new FlashsHomeFragment());
	}

	@Override
	public void changeLanguage(Locale locale) {
		// Only the language is stored, so a Locale such as pt_BR is kept as "pt".
		SimpleStorage.setString(this, STORAGE_KEY_LANGUAGE, locale.getLanguage());
		// Cleared by ChangeLanguageTask once the server has taken the new language.
		SimpleStorage.setBoolean(this, STORAGE_KEY_LANGUAGE_CHANGED, true);
		// Applied before recreate, so the recreated activity reads the new locale.
		Utils.setLanguage(this);
		new ChangeLanguageTask(this).executeOnExecutor(Utils.getExecutorForTask(ChangeLanguageTask.class));
		// Recreated so every screen, kept on the back stack, is built again in the new language.
		recreate();
	}

	@Override
	public void clearRadioButtons() {
		// Clearing the group's check fires no click listener, so nothing navigates.
		mUiRadioGroupMenu.clearCheck();
	}

	@Override
	public void openVideos() {
		openFragment(new VideosFragment());
	}

	@Override
	public void setCheckedMenu(int checkedMenu) {
		// check() fires no click listener, so marking an entry never opens a screen again.
		mUiRadioGroupMenu.check(checkedMenu);
	}

	@Override
	public void openMatch(boolean betDisplayed, long matchId) {
		openFragment(MatchFragment.newInstance(matchId));
	}

	@Override
	public void setProgressBarVisible(boolean visible) {
		mUiProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void connectUser(boolean sendTeams) {
		new ConnectUserTask(this).executeOnExecutor(Utils.getExecutorForTask(ConnectUserTask.class), sendTeams);
	}

	@Override
	public void updateMyFm() {
		loadMyFm();

		Intent intent = new Intent(ACTION_MY_FM_UPDATED);
		// Only receivers whose filters list this package as a category get the broadcast.
		intent.addCategory(getPackageName());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void openPartners() {
		openFragment(new PartnersFragment());
	}

	@Override
	public void openClubDetails(long clubId) {
		openFragment(ClubDetailsFragment.newInstance(clubId));
	}

	@Override
	public void openHelp() {
		openFragment(WebviewFragment.newInstance(URL_WS + "app_help_page?application_id=" + getString(R.string.app_id)));
	}

	@Override
	public void setDailymotionWebVideo(DMWebVideoView video) {
		mDailymotionWebVideo = video;
	}

	// ============================================ PRIVATE ===========================================
	/**
	 * Shows the fragment in the content frame, on the back stack, so back returns to the previous
	 * screen and a fragment can pop itself.
	 */
	private void openFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frame_content, fragment);
		// Each call adds one back stack entry, which openHome pops together with all others.
		ft.addToBackStack(null);
		// State loss is allowed because this also runs from broadcasts, which may arrive after
		// state is saved.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Fills the My FM panel with the user's clubs from the local data.
	 */
	private void loadMyFm() {
		// A new adapter each time, so the rows always reflect what Team.getForUser reads now.
		mUiListMyFm.setAdapter(new ClubAdpater(this, getLayoutInflater(), Team.getForUser(this)));
	}
}
