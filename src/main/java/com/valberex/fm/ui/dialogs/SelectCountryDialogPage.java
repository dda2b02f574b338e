/*
 * Page of the setup dialog listing countries that have a championship. Picking one asks the parent
 * fragment to open that country's clubs page. The skip button closes the whole dialog.
 */
package com.valberex.fm.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valberex.fm.R;
import com.valberex.fm.adapters.CountryAdapter;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.Country;
import com.valberex.fm.ui.listeners.DialogFragmentListener;

/**
 * "Select Country" page of the "My FM" dialog
 */
public class SelectCountryDialogPage extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Kept so a clicked list position can be mapped back to its Country.
	 */
	private CountryAdapter mAdapter;

	private TextView mUiTextTitle;
	private TextView mUiTextSubtitle;
	private ListView mUiListCountry;
	private Button mUiButtonSkip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_select_country, null);

		mUiTextTitle = (TextView) view.findViewById(R.id.text_title);
		mUiTextTitle.setTypeface(Utils.getTypeFace(getActivity()));

		mUiTextSubtitle = (TextView) view.findViewById(R.id.text_subtitle);
		mUiTextSubtitle.setTypeface(Utils.getTypeFace(getActivity()));

		// Countries are read when the view is created, so returning here via back reloads them.
		mAdapter = new CountryAdapter(getActivity(), inflater,
				Country.getAllWithChampionship(getActivity()));
		mUiListCountry = (ListView) view.findViewById(R.id.list_country);
		mUiListCountry.setOnItemClickListener(this);
		mUiListCountry.setAdapter(mAdapter);

		mUiButtonSkip = (Button) view.findViewById(R.id.button_skip);
		mUiButtonSkip.setOnClickListener(this);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {
		// The click position is used directly as the adapter index, which holds because the list
		// has no header rows added.
		Country country = mAdapter.getItem(position);
		((DialogFragmentListener) getParentFragment())
				.openClubsSelection(country);
	}

	/**
	 * Only the skip button is registered with this listener, so every click that reaches here
	 * means skip.
	 */
	@Override
	public void onClick(View v) {
		((DialogFragmentListener) getParentFragment()).closeDialog();
	}
}
