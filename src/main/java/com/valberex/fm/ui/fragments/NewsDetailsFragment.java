/*
 * Shows one news item at a time in a swipeable pager, with a list of the same set of news beside
 * it and a slide-up comments panel backed by a WebView. The arguments choose the set: the My FM
 * flag, a team id, or the news type. onCreateView binds the views, and onActivityCreated then
 * reads the arguments, wires the listeners, configures the comments view, sizes the panel after
 * layout and calls loadNews to fill the pager and list. Page swipes and list clicks keep the
 * current news, title, checked row, arguments and comments in step. A swipe also schedules a
 * delayed list scroll through a static handler and broadcasts the new id.
 */
package com.valberex.fm.ui.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMNative;
import com.valberex.fm.R;
import com.valberex.fm.adapters.DetailsNewsAdapter;
import com.valberex.fm.adapters.NewsPageAdapter;
import com.valberex.fm.adapters.items.NewsItem;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.News;
import com.valberex.fm.ui.base.BaseFragment;
import com.valberex.fm.ui.listeners.DetailsNewsNativeAdListener;
import com.valberex.fm.ui.listeners.FragmentListener;

import java.util.ArrayList;

public class NewsDetailsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        ViewPager.OnPageChangeListener {
    private ListView mUiListNews;
    private News mNews;
    private LinearLayout mUiLinearComments;
    private boolean mMyFmNews;
    private WebView mUiWebviewComments;
    private FrameLayout mUiFrameComments;
    private Button mUiButtonComments;
    private boolean mWebviewLoaded;
    private DetailsNewsAdapter mNewsAdapter;
    private ImageButton mUiImageCommentsState;
    private View mUiViewFilter;
    private ImageButton mUiButtonExpand;
    private LinearLayout mUiLinearNewsDetails;
    private WebView mUiWebviewLogin;
    private long mTeamId;
    private ImageButton mUiRefreshComments;
    private Button mUiButtonFakeComments;
    private NewsPageAdapter mPageAdapter;
    private ViewPager mUiPagerNews;
    private TextView mUiTextTitle;
    private IMNative mImNative;
    private IMBanner mUiBannerContent;
    private RelativeLayout mUiDumbViewForInmobi;
    private ProgressBar mUiProgressComments;

    /**
     * Shared by the comments view and any popup window. Returning false lets each URL load in the
     * view that asked for it. The single progress bar is shown from page start to page finish, so
     * it tracks whichever view last reported.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mUiProgressComments.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mUiProgressComments.setVisibility(View.GONE);
        }
    };
    /**
     * Lets scripts in the comments page open a second window, which is drawn on top of the
     * comments inside the same frame.
     */
    private WebChromeClient mWebViewChromeClient = new WebChromeClient() {
        @Override
        @SuppressLint("SetJavaScriptEnabled")
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                Message resultMsg) {
            // The popup gets the same two clients, so its own popups and its progress are handled
            // the same way. It is kept in mUiWebviewLogin so that onBackPressed can close it.
            mUiWebviewLogin = new WebView(getActivity());
            mUiWebviewLogin.getSettings().setJavaScriptEnabled(true);
            mUiWebviewLogin.setWebChromeClient(mWebViewChromeClient);
            mUiWebviewLogin.setWebViewClient(mWebViewClient);
            mUiWebviewLogin.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            mUiFrameComments.addView(mUiWebviewLogin);
            // Giving the new view to the transport and sending the message is what makes the
            // requested page load into it. Returning true reports that a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(mUiWebviewLogin);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(final WebView window) {
            // Runs when the page script closes its window. Clearing the field makes the next back
            // press go to the parent implementation again.
            mUiFrameComments.removeView(window);
            window.destroy();
            mUiWebviewLogin = null;
        }
    };

    /**
     * No team id is stored here, so getLong later yields 0 and the team branches are skipped.
     */
    public static NewsDetailsFragment newInstance(News news, boolean myFmNews) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_NEWS, news);
        args.putBoolean(EXTRA_MY_FM_NEWS, myFmNews);
        NewsDetailsFragment fragment = new NewsDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The My FM flag is not stored here, so getBoolean later yields false and the team-id branches
     * apply.
     */
    public static Fragment newInstance(News news, long teamId) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_NEWS, news);
        args.putLong(EXTRA_CLUB_ID, teamId);
        NewsDetailsFragment fragment = new NewsDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onItemClick and onPageSelected write the shown news back into these arguments, so a
        // recreated fragment reopens on the last shown item. If there is no news, the else branch
        // pops the back stack.
        mNews = (News) getArguments().getSerializable(EXTRA_NEWS);
        if (mNews != null) {
            mMyFmNews = getArguments().getBoolean(EXTRA_MY_FM_NEWS);
            mTeamId = getArguments().getLong(EXTRA_CLUB_ID);
            // Menu state follows the mode. My FM shows its own title and clears the radio buttons,
            // and a team list also clears them. Otherwise the radio matching the type is checked,
            // and any other type leaves the menu as it is.
            if (mMyFmNews) {
                getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSherlockActivity().getSupportActionBar().setTitle(R.string.label_all_myfm);
                ((FragmentListener) getActivity()).clearRadioButtons();
            } else {
                if (mTeamId > 0) {
                    ((FragmentListener) getActivity()).clearRadioButtons();
                } else if (mNews.getType().equals(News.TYPE_FLASH)) {
                    ((FragmentListener) getActivity()).setCheckedMenu(R.id.radio_flashs);
                } else if (mNews.getType().equals(News.TYPE_NEWS)) {
                    ((FragmentListener) getActivity()).setCheckedMenu(R.id.radio_news);
                }
            }

            mUiListNews.setOnItemClickListener(this);
            mUiButtonExpand.setOnClickListener(this);
            mUiPagerNews.setOnPageChangeListener(this);
            mUiButtonComments.setOnClickListener(this);
            mUiRefreshComments.setOnClickListener(this);
            mUiImageCommentsState.setOnClickListener(this);

            mUiTextTitle.setTypeface(Utils.getTypeFace(getActivity()));
            mUiButtonComments.setTypeface(Utils.getTypeFace(getActivity()));

            // Allowing multiple windows is what routes script window.open calls to onCreateWindow
            // above.
            mUiWebviewComments.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mUiWebviewComments.getSettings().setSupportMultipleWindows(
                    true);
            // Enable Javascript
            mUiWebviewComments.getSettings().setJavaScriptEnabled(true);
            // Set chrome client
            mUiWebviewComments.setWebChromeClient(this.mWebViewChromeClient);
            mUiWebviewComments.getSettings().setAppCacheEnabled(true);
            mUiWebviewComments.getSettings().setSupportZoom(false);
            mUiWebviewComments.setWebViewClient(this.mWebViewClient);
            // Posting waits until layout has run, so the heights are real. With a filter 800 px
            // tall and a 100 px button, the frame becomes 700 px tall and both panels start
            // shifted down 700 px, which is the closed state that onClick animates from and back
            // to. Comments load only after this sizing.
            mUiViewFilter.post(new Runnable() {
                @Override
                public void run() {
                    final int height = mUiViewFilter.getHeight() - mUiButtonComments.getHeight();
                    mUiFrameComments.getLayoutParams().height = height;
                    mUiLinearComments.setTranslationY(height);
                    mUiFrameComments.setTranslationY(height);
                    mUiFrameComments.requestLayout();
                    updateComments();
                }
            });

            // Diagnostic logging only; no state is changed here or in the logging after loadNews.
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                Log.wtf("TUTUTUT", ""
                        + getActivity().getSupportFragmentManager()
                                .getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName());
            }

            // The pager listener is already set, so if loadNews moves the pager to a later start
            // page, onPageSelected runs as well.
            loadNews();
            final int previous = getActivity().getSupportFragmentManager().getBackStackEntryCount();
            Log.e("previous", previous + "");
            if (previous > 0) {
                Log.e("previous", "" + getActivity().getSupportFragmentManager().getBackStackEntryAt(previous - 1));
            }
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views bound here are read in onActivityCreated, which the fragment lifecycle runs
        // after this method.
        View v = inflater.inflate(R.layout.fragment_news_details, null);
        mUiListNews = (ListView) v.findViewById(R.id.list_news);
        mUiTextTitle = (TextView) v.findViewById(R.id.text_title);
        mUiPagerNews = (ViewPager) v.findViewById(R.id.pager_news);
        mUiBannerContent = (IMBanner) v.findViewById(R.id.banner_content);
        mUiButtonExpand = (ImageButton) v.findViewById(R.id.button_expand);
        mUiButtonFakeComments = (Button) v.findViewById(R.id.button_fake_comments);
        mUiLinearNewsDetails = (LinearLayout) v.findViewById(R.id.linear_news_details);
        mUiProgressComments = (ProgressBar) v.findViewById(R.id.progress_comments);
        mUiDumbViewForInmobi = (RelativeLayout) v.findViewById(R.id.dumb_view_for_inmobi);
        mUiViewFilter = v.findViewById(R.id.view_filter);
        mUiLinearComments = (LinearLayout) v.findViewById(R.id.linear_comments);
        mUiFrameComments = (FrameLayout) v.findViewById(R.id.frame_comments);
        mUiButtonComments = (Button) v.findViewById(R.id.button_comments);
        mUiImageCommentsState = (ImageButton) v.findViewById(R.id.image_comments_state);
        mUiWebviewComments = (WebView) v.findViewById(R.id.webview_comments);
        mUiRefreshComments = (ImageButton) v.findViewById(R.id.button_refresh_comments);
        return v;
    }

    @Override
    public void onDestroyView() {
        // loadNews creates a new native ad object for each view, so the one tied to the old views
        // is detached first.
        if (mImNative != null) {
            mImNative.detachFromView();
        }
        super.onDestroyView();
    }

    private void loadNews() {
        // Returns while there is no view yet. The set is the My FM news of the current type, else
        // every news for the team when a team id is set, else all news of the current type.
        if (mUiListNews == null) {
            return;
        }

        final ArrayList<News> news = new ArrayList<News>();
        if (mMyFmNews) {
            news.addAll(News.getAllMyFM(getActivity(), mNews.getType()));
        } else {
            if (mTeamId > 0) {
                news.addAll(News.getByTeam(getActivity(), mTeamId));
            } else {
                news.addAll(News.getAll(getActivity(), mNews.getType()));
            }
        }

        // indexOf relies on News.equals. For a list [A, B, C] with B current, the start is 1; if
        // the current news is not in the list, the start stays 0.
        int startPosition = 0;
        if (news.indexOf(mNews) >= 0) {
            startPosition = news.indexOf(mNews);
        }

        // The list adapter is built only the first time, and set on the list of each new view,
        // whose saved state (the old list's checked row) is not restored over it. A fresh native ad
        // request is made on every call, with the listener given the news and start position.
        if (mNewsAdapter != null) {
            mUiListNews.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mUiListNews.setSaveFromParentEnabled(false);
            mUiListNews.setAdapter(mNewsAdapter);
            mImNative = new IMNative(getString(R.string.im_nat2_id), new DetailsNewsNativeAdListener(mUiListNews, news, startPosition,
                    mUiDumbViewForInmobi, mHandler, startPosition, mUiBannerContent, getActivity()));
            mImNative.loadAd();
        } else {
            // The adapter starts with no items. The flash tag is shown only in team mode, the one
            // list built without filtering by type.
            mNewsAdapter = new DetailsNewsAdapter(getActivity(), getLayoutInflater(null), new ArrayList<NewsItem>());
            mNewsAdapter.setShowFlashTag(mTeamId > 0);
            mUiListNews.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mUiListNews.setAdapter(mNewsAdapter);

            mImNative = new IMNative(getString(R.string.im_nat2_id), new DetailsNewsNativeAdListener(mUiListNews, news, startPosition,
                    mUiDumbViewForInmobi, mHandler, startPosition, mUiBannerContent, getActivity()));
            mImNative.loadAd();
        }
        // An existing pager adapter gets the new list instead of being replaced, so the child
        // fragment manager keeps a single adapter; it is then set on the pager of the new view,
        // whose saved state (naming the pages setNews has just replaced) is not restored.
        if (mPageAdapter != null) {
            mPageAdapter.setNews(news);
            mUiPagerNews.setSaveFromParentEnabled(false);
            mUiPagerNews.setAdapter(mPageAdapter);
        } else {
            mPageAdapter = new NewsPageAdapter(getChildFragmentManager(), news);
            mUiPagerNews.setAdapter(mPageAdapter);
        }

        // startPosition is either 0 or a found index, so this block runs on every call and sets
        // the title, pager page and checked row together.
        if (startPosition >= 0) {
            mUiTextTitle.setText(mNews.getTitle());
            mUiPagerNews.setCurrentItem(startPosition);
            mUiListNews.setItemChecked(startPosition, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_expand) {
            // The adapter state is read before toggleExpanded. When expanded, the list and details
            // weights go to 25/75 and the open icon is shown; otherwise they go to 50/50 and the
            // close icon is shown.
            if (mNewsAdapter.isExpanded()) {
                ((LinearLayout.LayoutParams) mUiListNews.getLayoutParams()).weight = 25f;
                ((LinearLayout.LayoutParams) mUiLinearNewsDetails.getLayoutParams()).weight = 75f;
                mUiButtonExpand.setImageResource(R.drawable.ic_expand_open);
            } else {
                ((LinearLayout.LayoutParams) mUiListNews.getLayoutParams()).weight = 50f;
                ((LinearLayout.LayoutParams) mUiLinearNewsDetails.getLayoutParams()).weight = 50f;
                mUiButtonExpand.setImageResource(R.drawable.ic_expand_close);
            }

            mNewsAdapter.toggleExpanded();
        } else if (v.getId() == R.id.button_comments || v.getId() == R.id.image_comments_state) {
            // A translation of 0 means the panel is open. Closing hides the keyboard, slides both
            // panels down by the frame height set in onActivityCreated, fades the filter out and
            // stops it taking clicks. Opening does the reverse over the same 500 ms, and the
            // clickable filter then catches touches over the content behind the panel.
            if (mUiFrameComments.getTranslationY() == 0) {
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mUiWebviewComments.getWindowToken(), 0);
                final AnimatorSet animation = new AnimatorSet();
                final ObjectAnimator animation1 = ObjectAnimator.ofFloat(mUiLinearComments, "translationY",
                        0, mUiFrameComments.getLayoutParams().height);
                final ObjectAnimator animation2 = ObjectAnimator.ofFloat(mUiFrameComments, "translationY",
                        0, mUiFrameComments.getLayoutParams().height);
                final ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(mUiViewFilter, "alpha", 1,
                        0);

                animation.playTogether(animation1, animation2, alphaAnimation);
                mUiImageCommentsState.setImageResource(R.drawable.ic_up_white);
                mUiViewFilter.setClickable(false);
                animation.setDuration(500);
                animation.start();
            } else {
                final AnimatorSet animation = new AnimatorSet();
                final ObjectAnimator animation1 = ObjectAnimator.ofFloat(mUiLinearComments, "translationY",
                        mUiFrameComments.getLayoutParams().height, 0);
                final ObjectAnimator animation2 = ObjectAnimator.ofFloat(mUiFrameComments, "translationY",
                        mUiFrameComments.getLayoutParams().height, 0);
                final ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(mUiViewFilter, "alpha", 0,
                        1);

                animation.playTogether(animation1, animation2, alphaAnimation);
                mUiImageCommentsState.setImageResource(R.drawable.ic_down_white);
                mUiViewFilter.setClickable(true);
                animation.setDuration(500);
                animation.start();
            }
        } else if (v.getId() == R.id.button_refresh_comments) {
            // Clearing the flag is needed, because updateComments reloads only when it is false.
            mWebviewLoaded = false;
            updateComments();
        }
    }

    private void updateComments() {
        // Only items of the news type with a URL get comments; any other item hides the button,
        // panel and frame. mWebviewLoaded stops the same item from reloading each time this runs.
        // Callers clear it on a page change, a refresh, or when the popup closes.
        if (mNews.getType().equals(News.TYPE_NEWS)) {
            if (mNews.getUrl() != null && !mWebviewLoaded) {
                // A null result from Utils hides the comments instead of loading an empty page.
                final String content = Utils.buildFacebookCommentsHtml(getActivity(), mNews.getUrl());
                if (content != null) {
                    mUiWebviewComments.loadDataWithBaseURL("https://www.sports-portal.example/", content, "text/html", "UTF-8",
                            mNews.getUrl().replaceFirst("^http:", "https:"));
                    // With a count of 12, the button reads "12 " followed by the comments label.
                    mUiButtonComments.setText(mNews.getCommentsCount() + " " + getString(R.string.label_comments));
                    mUiButtonFakeComments.setVisibility(View.INVISIBLE);
                    mUiLinearComments.setVisibility(View.VISIBLE);
                    mUiFrameComments.setVisibility(View.VISIBLE);

                    mWebviewLoaded = true;
                } else {
                    mUiButtonFakeComments.setVisibility(View.GONE);
                    mUiLinearComments.setVisibility(View.GONE);
                    mUiFrameComments.setVisibility(View.GONE);
                }
            } else if (mNews.getUrl() == null) {
                mUiButtonFakeComments.setVisibility(View.GONE);
                mUiLinearComments.setVisibility(View.GONE);
                mUiFrameComments.setVisibility(View.GONE);
            }
        } else {
            mUiButtonFakeComments.setVisibility(View.GONE);
            mUiLinearComments.setVisibility(View.GONE);
            mUiFrameComments.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adpater, View v, int position, long id) {
        // Ad rows open their link through a chooser and report the click to the native ad object.
        // News rows move the pager to that item with a smooth scroll; onPageSelected then does the
        // title, comments, analytics and broadcast work.
        final NewsItem item = (NewsItem) mUiListNews.getItemAtPosition(position);
        if (item.getType() == NewsItem.TYPE_AD) {
            final Intent browser = new Intent(Intent.ACTION_VIEW);
            browser.setData(Uri.parse(item.getAdLink()));
            Intent intent = Intent.createChooser(browser, null);
            mImNative.handleClick(null);
            startActivity(intent);
        } else if (item.getType() == NewsItem.TYPE_NEWS) {
            mNews = item.getNews();
            final int startPosition = mPageAdapter.indexOf(mNews);
            getArguments().putSerializable(EXTRA_NEWS, mNews);
            mUiPagerNews.setCurrentItem(startPosition, true);
        }
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // mNews is set first because the title, analytics and comments code below all read it.
        mNews = mPageAdapter.getNews(position);
        mUiTextTitle.setText(mNews.getTitle());
        sendAnalyticsOnSwipe();
        // Removing pending messages means that when pages are swiped quickly, only the last page's
        // list scroll runs.
        mHandler.removeMessages(0);
        mWebviewLoaded = false;
        updateComments();
        // The row is found in the list adapter, whose positions can differ from pager positions,
        // so the pager index is not reused here.
        final int startPosition = mNewsAdapter.indexOf(mNews);
        mUiListNews.setItemChecked(startPosition, true);
        getArguments().putSerializable(EXTRA_NEWS, mNews);
        // The message carries both the list and the position, because the static handler holds no
        // reference to this fragment. The scroll starts 2 seconds after the swipe.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(0, startPosition, 0, mUiListNews), 2000);

        final Intent intent = new Intent(ACTION_NEWS_PAGE_CHANGED);
        // Receivers must list this package name as a category in their filter to match the
        // broadcast.
        intent.addCategory(getActivity().getPackageName());
        intent.putExtra(EXTRA_ID, mNews.getId());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    // Scrolls the list given in msg.obj to the position given in msg.arg1
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Posting onto the list runs the scroll on the list's own queue, after any layout it
            // has pending. The row is scrolled to the top edge over 1000 ms.
            final ListView uiListNews = (ListView) msg.obj;
            final int position = msg.arg1;
            uiListNews.post(new Runnable() {

                @Override
                public void run() {
                    uiListNews.smoothScrollToPositionFromTop(position, 0, 1000);
                }
            });
        }
    };

    public void sendAnalyticsOnSwipe() {
        // Sends one event labelled with the title, with category and action both "Flash" or both
        // "News" chosen by a case-insensitive type match. It then sends a screen view using
        // whatever screen name the tracker already holds.
        final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.set(ANALYTICS_KEY_NEWS, mNews.getTitle());
        if (mNews.getType().equalsIgnoreCase(News.TYPE_FLASH)) {
            builder.setCategory("Flash");
            builder.setAction("Flash");
        } else {
            builder.setCategory("News");
            builder.setAction("News");
        }
        builder.setLabel(mNews.getTitle());
        Utils.getTracker(getActivity()).send(builder.build());
        Utils.getTracker(getActivity()).send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Closes the login web view if one is open, otherwise delegates to the
     * parent implementation.
     * 
     * @return true if the back press was consumed, the parent result
     *         otherwise.
     */
    @Override
    public boolean onBackPressed() {
        boolean consummed = true;
        if (mUiWebviewLogin != null) {
            mUiFrameComments.removeView(mUiWebviewLogin);
            mUiWebviewLogin.destroy();
            mUiWebviewLogin = null;
            // Clearing the flag makes updateComments reload the comment page in the main view once
            // the popup is gone.
            mWebviewLoaded = false;
            updateComments();
        } else {
            consummed = super.onBackPressed();
        }

        return consummed;
    }

    @Override
    public void sendAnalyticsEvent(Tracker tracker) {
        // The screen name starts from the type alone. My FM mode, checked before team mode, or
        // team mode overwrites it and also sends an event whose action names the mode. For a team
        // id of 5 and a flash item, the name becomes "/Page club/Flash", with category Flash and
        // action Page club.
        if (mNews != null) {
            String screenName = "";
            if (mNews.getType().equalsIgnoreCase(News.TYPE_FLASH)) {
                screenName = "/Tous les flashs";
            } else {
                screenName = "/Toutes les News";
            }
            if (mMyFmNews) {
                final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                builder.set(ANALYTICS_KEY_NEWS, mNews.getTitle());
                if (mNews.getType().equalsIgnoreCase(News.TYPE_FLASH)) {
                    screenName = "/Tout Mon Fm/Flash";
                    builder.setCategory("Flash");
                } else {
                    screenName = "/Tout Mon Fm/News";
                    builder.setCategory("News");
                }
                builder.setAction("Tout mon FM");
                builder.setLabel(mNews.getTitle());
                tracker.send(builder.build());
            } else if (mTeamId > 0) {
                final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                builder.set(ANALYTICS_KEY_NEWS, mNews.getTitle());
                if (mNews.getType().equalsIgnoreCase(News.TYPE_FLASH)) {
                    screenName = "/Page club/Flash";
                    builder.setCategory("Flash");
                } else {
                    screenName = "/Page club/News";
                    builder.setCategory("News");
                }
                builder.setAction("Page club");
                builder.setLabel(mNews.getTitle());
                tracker.send(builder.build());
            }

            // Set on the tracker before the screen view is sent, so the hit and later hits from
            // this tracker carry this name.
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }
}
