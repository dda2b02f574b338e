/*
 * First page of the setup dialog. It shows a title and content text in the app typeface and two
 * buttons. Each button click is forwarded to the hosting parent fragment, which either moves on to
 * country selection or closes the dialog.
 */
package com.valberex.fm.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valberex.fm.R;
import com.valberex.fm.common.Utils;
import com.valberex.fm.ui.listeners.DialogFragmentListener;

public class ConnectTypeDialogPage extends Fragment implements View.OnClickListener {

	private TextView mUiTextTitle;
	private TextView mUiTextContent;
	private Button mUiButtonNewUser;
	private Button mUiButtonSkip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_connect_type, null);

		mUiTextTitle = (TextView) view.findViewById(R.id.text_title);
		mUiTextTitle.setTypeface(Utils.getTypeFace(getActivity()));

		mUiTextContent = (TextView) view.findViewById(R.id.text_content);
		mUiTextContent.setTypeface(Utils.getTypeFace(getActivity()));

		mUiButtonSkip = (Button) view.findViewById(R.id.button_skip);
		mUiButtonSkip.setOnClickListener(this);

		mUiButtonNewUser = (Button) view.findViewById(R.id.button_new_user);
		mUiButtonNewUser.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Both branches cast getParentFragment() to DialogFragmentListener, so this page works
		// only as a child of a fragment implementing it, such as MyFMDialog. The new-user branch
		// passes true, which stacks the country page so the back key returns here.
		if (R.id.button_new_user == v.getId()) {
			((DialogFragmentListener) getParentFragment())
					.openCountrySelection(true);
			return;
		}

		if (R.id.button_skip == v.getId()) {
			((DialogFragmentListener) getParentFragment()).closeDialog();
			return;
		}
	}

}
