/*
 * Host dialog for a multi-step setup flow whose pages are child fragments swapped into one frame.
 * newInstance stores the start step in the arguments, and on first creation onActivityCreated
 * shows the page for that step. Each page then calls back through DialogFragmentListener to
 * replace the frame or close the dialog. Optional back-stack entries let the back key step between
 * pages, and closing notifies the activity.
 */
package com.valberex.fm.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.valberex.fm.R;
import com.valberex.fm.common.Constants;
import com.valberex.fm.objects.Country;
import com.valberex.fm.ui.listeners.DialogFragmentListener;
import com.valberex.fm.ui.listeners.FragmentListener;

/**
 * Dialog "My FM"
 */
public class MyFMDialog extends DialogFragment implements DialogFragmentListener, Constants {

	/**
	 * Start-step values read from EXTRA_MY_FM_STEP. The two push steps differ only in whether the
	 * pushes page shows its back button.
	 */
	public static final int STEP_CONNECTION_TYPE = 0;
	public static final int STEP_COUNTRY_SELECTION = 1;
	public static final int STEP_PUSH_SELECTION = 2;
	public static final int STEP_PUSH_SELECTION_WITHOUT_BACK = 3;

	/**
	 * Creates a new instance
	 * 
	 * @return The new instance
	 */
	public static MyFMDialog newInstance(int step) {
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_MY_FM_STEP, step);

		MyFMDialog dialogFragment = new MyFMDialog();
		dialogFragment.setArguments(bundle);

		return dialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return inflater.inflate(R.layout.dialog_my_fm, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs only on first creation, so after recreation the child fragment manager's restored
		// page is kept instead of being replaced by the start page. An unknown step value shows no
		// page.
		if (savedInstanceState == null) {
			int step = getArguments().getInt(EXTRA_MY_FM_STEP,
					STEP_CONNECTION_TYPE);

			if (step == STEP_CONNECTION_TYPE) {
				openConnectionSelection();
			} else if (step == STEP_COUNTRY_SELECTION) {
				openCountrySelection(false);
			} else if (step == STEP_PUSH_SELECTION) {
				openTeamsPushsConfiguration(false, true);
			} else if (step == STEP_PUSH_SELECTION_WITHOUT_BACK) {
				openTeamsPushsConfiguration(false, false);
			}
		}

		// Set outside the savedInstanceState check so back handling also works after the dialog is
		// recreated.
		getDialog().setOnKeyListener(this.mKeyListener);
	}

	/**
	 * OnKeyListener of the dialog, to handle the back button.
	 */
	private DialogInterface.OnKeyListener mKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			boolean handled = false;
			// Acts on key release only and ignores cancelled presses. With a child back-stack
			// entry, back pops one page and consumes the event. Otherwise it returns false and the
			// dialog's default back handling applies.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
				if (getChildFragmentManager().getBackStackEntryCount() > 0) {
					getChildFragmentManager().popBackStack();
					handled = true;
				}
			}

			return handled;
		}
	};

	@Override
	public void openConnectionSelection() {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.frame_dialog, new ConnectTypeDialogPage());
		// commitAllowingStateLoss lets the transaction run even after state has been saved; such a
		// change may then not be restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void openCountrySelection(boolean addToBackStack) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.frame_dialog, new SelectCountryDialogPage());

		// From the connection page this is true, so back returns to that page. As a start step it
		// is false, so there is nothing to pop.
		if (addToBackStack) {
			ft.addToBackStack(null);
		}

		ft.commitAllowingStateLoss();
	}

	@Override
	public void openClubsSelection(Country country) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.frame_dialog,
				SelectClubsDialogPage.newInstance(country));
		// Always stacked, so the back key or the clubs page's back button returns to the country
		// list.
		ft.addToBackStack(null);

		ft.commitAllowingStateLoss();
	}

	@Override
	public void openTeamsPushsConfiguration(boolean addToBackStack, boolean showBack) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.frame_dialog,
				SelectPushsDialogPage.newInstance(showBack));

		if (addToBackStack) {
			ft.addToBackStack(null);
		}

		ft.commitAllowingStateLoss();
	}

	@Override
	public void closeDialog() {
		// Tells the activity connectUser(false) and then updateMyFm. The pushes page calls
		// connectUser(true) just before invoking this, so on validate the activity receives both
		// calls in that order.
		dismissAllowingStateLoss();
		((FragmentListener) getActivity()).connectUser(false);
		((FragmentListener) getActivity()).updateMyFm();
	}
}
