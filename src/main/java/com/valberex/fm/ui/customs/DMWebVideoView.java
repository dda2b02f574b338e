package com.valberex.fm.ui.customs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valberex.fm.common.Constants;

/**
 * WebView holding the Dailymotion embed player. Nothing is loaded until setVideoId, so getUrl
 * stays null until then; the player does not autoplay, so reload() stops a running video.
 */
public class DMWebVideoView extends WebView implements Constants {

	@SuppressLint("SetJavaScriptEnabled")
	public DMWebVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The embed player needs JavaScript, and the chrome client lets it play HTML5 video.
		getSettings().setJavaScriptEnabled(true);
		setWebChromeClient(new WebChromeClient());
		// With a WebViewClient set, pages the player opens load inside this view and not in a
		// browser.
		setWebViewClient(new WebViewClient());
	}

	public void setVideoId(String videoId) {
		// The id is put into the format as given, with no escaping.
		loadUrl(String.format(URL_DAILYMOTION_EMBED, videoId));
	}
}
