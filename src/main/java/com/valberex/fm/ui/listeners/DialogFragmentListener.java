/*
 * Callbacks a dialog fragment uses to have its host open country, club, connection or team push
 * screens, or close.
 */
package com.valberex.fm.ui.listeners;

import com.valberex.fm.objects.Country;

public interface DialogFragmentListener {
	public void openCountrySelection(boolean addToBackStack);
	public void closeDialog();
	public void openClubsSelection(Country country);
	public void openConnectionSelection();
	public void openTeamsPushsConfiguration(boolean addToBackStack, boolean showBack);
}
