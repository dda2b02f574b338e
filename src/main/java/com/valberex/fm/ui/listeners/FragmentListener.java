/*
 * Callbacks through which fragments ask their host activity to navigate between screens (home,
 * infos, lives, news, flashes, videos, matches, partners, clubs, help), change the language, keep
 * the menu and progress bar in step, connect the user, refresh My FM and hand over a Dailymotion
 * web video view.
 */
package com.valberex.fm.ui.listeners;

import com.valberex.fm.objects.News;
import com.valberex.fm.ui.customs.DMWebVideoView;

import java.util.Locale;

public interface FragmentListener {
	public void openHome(boolean fromHomeKey, boolean destroyFragment);
	public void openInfos();
	public void openLives();
	public void openNewsHome();
	/**
	 * Two overloads: one takes the My FM flag, the other a club id.
	 */
	public void openNewsDetails(News news, boolean myFmNews);
	public void openNewsDetails(News news, long teamId);
	public void openFlashsHome();
	public void changeLanguage(Locale locale);
	public void clearRadioButtons();
	public void openVideos();
	public void setCheckedMenu(int checkedMenu);
	public void openMatch(boolean betDisplayed, long matchId);
	public void setProgressBarVisible(boolean visible);
	public void connectUser(boolean sendTeams);
	public void updateMyFm();
	public void openPartners();
	public void openClubDetails(long clubId);
	public void openHelp();
	public void setDailymotionWebVideo(DMWebVideoView video);
}
