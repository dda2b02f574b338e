/*
 * Dialog that lets the user pick an interface language from three radio buttons. onCreateView
 * inflates and styles the views. onActivityCreated pre-checks the button for the current locale
 * and only then attaches the change listener. A newly checked button dismisses the dialog and
 * hands the matching Locale to the hosting activity. Showing the dialog also records a screen view
 * with the analytics tracker.
 */
package com.valberex.fm.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valberex.fm.R;
import com.valberex.fm.common.Utils;
import com.valberex.fm.ui.listeners.FragmentListener;

import java.util.Locale;

public class LanguagesDialog extends SherlockDialogFragment implements CompoundButton.OnCheckedChangeListener {

	private RadioButton mUiRadioFrench;
	private RadioButton mUiRadioGerman;
	private RadioButton mUiRadioSpanish;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must happen before the view is returned, because window features can only be requested
		// before the dialog's content is set.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View view = inflater.inflate(R.layout.dialog_languages, null);

		TextView uiTextTitle = (TextView) view.findViewById(R.id.text_title);
		uiTextTitle.setTypeface(Utils.getTypeFace(getActivity()));

		mUiRadioFrench = (RadioButton) view.findViewById(R.id.radio_french);

		mUiRadioFrench.setTypeface(Utils.getTypeFace(getActivity()));

		mUiRadioGerman = (RadioButton) view.findViewById(R.id.radio_german);
		mUiRadioGerman.setTypeface(Utils.getTypeFace(getActivity()));

		mUiRadioSpanish = (RadioButton) view.findViewById(R.id.radio_spanish);
		mUiRadioSpanish.setTypeface(Utils.getTypeFace(getActivity()));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Locale locale = getResources().getConfiguration().locale;

		// Matches on the locale's language code, so es_ES selects Spanish and de_AT selects
		// German. Any other language leaves every button unchecked at first.
		if (locale.getLanguage().contains("es")) {
			mUiRadioSpanish.setChecked(true);
		} else if (locale.getLanguage().contains("de")) {
			mUiRadioGerman.setChecked(true);
		}

		// Listeners are attached after the initial setChecked, so pre-selecting the current
		// language does not fire onCheckedChanged and close the dialog straight away.
		mUiRadioFrench.setOnCheckedChangeListener(this);
		mUiRadioGerman.setOnCheckedChangeListener(this);
		mUiRadioSpanish.setOnCheckedChangeListener(this);

		sendAnalyticsEvent(Utils.getTracker(getActivity()));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		Locale locale = null;

		// Unchecking a button also fires this callback. The isChecked guards leave locale null in
		// that case, so only the newly checked button triggers a change.
		if (buttonView.getId() == R.id.radio_french && isChecked) {
			locale = new Locale("fr");
		} else if (buttonView.getId() == R.id.radio_german && isChecked) {
			locale = new Locale("de");
		} else if (buttonView.getId() == R.id.radio_spanish && isChecked) {
			locale = new Locale("es");
		}

		if (locale != null) {
			// Dismisses first, allowing state loss, then asks the activity to apply the locale.
			// The cast requires the hosting activity to implement FragmentListener.
			dismissAllowingStateLoss();
			((FragmentListener) getActivity()).changeLanguage(locale);
		}
	}

    /**
     * Sets the screen name on the tracker and sends an app-view hit for it. The name stays set on
     * the tracker for later hits.
     */
    public void sendAnalyticsEvent(Tracker tracker){
		String screenName = "/Langue";
		tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
