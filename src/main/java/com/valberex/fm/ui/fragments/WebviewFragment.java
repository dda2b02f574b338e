/*
 * Shows a full-screen WebView with JavaScript enabled for a URL that newInstance stores in the
 * arguments. onActivityCreated loads that URL and, when it contains a help or info marker, checks
 * the matching navigation entry. sendAnalyticsEvent picks the screen name by the same markers.
 */
package com.valberex.fm.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valberex.fm.R;
import com.valberex.fm.ui.base.BaseFragment;
import com.valberex.fm.ui.listeners.FragmentListener;

public class WebviewFragment extends BaseFragment {
	private WebView mUiWebview;

	public static WebviewFragment newInstance(String url) {
		Bundle args = new Bundle();
		args.putString(EXTRA_URL, url);

		WebviewFragment fragment = new WebviewFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// Built in code with MATCH_PARENT on both axes instead of being inflated from a layout.
		mUiWebview = new WebView(getActivity());
		mUiWebview.getSettings().setJavaScriptEnabled(true);
		mUiWebview.setLayoutParams(params);

		return mUiWebview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String url = getArguments().getString(EXTRA_URL);

		mUiWebview.loadUrl(url);

		// The help marker is tested first, so a URL containing both markers counts as help; a URL
		// with neither changes no menu entry.
		if (url.contains("app_help_page")) {
			((FragmentListener) getActivity()).setCheckedMenu(R.id.radio_help);
		} else if (url.contains("app_infos_page")) {
			((FragmentListener) getActivity()).setCheckedMenu(R.id.radio_infos);
		}

	}
	
	@Override
	public void sendAnalyticsEvent(Tracker tracker) {
		String url = getArguments().getString(EXTRA_URL);
		// Stays empty when the URL has neither marker, and that empty name is still sent.
		String path = "";

		if (url.contains("app_help_page")) {
			path = "/Aide";
		} else if (url.contains("app_infos_page")) {
			path = "/Info";
		}

		tracker.setScreenName(path);
		tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
