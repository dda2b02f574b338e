/*
 * Page of the setup dialog listing one country's championships with their teams. newInstance puts
 * only the country id in the arguments. onCreateView reloads the country, its championships and
 * each championship's teams, building parallel lists where mTeams.get(i) belongs to
 * mChampionships.get(i). It binds them to an expandable list with every group opened. Validate
 * moves on to push settings only when UserTeam reports saved teams.
 */
package com.valberex.fm.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valberex.fm.R;
import com.valberex.fm.adapters.DialogClubAdapter;
import com.valberex.fm.common.Constants;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.Championship;
import com.valberex.fm.objects.Country;
import com.valberex.fm.objects.Team;
import com.valberex.fm.objects.UserTeam;
import com.valberex.fm.ui.listeners.DialogFragmentListener;

import java.util.ArrayList;

/**
 * "Select Clubs" page of the "My FM" dialog
 */
public class SelectClubsDialogPage extends Fragment implements Constants,
		View.OnClickListener {

	/**
	 * Loaded from the id in the arguments; supplies the flag image and the country name.
	 */
	private Country mCountry;
	private ArrayList<Championship> mChampionships;
	/**
	 * One team list per championship, in the same order as mChampionships; both lists are passed
	 * together to the adapter.
	 */
	private ArrayList<ArrayList<Team>> mTeams;

	private DialogClubAdapter mAdapter;

	private TextView mUiTextTitle;
	private TextView mUiTextSubtitle;
	private ImageView mUiImageFlag;
	private TextView mUiTextCountry;
	private ExpandableListView mUiExpandableTeam;
	private Button mUiButtonSkip;
	private Button mUiButtonBack;
	private Button mUiButtonValidate;

	/**
	 * Creates a new instance
	 * 
	 * @param country
	 * @return The new instance
	 */
	public static SelectClubsDialogPage newInstance(Country country) {

		Bundle bundle = new Bundle();
		// Only the id is stored, and the country is read again in onCreateView. country.getId() is
		// called here, so country must not be null.
		bundle.putLong(EXTRA_COUNTRY_ID, country.getId());

		SelectClubsDialogPage fragment = new SelectClubsDialogPage();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Data is reloaded on each view creation, so a page restored from the back stack shows
		// current data. For example, a country with 2 championships gives an mTeams list of size
		// 2.
		long countryId = getArguments().getLong(EXTRA_COUNTRY_ID);
		mCountry = Country.getById(getActivity(), countryId);
		mChampionships = Championship.getChampionshipsByCountry(getActivity(),
				countryId);

		mTeams = new ArrayList<ArrayList<Team>>();
		for (Championship championship : mChampionships) {
			ArrayList<Team> teams = Team.getByChampionship(getActivity(),
					championship.getId());
			mTeams.add(teams);
		}

		View view = inflater.inflate(R.layout.dialog_select_clubs, null);

		mUiTextTitle = (TextView) view.findViewById(R.id.text_title);
		mUiTextTitle.setTypeface(Utils.getTypeFace(getActivity()));

		mUiTextSubtitle = (TextView) view.findViewById(R.id.text_subtitle);
		mUiTextSubtitle.setTypeface(Utils.getTypeFace(getActivity()));

		mUiImageFlag = (ImageView) view.findViewById(R.id.image_flag);
		Utils.getImageLoader(getActivity()).displayImage(mCountry.getImage(),
				mUiImageFlag, Utils.getImageLoaderDisplayOptions());

		mUiTextCountry = (TextView) view.findViewById(R.id.text_country);
		mUiTextCountry.setTypeface(Utils.getTypeFace(getActivity()));
		mUiTextCountry.setText(mCountry.getName());

		mUiExpandableTeam = (ExpandableListView) view
				.findViewById(R.id.expandable_team);
		// Passing null removes the default expand/collapse indicator.
		mUiExpandableTeam.setGroupIndicator(null);
		mAdapter = new DialogClubAdapter(getActivity(), inflater,
				mChampionships, mTeams);
		mUiExpandableTeam.setAdapter(mAdapter);

		// Expands every group so all teams are visible at once; group i is championship i.
		for (int i = 0; i < mChampionships.size(); i++) {
			mUiExpandableTeam.expandGroup(i);
		}

		mUiButtonBack = (Button) view.findViewById(R.id.button_back);
		mUiButtonBack.setOnClickListener(this);

		mUiButtonSkip = (Button) view.findViewById(R.id.button_skip);
		mUiButtonSkip.setOnClickListener(this);

		mUiButtonValidate = (Button) view.findViewById(R.id.button_validate);
		mUiButtonValidate.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_skip) {
			((DialogFragmentListener) getParentFragment()).closeDialog();
		} else if (v.getId() == R.id.button_validate) {
			// Checks stored user teams, not this page's widgets. With none saved, a long toast is
			// shown and the page stays open. Otherwise the pushes page is stacked with its back
			// button shown.
			if (UserTeam.hasTeams(getActivity())) {
				((DialogFragmentListener) getParentFragment())
						.openTeamsPushsConfiguration(true, true);
			} else {
				Toast.makeText(getActivity(), R.string.error_no_clubs_selected,
						Toast.LENGTH_LONG).show();
			}
		} else if (R.id.button_back == v.getId()) {
			// getFragmentManager() here is the parent dialog's child manager. Since
			// openClubsSelection always stacks this page, this pops back to the country list.
			getFragmentManager().popBackStack();
		}
	}
}
