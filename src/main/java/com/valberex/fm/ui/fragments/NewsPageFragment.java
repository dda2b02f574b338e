/*
 * onCreateView only looks up views. onActivityCreated wires the buttons, the partner WebView and
 * the stored font size, then fills the page through loadNewsDetails. Inline HTML images are
 * fetched on demand and cached in mTextImages. Each arrival renders the whole content again, so
 * the getter can return the cached image on that pass. A layout listener sizes and shows the video
 * once the content text has a width. Broadcasts keep the font size and video playback in step
 * across pages.
 */
package com.valberex.fm.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.valberex.fm.R;
import com.valberex.fm.common.SimpleStorage;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.News;
import com.valberex.fm.ui.base.BaseFragment;
import com.valberex.fm.ui.customs.DMWebVideoView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Detail page for one News, passed in the arguments under EXTRA_NEWS. It shows
 * the content as HTML with images loaded asynchronously, an optional partner WebView, and a video
 * placed at the top or the bottom. The font size is shared with other pages through SimpleStorage
 * and a local broadcast.
 */
public class NewsPageFragment extends BaseFragment implements View.OnClickListener {

	private News mNews;
	/**
	 * Decoded inline images keyed by their src string; entries are added only by the image loader
	 * callback.
	 */
	private HashMap<String, Drawable> mTextImages;
	private Pattern mHtmlScriptPattern;
	
	// UI References
	private TextView mUiTextDate, mUiTextStart;
	private WebView mUiWebPartner;
	private ImageView mUiImageNews;
	private TextView mUiTextAuthor, mUiTextContent;
	private ImageButton mUiButtonShare, mUiButtonFontUp, mUiButtonFontDown;
	private DMWebVideoView mUiWebVideoTop;
	private DMWebVideoView mUiWebVideoBottom;
	
	/**
	 * The news goes into the arguments rather than a field, so it survives the system recreating
	 * the fragment.
	 */
	public static NewsPageFragment newInstance(News news) {
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_NEWS, news);
		NewsPageFragment instance = new NewsPageFragment();
		instance.setArguments(args);
		return instance;
	}
	public NewsPageFragment() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_page, null);
		mUiTextDate = (TextView) view.findViewById(R.id.text_date);
		mUiTextStart = (TextView) view.findViewById(R.id.text_start);
		mUiWebPartner = (WebView) view.findViewById(R.id.web_partner);
		mUiImageNews = (ImageView) view.findViewById(R.id.image_news);
		mUiTextAuthor = (TextView) view.findViewById(R.id.text_author);
		mUiTextContent = (TextView) view.findViewById(R.id.text_content);
		mUiButtonShare = (ImageButton) view.findViewById(R.id.button_share);
		mUiButtonFontUp = (ImageButton) view.findViewById(R.id.button_font_up);
		mUiWebVideoTop = (DMWebVideoView) view.findViewById(R.id.web_video_top);
		mUiButtonFontDown = (ImageButton) view.findViewById(R.id.button_font_down);
		mUiWebVideoBottom = (DMWebVideoView) view.findViewById(R.id.web_video_bottom);
		
		return view;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mNews = (News) getArguments().getSerializable(EXTRA_NEWS);
		mUiButtonShare.setOnClickListener(this);
		mUiButtonFontUp.setOnClickListener(this);
		mUiButtonFontDown.setOnClickListener(this);
		mUiTextDate.setTypeface(Utils.getTypeFace(getActivity()));
		mUiTextAuthor.setTypeface(Utils.getTypeFace(getActivity()));
		mUiTextContent.setTypeface(Utils.getTypeFace(getActivity()));
		mUiTextStart.setTypeface(Utils.getTypeFaceBold(getActivity()));
		// Removing first means a second onActivityCreated on the same view does not register the
		// listener twice.
		mUiTextContent.removeOnLayoutChangeListener(mLayoutChangeListener);
		mUiTextContent.addOnLayoutChangeListener(mLayoutChangeListener);
		
		mTextImages = new HashMap<String, Drawable>();
		mUiWebPartner.getSettings().setJavaScriptEnabled(true);
		mUiWebPartner.getSettings().setAppCacheEnabled(true);
		mUiWebPartner.getSettings().setSupportZoom(true);
		mUiWebPartner.getSettings().setLoadWithOverviewMode(true);
		mUiWebPartner.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.toLowerCase(Locale.US).startsWith("fmpartner:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url.substring("fmpartner:".length())));
					intent = Intent.createChooser(intent, null);
					getActivity().startActivity(intent);
				}
				
				return true;
			}
		});
		
		// Without DOTALL, .* stays within one line and is greedy. It removes from the first
		// opening tag to the last closing tag on that line.
		mHtmlScriptPattern = Pattern.compile("<script>(.*)</script>", Pattern.CASE_INSENSITIVE);
		// NaN stands for no stored size. The first page to open stores the current start-text size
		// in pixels as the shared base; otherwise both text views take the stored pixel size.
		float fontSize = SimpleStorage.getFloat(getActivity(), STORAGE_KEY_FONT_SIZE, Float.NaN);
		if(Float.isNaN(fontSize)) {
			SimpleStorage.setFloat(getActivity(), STORAGE_KEY_FONT_SIZE, mUiTextStart.getTextSize());
		} else {
			mUiTextContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			mUiTextStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		}
		
		loadNewsDetails();
	}
	
	@Override
	public void onPause() {
		// Both video views are reloaded when the page pauses, which puts them back in their start
		// state.
		mUiWebVideoBottom.reload();
		mUiWebVideoTop.reload();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mUiWebVideoBottom.clearCache(true);
		mUiWebVideoBottom.clearHistory();
		mUiWebVideoTop.clearCache(true);
		mUiWebVideoTop.clearHistory();
		super.onDestroy();
	}

	// ========================================= PRIVATE HELPERS =========================================
	private void loadNewsDetails() {
		// Only the exact value "top" sends the video to the top view; any other value goes to the
		// bottom view. The layout listener shows the bottom view only for "bottom".
		if(mNews != null && mNews.getVideoId() != null) {
			if("top".equals(mNews.getVideoPosition())) {
				mUiWebVideoTop.setVideoId(mNews.getVideoId());
			} else {
				mUiWebVideoBottom.setVideoId(mNews.getVideoId());
			}
		}

		String partnerHtml = null;
		// Partner HTML is picked by news type. For any other type, or when nothing is stored, the
		// WebView keeps the visibility set in its layout.
		if(mNews.getType().equals(News.TYPE_NEWS)) {
			partnerHtml = SimpleStorage.getString(getActivity(), STORAGE_KEY_PARTNER_NEWS_HTML, null);
		} else if(mNews.getType().equals(News.TYPE_FLASH)) {
			partnerHtml = SimpleStorage.getString(getActivity(), STORAGE_KEY_PARTNER_FLASH_HTML, null);		
		}
		
		if(partnerHtml != null) {
			mUiWebPartner.loadData(partnerHtml, "text/html", "UTF-8");
			mUiWebPartner.setVisibility(View.VISIBLE);
		}
		
		// Scripts are stripped before parsing. Images not cached yet come back from
		// mTextImageGetter as null and appear only after a later re-render.
		String content = mHtmlScriptPattern.matcher(mNews.getContent()).replaceAll("");
		mUiTextContent.setText(Html.fromHtml(content, mTextImageGetter, null));
		mUiTextDate.setText(Utils.newsDateToString(getActivity(), mNews.getDate()));
		mUiTextAuthor.setText(mNews.getAuhtor());
		if(mNews.getStart() != null) {
			mUiTextStart.setText(mNews.getStart());
			mUiTextStart.setVisibility(View.VISIBLE);
		} else {
			mUiTextStart.setVisibility(View.GONE);
		}
		
		if(mNews.getImage() != null) {
			Utils.getImageLoader(getActivity()).displayImage(mNews.getImage(), mUiImageNews, Utils.getImageLoaderDisplayOptions());
			mUiImageNews.setVisibility(View.VISIBLE);
		} else {
			mUiImageNews.setVisibility(View.GONE);
		}
	}
	
	// =========================================== LISTENERS ==============================================
	private Html.ImageGetter mTextImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(final String source) {
			Drawable drawable = null;
			
			if(mTextImages.containsKey(source)) {
				drawable = mTextImages.get(source);
			} else {
				Utils.getImageLoader(getActivity()).loadImage(source, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// A page left before its image arrived has nothing left to show it in.
						if(!isAdded()) {
							return;
						}
						BitmapDrawable bmd = new BitmapDrawable(getResources(), loadedImage);
						// A new drawable has empty bounds, so without this the image would take no
						// space in the text.
						bmd.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
						mTextImages.put(source, bmd);
						String content = mHtmlScriptPattern.matcher(mNews.getContent()).replaceAll("");
						mUiTextContent.setText(Html.fromHtml(content, mTextImageGetter, null));
					}
				});
			}
			
			return drawable;
		}
	};
	
	private View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
		// Starts at 0, so the first layout with a nonzero width sizes the video, and later layouts
		// at the same width do nothing.
		private int mPreviousTextContentWidth;
		@Override
		public void onLayoutChange(View v, int left, int top, int right,  int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			int width = v.getWidth();
			
			if(width != mPreviousTextContentWidth) {
				// The video keeps a 1.7 width-to-height ratio: content 680 px wide gives a video
				// 400 px high.
				int height = (int)(width / 1.7f);
				if("top".equals(mNews.getVideoPosition())) {
					mUiWebVideoTop.getLayoutParams().width = width;
					mUiWebVideoTop.getLayoutParams().height = height;
					mUiWebVideoTop.setVisibility(View.VISIBLE);
					mUiWebVideoTop.requestLayout();
				} else if("bottom".equals(mNews.getVideoPosition())) {
					mUiWebVideoBottom.getLayoutParams().width = width;
					mUiWebVideoBottom.getLayoutParams().height = height;
					mUiWebVideoBottom.setVisibility(View.VISIBLE);
					mUiWebVideoBottom.requestLayout();
				}
				mPreviousTextContentWidth = width;
			}
		}
	};

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if(ACTION_FONT_SIZE_CHANGED.equals(action)){
			// Every page applies the size the clicked page stored, including the page that sent
			// the broadcast.
			float fontSize = SimpleStorage.getFloat(getActivity(), STORAGE_KEY_FONT_SIZE, Float.NaN);
			mUiTextContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			mUiTextStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		} else if(ACTION_NEWS_PAGE_CHANGED.equals(action)) {
			// Without the extra the id is 0. Only pages other than the newly shown one reload any
			// video view that has loaded a URL, which resets its playback.
			long id = intent.getLongExtra(EXTRA_ID, 0);
			if(mNews.getId() != id) {
				if(mUiWebVideoBottom.getUrl() != null) {
					mUiWebVideoBottom.reload();
				}
				
				if(mUiWebVideoTop.getUrl() != null) {
					mUiWebVideoTop.reload();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.button_font_up) {
			// The new size is the start text's current pixel size plus 2, so 42 px becomes 44 px.
			// Here it is only stored and broadcast; the text views change when onReceiveBroadcast
			// receives it.
			float fontSize = mUiTextStart.getTextSize();
			SimpleStorage.setFloat(getActivity(), STORAGE_KEY_FONT_SIZE, fontSize + 2);
			Intent intent = new Intent(ACTION_FONT_SIZE_CHANGED);
			intent.addCategory(getActivity().getPackageName());
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		} else if(v.getId() == R.id.button_font_down) {
			float fontSize = mUiTextStart.getTextSize();
			// Same as font up but minus 2 px; no lower limit is applied here.
			SimpleStorage.setFloat(getActivity(), STORAGE_KEY_FONT_SIZE, fontSize - 2);
			Intent intent = new Intent(ACTION_FONT_SIZE_CHANGED);
			intent.addCategory(getActivity().getPackageName());
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		} else if(v.getId() == R.id.button_share) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// Only the news URL is shared, as plain text, through a chooser.
			intent.putExtra(Intent.EXTRA_TEXT, mNews.getUrl());
			startActivity(Intent.createChooser(intent, null));
		}
	}


	@Override
	public void sendAnalyticsEvent(Tracker tracker) {
		// Do nothing.
	}
}
