/*
 * Shows one partner image button whose image URL and link come from SimpleStorage. The image key
 * is chosen by the current orientation when the activity is created. A tap reads the stored link
 * and opens it in a chooser, and does nothing when no link is stored. The fragment also marks the
 * partners tab as checked in the host and reports its screen name for analytics.
 */
package com.valberex.fm.ui.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valberex.fm.R;
import com.valberex.fm.common.SimpleStorage;
import com.valberex.fm.common.Utils;
import com.valberex.fm.ui.base.BaseFragment;
import com.valberex.fm.ui.listeners.FragmentListener;

public class PartnersFragment extends BaseFragment implements View.OnClickListener {
	
	// UI References
	private ImageButton mButtonPartners;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_partners, null);
		// The cast relies on the root view of fragment_partners being an ImageButton.
		mButtonPartners = (ImageButton) view;
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Landscape uses the landscape image; portrait and any other orientation use the portrait
		// one.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			String imageUrl = SimpleStorage.getString(getActivity(), STORAGE_KEY_PARTNER_LAND_IMAGE, null);
			Utils.getImageLoader(getActivity()).displayImage(imageUrl, mButtonPartners, Utils.getImageLoaderDisplayOptions());
		} else {
			String imageUrl = SimpleStorage.getString(getActivity(), STORAGE_KEY_PARTNER_PORT_IMAGE, null);
			Utils.getImageLoader(getActivity()).displayImage(imageUrl, mButtonPartners, Utils.getImageLoaderDisplayOptions());
		}
		
		((FragmentListener) getActivity()).setCheckedMenu(R.id.radio_partners);
		mButtonPartners.setOnClickListener(this);
	}

	// ========================================== LISTENERS =========================================== 
	@Override
	public void onClick(View v) {
		// Read on each tap, so a link stored after the view was built is still used.
		String partnerLink = SimpleStorage.getString(getActivity(), STORAGE_KEY_PARTNER_LINK, null);
		
		if(partnerLink != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(partnerLink));
			intent = Intent.createChooser(intent, null);
			startActivity(intent);
		}
	}

	@Override
	public void sendAnalyticsEvent(Tracker tracker) {
		// The screen name stays set on the tracker, so it also applies to hits sent after this
		// one.
		String name = "/Partenaire";
		tracker.setScreenName(name);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
}
