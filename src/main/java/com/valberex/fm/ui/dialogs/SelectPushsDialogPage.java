/*
 * Final page of the setup dialog, listing the user's saved teams with their push options.
 * newInstance stores whether a back button is shown. onCreateView loads all UserTeam records,
 * binds them to the list and sizes the button row to match. Validate writes each team back, tells
 * the activity the user is connected and closes the dialog. Skip closes without writing, and back
 * pops to the previous page.
 */
package com.valberex.fm.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valberex.fm.R;
import com.valberex.fm.adapters.DialogPushAdapter;
import com.valberex.fm.common.Constants;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.UserTeam;
import com.valberex.fm.ui.listeners.DialogFragmentListener;
import com.valberex.fm.ui.listeners.FragmentListener;

import java.util.ArrayList;

/**
 * "Select Pushs" page of the "My FM" dialog
 */
public class SelectPushsDialogPage extends Fragment implements Constants,
        View.OnClickListener {
	
	private DialogPushAdapter mAdapter;
	/**
	 * Loaded on each view creation and passed to the adapter; validate calls update on each of
	 * these same objects.
	 */
	private ArrayList<UserTeam> mUserTeams;

    private TextView mUiTextTitle;
    private TextView mUiTextSubtitle;
    private TextView mUiTextInfo;
    private TextView mUiTextNews;
    private TextView mUiTextLives;
    private ListView mUiListPush;
    private Button mUiButtonSkip;
    private Button mUiButtonBack;
    private Button mUiButtonValidate;

    /**
     * Creates a new instance
     * 
     * @return The new instance
     */
    public static SelectPushsDialogPage newInstance(boolean showBack) {

        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_SHOW_BACK, showBack);

        SelectPushsDialogPage fragment = new SelectPushsDialogPage();
        fragment.setArguments(bundle);

        return fragment;
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	View view = inflater.inflate(R.layout.dialog_select_pushs, null);
    	
    	// Defaults to true when the argument is missing.
    	boolean showBack = getArguments().getBoolean(EXTRA_SHOW_BACK, true);

    	mUserTeams = UserTeam.getAll(getActivity());

        mUiTextTitle = (TextView) view.findViewById(R.id.text_title);
        mUiTextTitle.setTypeface(Utils.getTypeFace(getActivity()));

        mUiTextSubtitle = (TextView) view.findViewById(R.id.text_subtitle);
        mUiTextSubtitle.setTypeface(Utils.getTypeFace(getActivity()));

        mUiTextInfo = (TextView) view.findViewById(R.id.text_info);
        mUiTextInfo.setTypeface(Utils.getTypeFace(getActivity()));

        mUiTextNews = (TextView) view.findViewById(R.id.text_news);
        mUiTextNews.setTypeface(Utils.getTypeFace(getActivity()));

        mUiTextLives = (TextView) view.findViewById(R.id.text_lives);
        mUiTextLives.setTypeface(Utils.getTypeFace(getActivity()));

        mUiListPush = (ListView) view.findViewById(R.id.list_push);
        mAdapter = new DialogPushAdapter(getActivity(), inflater, mUserTeams);
        mUiListPush.setAdapter(mAdapter);

        mUiButtonBack = (Button) view.findViewById(R.id.button_back);
        // GONE rather than INVISIBLE, so the hidden button takes no space in the row.
        mUiButtonBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
        mUiButtonBack.setOnClickListener(this);

        mUiButtonSkip = (Button) view.findViewById(R.id.button_skip);
        mUiButtonSkip.setOnClickListener(this);

        mUiButtonValidate = (Button) view.findViewById(R.id.button_validate);
        mUiButtonValidate.setOnClickListener(this);
        
        // The back button's direct parent must be the LinearLayout holding the buttons. Its weight
        // sum is set to the number of visible buttons, 3 with back shown and 2 without, and
        // requestLayout re-measures the row.
        LinearLayout uiLinearButtons = (LinearLayout) mUiButtonBack.getParent();
        uiLinearButtons.setWeightSum(showBack ? 3 : 2);
        uiLinearButtons.requestLayout();

        return view;
    }

    @Override
    public void onClick(View v) {
        if (R.id.button_skip == v.getId()) {
            ((DialogFragmentListener) getParentFragment()).closeDialog();
        } else if(R.id.button_validate == v.getId()) {
        	 // Each team is written before connectUser(true). closeDialog then calls
        	 // connectUser(false) and updateMyFm on the same activity.
        	 for(UserTeam userTeam : mUserTeams){
        		userTeam.update(getActivity());
        	 } 
        	 ((FragmentListener) getActivity()).connectUser(true);
        	 ((DialogFragmentListener) getParentFragment()).closeDialog();
        } else if(R.id.button_back == v.getId()){
			// Pops the parent dialog's child back stack, returning to the clubs page when this
			// page was reached from it.
			getFragmentManager().popBackStack();
		}
    }
}
