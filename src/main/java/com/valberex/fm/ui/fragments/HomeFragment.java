/*
 * Builds the home screen: a news list whose header holds the top news, a flash list and a native
 * ad banner, and whose footer holds a load-more button, plus a horizontal strip of current
 * matches. onCreateView inflates and finds every view, then onActivityCreated wires the listeners,
 * fills both lists from stored News rows and starts a GetNewsTask. onReceiveBroadcast reacts to
 * finished fetches by redrawing the news, flashs or match strip from storage. Clicks send a
 * Tracker hit and then ask the host activity, which must implement FragmentListener, to open a
 * match or news detail.
 */
package com.valberex.fm.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.inmobi.monetization.IMNative;
import com.valberex.fm.R;
import com.valberex.fm.adapters.FlashAdapter;
import com.valberex.fm.adapters.HomeNewsAdapter;
import com.valberex.fm.adapters.items.NewsItem;
import com.valberex.fm.common.NetworkResponse;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.Championship;
import com.valberex.fm.objects.LiveMatch;
import com.valberex.fm.objects.Match;
import com.valberex.fm.objects.News;
import com.valberex.fm.objects.Team;
import com.valberex.fm.objects.TopLive;
import com.valberex.fm.tasks.GetNewsTask;
import com.valberex.fm.ui.base.BaseFragment;
import com.valberex.fm.ui.listeners.FragmentListener;
import com.valberex.fm.ui.listeners.HomeNativeAdListener;
import com.valberex.fm.ui.listeners.NewsClickListener;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements
        OnClickListener, OnTouchListener, NewsClickListener, OnItemClickListener {

    /**
     * Inflated apart from the fragment layout and attached as the news list header in
     * onActivityCreated; it owns the top news block, the flash list and the ad banner.
     */
    private View mUiHeaderView;

    private ListView mUiListNews;

    private View mUiFooterView;

    private ListView mUiListFlashs;

    private TextView mUiTextCommentsCount;

    private TextView mUiTextHeaderFlashs;

    private Button mUiButtonLoadMore;

    private LinearLayout mUiLinearTopNews;

    private TextView mUiTextDate;

    private TextView mUiTextTitle;

    private TextView mUiTextStart;

    private ImageView mUiImageNews;

    private HomeNewsAdapter mNewsAdapter;

    private FlashAdapter mFlashAdapter;

    /**
     * True in My FM mode. It picks the News queries in loadFlashs and loadNews, is passed to every
     * GetNewsTask, and is compared with the broadcast extra so results for the other mode are
     * ignored.
     */
    private boolean mMyFmNews;

    private ImageButton mUiButtonTopLivesScroll;
    
    private TextView mUiTextCurrentMatches;
    
    private HorizontalScrollView mUiScrollTopLives;
    
    private LinearLayout mUiLinearCurrentMatches;
    
    private IMNative mImNative;
    
    private LinearLayout mUiBannerContent;
    
    private TextView mUiTextCurrentMatchesCount;
    
    /**
     * Top news shown in the header, or null when there is none; the header click opens this
     * object.
     */
    private News mTopNews;

    /**
     * Shared by every match view built in loadTopLives, which sets the view tag to its TopLive;
     * the cast depends on that tag.
     */
    private OnClickListener mTopLivesClickListener = new OnClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            TopLive topLive = (TopLive) v.getTag();
            
            sendAnalytics(Utils.getTracker(getActivity()), topLive.getId());
            
            ((FragmentListener) getActivity()).openMatch(true, topLive.getId());
        }
    };

    /**
     * Stores the mode in the arguments, which onActivityCreated reads back, so instances are
     * expected to come from this factory.
     */
    public static HomeFragment newInstance(boolean myFm) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_MY_FM_NEWS, myFm);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public HomeFragment() {
        super();

        // Needed so onCreateOptionsMenu is called and the refresh item appears.
        setHasOptionsMenu(true);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);

        mUiListNews = (ListView) view.findViewById(R.id.list_news);
        mUiButtonTopLivesScroll = (ImageButton) view.findViewById(R.id.button_scroll);
        mUiTextCurrentMatches = (TextView) view.findViewById(R.id.text_current_matches);
        mUiScrollTopLives = (HorizontalScrollView) view.findViewById(R.id.scroll_top_lives);
        mUiLinearCurrentMatches = (LinearLayout) view.findViewById(R.id.linear_current_matches);
        mUiTextCurrentMatchesCount = (TextView) view.findViewById(R.id.text_current_matches_count);

        // Header and footer are inflated with no parent; they are only attached to the news list
        // in onActivityCreated.
        mUiHeaderView = inflater.inflate(R.layout.header_home_news, null);

        mUiTextDate = (TextView) mUiHeaderView.findViewById(R.id.text_date);
        mUiTextTitle = (TextView) mUiHeaderView.findViewById(R.id.text_title);
        mUiTextStart = (TextView) mUiHeaderView.findViewById(R.id.text_start);
        mUiImageNews = (ImageView) mUiHeaderView.findViewById(R.id.image_news);
        mUiListFlashs = (ListView) mUiHeaderView.findViewById(R.id.list_flashs);
        mUiLinearTopNews = (LinearLayout) mUiHeaderView.findViewById(R.id.linear_top_news);
        mUiTextHeaderFlashs = (TextView) mUiHeaderView.findViewById(R.id.text_header_flashs);
        mUiTextCommentsCount = (TextView) mUiHeaderView.findViewById(R.id.text_comments_count);
        mUiBannerContent = (LinearLayout) mUiHeaderView.findViewById(R.id.banner_content);

        mUiFooterView = inflater.inflate(R.layout.footer_more, null);
        mUiButtonLoadMore = (Button) mUiFooterView.findViewById(R.id.button_load_more);
        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assumes arguments were set, as newInstance does.
        mMyFmNews = getArguments().getBoolean(EXTRA_MY_FM_NEWS);
        
        // My FM mode shows its own title and clears the navigation radios; the normal home screen
        // marks its radio as checked instead.
        if (mMyFmNews) {
            ((FragmentListener) getActivity()).clearRadioButtons();
            getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSherlockActivity().getSupportActionBar().setTitle(R.string.label_all_myfm);
        }
        else
            ((FragmentListener) getActivity()).setCheckedMenu(R.id.radio_home);

        mUiTextCurrentMatchesCount.setTypeface(Utils.getTypeFace(getActivity()));
        mUiTextCurrentMatches.setTypeface(Utils.getTypeFace(getActivity()));
        mUiTextCommentsCount.setTypeface(Utils.getTypeFace(getActivity()));
        mUiTextHeaderFlashs.setTypeface(Utils.getTypeFace(getActivity()));
        mUiButtonLoadMore.setTypeface(Utils.getTypeFace(getActivity()));
        mUiTextTitle.setTypeface(Utils.getTypeFaceBold(getActivity()));
        mUiTextStart.setTypeface(Utils.getTypeFace(getActivity()));
        mUiTextDate.setTypeface(Utils.getTypeFace(getActivity()));

        // Both are added before loadFlashs and loadNews set any adapter; passing false makes
        // header and footer unselectable, so item clicks only reach real news rows.
        mUiListNews.addFooterView(mUiFooterView, null, false);
        mUiListNews.addHeaderView(mUiHeaderView, null, false);

        mUiButtonTopLivesScroll.setOnClickListener(this);
        mUiListFlashs.setOnItemClickListener(this);
        mUiLinearTopNews.setOnClickListener(this);
        mUiButtonLoadMore.setOnClickListener(this);

        // Both lists share one touch handler that settles which of the nested lists scrolls; see
        // onTouch.
        mUiListFlashs.setOnTouchListener(this);
        mUiListNews.setOnTouchListener(this);
        
        // The ad is rendered into the header banner by the listener and detached again in
        // onDestroyView.
        mImNative = new IMNative(getString(R.string.im_nat1_id),
                new HomeNativeAdListener(getActivity(), mUiBannerContent));
        mImNative.loadAd();
        
        // Stored content is shown first with reset true, which builds new adapters, and only then
        // is a network update requested.
        loadFlashs(true);
        loadNews(true);

        updateNews();
    }
    
    @Override
    public void onDestroyView() {
        if (mImNative != null)
            mImNative.detachFromView();
        super.onDestroyView();
    }

    private void updateNews() {
        // The false flag marks a refresh rather than a load-more; the progress bar shown here is
        // hidden in onReceiveBroadcast.
        new GetNewsTask(getActivity(), mMyFmNews, false).executeOnExecutor(
                Utils.getExecutorForTask(GetNewsTask.class));
        ((FragmentListener) getActivity()).setProgressBarVisible(true);
    }

    @SuppressWarnings("deprecation")
    private void loadFlashs(boolean reset) {
        ArrayList<News> flashsList = new ArrayList<News>();
        if (mMyFmNews)
            flashsList.addAll(News.getAllMyFM(getActivity(), News.TYPE_FLASH));
        else
            flashsList.addAll(News.getAll(getActivity(), News.TYPE_FLASH));

        // With reset false and an adapter present only the data is replaced; otherwise a new
        // adapter is built, unless the view does not exist yet, in which case nothing is set.
        if (mFlashAdapter != null && !reset)
            mFlashAdapter.setFlashs(flashsList);
        else if (mUiListFlashs != null) {
            mFlashAdapter = new FlashAdapter(getActivity(),
                    getLayoutInflater(null), flashsList);
            mUiListFlashs.setAdapter(mFlashAdapter);
        }
    }

    @SuppressWarnings("deprecation")
    private void loadNews(boolean reset) {
        ArrayList<News> newsList = new ArrayList<News>();

        // In My FM mode the first stored news becomes the top news and the rest fill the list, so
        // 5 items give one top news and 4 list items. In normal mode the list excludes top news
        // and loadTopNews(null) fetches the latest top news itself.
        if (mMyFmNews) {
            ArrayList<News> myFmNewsList = News.getAllMyFM(getActivity(), News.TYPE_NEWS);
            if (myFmNewsList.size() > 0) {
                loadTopNews(myFmNewsList.get(0));
                newsList.addAll(myFmNewsList.subList(1, myFmNewsList.size()));
            } 
            else {
                loadTopNews(null);
            }
        } else {
            newsList.addAll(News.getAllNotTop(getActivity(), News.TYPE_NEWS));
            loadTopNews(null);
        }

        // Rows hold 2 news in portrait and 4 otherwise; the same count sets both the grouping by
        // getNewsArrays and the image height passed to the adapter.
        int newsPerLine;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            newsPerLine = 2;
        else
            newsPerLine = 4;

        if (mNewsAdapter != null && !reset)
            mNewsAdapter.setNews(News.getNewsArrays(getActivity(), newsList,
                    newsPerLine));
        else if (mUiListNews != null) {
            mNewsAdapter = new HomeNewsAdapter(getActivity(), getLayoutInflater(null),
                    News.getNewsArrays(getActivity(), newsList, newsPerLine),
                    Utils.getNewsImageHeight(getActivity(), newsPerLine), true);
            mNewsAdapter.setOnNewsClickListener(this);
            mUiListNews.setAdapter(mNewsAdapter);
        }

        // An empty My FM list with no top news either, after a refresh (reset false), closes this
        // screen, since there is nothing to show. On the first load (reset true) it stays open and
        // waits for the task started by updateNews.
        if (newsList.size() == 0 && mMyFmNews) {
            if (!reset && mTopNews == null) {
                Toast.makeText(getActivity(), R.string.error_no_news,
                        Toast.LENGTH_LONG).show();
                getFragmentManager().popBackStack();
            }
        } else if (newsList.size() == 0) {
            Toast.makeText(getActivity(), R.string.error_no_news,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null argument means fetch the latest top news only in normal mode; in My FM mode null
     * stays null. Without top news the block becomes INVISIBLE, so it still takes its space in the
     * header.
     */
    private void loadTopNews(News topNews) {
        if (topNews == null && !mMyFmNews)
            mTopNews = News.getLastestTopNews(getActivity());
        else
            mTopNews = topNews;
        if (mTopNews != null && mUiLinearTopNews != null) {
            Utils.getImageLoader(getActivity()).displayImage(mTopNews.getImage(), mUiImageNews,
                            Utils.getImageLoaderDisplayOptions());
            mUiTextDate.setText(Utils.newsDateToString(getActivity(),
                    mTopNews.getDate()));
            mUiTextCommentsCount.setText(String.valueOf(mTopNews
                    .getCommentsCount()));
            mUiTextTitle.setText(mTopNews.getTitle());
            mUiTextStart.setText(mTopNews.getStart());
            mUiLinearTopNews.setVisibility(View.VISIBLE);
        } else if (mUiLinearTopNews != null) {
            mUiLinearTopNews.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Refresh reruns the same fetch as the first load; other items go to the base class.
        if (item.getItemId() == R.id.item_refresh) {
            updateNews();
            handled = true;
        } else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The match strip is rebuilt from stored TopLive rows each time the fragment resumes.
        loadTopLives();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_scroll) {
            // Each tap scrolls by half the visible width, for example 400 pixels on an 800 pixel
            // wide strip.
            mUiScrollTopLives.smoothScrollBy(mUiScrollTopLives.getWidth() / 2, 0);
        } else if (v.getId() == R.id.linear_top_news) {
         
            sendAnalytics(Utils.getTracker(getActivity()),
                    mTopNews);

            ((FragmentListener) getActivity()).openNewsDetails(mTopNews,
                    mMyFmNews);
        } else if (v.getId() == R.id.button_load_more) {
            ((FragmentListener) getActivity()).setProgressBarVisible(true);
            // The true flag asks for more news; the button stays hidden until the finished
            // broadcast shows it again, so a second request cannot be started from it in the
            // meantime.
            new GetNewsTask(getActivity(), mMyFmNews, true)
                    .executeOnExecutor(Utils.getExecutorForTask(GetNewsTask.class));
            mUiButtonLoadMore.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onNewsClick(NewsItem newsItem) {
        // News items open their detail screen; ad items open their link through a chooser, and
        // other types are ignored.
        if (newsItem.getType() == NewsItem.TYPE_NEWS) {
            sendAnalytics(Utils.getTracker(getActivity()),
                    newsItem.getNews());
            ((FragmentListener) getActivity()).openNewsDetails(
                    newsItem.getNews(), mMyFmNews);
        } else if (newsItem.getType() == NewsItem.TYPE_AD) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(newsItem.getAdLink()));
            Intent chooser = Intent.createChooser(intent, null);
            startActivity(chooser);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int realPosition,
                            long id) {
        // The flash list has no header view, so the position maps straight to the News item in its
        // adapter.
        sendAnalytics(Utils.getTracker(getActivity()),
                (News) adapter.getItemAtPosition(realPosition));
        ((FragmentListener) getActivity()).openNewsDetails((News) adapter
                .getItemAtPosition(realPosition), mMyFmNews);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on the flash list stops the outer news list from taking the gesture, so the
        // inner list can scroll; a touch on the news list gives the gesture back. Returning false
        // lets normal touch handling go on.
        if (v.getId() == R.id.list_news)
            mUiListFlashs.getParent().requestDisallowInterceptTouchEvent(false);
        else if (v.getId() == R.id.list_flashs)
            mUiListFlashs.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        NetworkResponse response = (NetworkResponse) intent.getSerializableExtra(
                EXTRA_NETWORK_RESULT);
        // A missing extra defaults to the current mode, so such broadcasts are treated as
        // belonging to this screen.
        boolean myfm = intent.getBooleanExtra(EXTRA_MY_FM_NEWS, mMyFmNews);

        ((FragmentListener) getActivity()).setProgressBarVisible(false);

        // A successful news fetch updates the existing adapters with reset false; the load-more
        // button is shown again whether the fetch succeeded or not.
        if (ACTION_GET_NEWS_FINISHED.equals(action) && myfm == mMyFmNews) {
            if (response.getResult() == Activity.RESULT_OK) {
                loadFlashs(false);
                loadNews(false);
            } 
            else
                Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
            mUiButtonLoadMore.setVisibility(View.VISIBLE);
        }
        else if (ACTION_GET_TOP_LIVES_FINISHED.equals(action)
                || ACTION_GET_LIVES_FINISHED.equals(action)) {
            // Live and top-live fetches both only redraw the match strip; a failure shows the
            // returned message.
            if (response.getResult() == Activity.RESULT_OK) {
                loadTopLives();
            } 
            else
                Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_LONG).show();
        }
        else if (ACTION_MY_FM_UPDATED.equals(action)) {
            // A change to the My FM selection starts a new news fetch in the current mode.
            updateNews();
        }
    }
    
    private void loadTopLives() {
        // The view checks keep this safe to call before onCreateView has run, which leaves the
        // fields null.
        if (mUiTextCurrentMatchesCount != null && mUiTextCurrentMatches != null
                && mUiLinearCurrentMatches != null) {
            final ArrayList<TopLive> topLives = TopLive.getAll(getActivity());
            
            // The count covers every stored row, including rows skipped below for a missing team.
            mUiTextCurrentMatchesCount.setText(String.valueOf(topLives.size()));
            
            // Building is posted to the view queue so it runs after layout, when getHeight of the
            // label is measured; team logos are sized as squares of that height.
            mUiTextCurrentMatches.post(new Runnable() {
                @Override
                public void run() {

                    mUiLinearCurrentMatches.removeAllViews();

                    for (TopLive topLive : topLives) {
                        // Rows without both teams are skipped, and a failure while building one
                        // row is printed and skips only that row.
                        if (topLive.getTeam1() == null || topLive.getTeam2() == null)
                            continue;
                        try {
                            View uiViewMatch = getLayoutInflater(null).inflate(
                                    R.layout.item_top_lives, null);
                            TextView uiTextTeam1 = (TextView) uiViewMatch.findViewById(R.id.text_team_1);
                            uiTextTeam1.setTypeface(Utils.getTypeFace(getActivity()));
                            uiViewMatch.setOnClickListener(mTopLivesClickListener);
                            uiTextTeam1.setText(topLive.getTeam1().getName());
                            uiViewMatch.setTag(topLive);

                            ImageView uiImageTeam1 = (ImageView) uiViewMatch.findViewById(R.id.image_team1);
                            uiImageTeam1.getLayoutParams().width = mUiTextCurrentMatches.getHeight();
                            uiImageTeam1.getLayoutParams().height = mUiTextCurrentMatches.getHeight();

                            Utils.getImageLoader(getActivity()).displayImage(topLive.getTeam1().getImage(),
                                    uiImageTeam1, Utils.getImageLoaderDisplayOptions());

                            TextView uiTextTeam2 = (TextView) uiViewMatch.findViewById(R.id.text_team_2);
                            uiTextTeam2.setTypeface(Utils.getTypeFace(getActivity()));

                            uiTextTeam2.setText(topLive.getTeam2().getName());

                            ImageView uiImageTeam2 = (ImageView) uiViewMatch.findViewById(R.id.image_team2);
                            uiImageTeam2.getLayoutParams().width = mUiTextCurrentMatches.getHeight();
                            uiImageTeam2.getLayoutParams().height = mUiTextCurrentMatches.getHeight();
                            Utils.getImageLoader(getActivity()).displayImage(topLive.getTeam2().getImage(),
                                    uiImageTeam2, Utils.getImageLoaderDisplayOptions());

                            TextView uiTextScore = (TextView) uiViewMatch.findViewById(R.id.text_score);
                            uiTextScore.setTypeface(Utils.getTypeFace(getActivity()));
                            uiTextScore.setText(topLive.getScore1() + " - "
                                    + topLive.getScore2());

                            mUiLinearCurrentMatches.addView(uiViewMatch,
                                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Looks up the id as a live match first and as a plain match only if none is found. The label
     * is set only when the championship and both teams resolve, in the form "championship: team1 -
     * team2"; the screen view is sent before the event.
     */
    public void sendAnalytics(Tracker tracker, long idTopLive) {
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
        
        LiveMatch liveMatch = LiveMatch.getById(getActivity(), idTopLive);
        Match match = null;
        
        Championship championship = null;
        Team team1 = null;
        Team team2 = null;
        
        if (liveMatch == null) {
            match = Match.getById(getActivity(), idTopLive);
            if (match != null) {
                championship = Championship.getById(getActivity(), match.getChampionshipId());
                team1 = Team.getById(getActivity(), match.getTeam1Id());
                team2 = Team.getById(getActivity(), match.getTeam2Id());
            }
        }
        else {
            championship = Championship.getById(getActivity(), liveMatch.getChampionshipId());
            team1 = Team.getById(getActivity(), liveMatch.getTeam1Id());
            team2 = Team.getById(getActivity(), liveMatch.getTeam2Id());
        }
        if ((liveMatch != null || match != null) && championship != null && team1 != null && team2 != null)
            event.setLabel(championship.getName() + ": " + team1.getName() + " - " + team2.getName());
        event.setCategory("Match");
        String name = "/Home Page/Match";
        event.setAction("Home Page");
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.send(event.build());
    }
    
    /**
     * The category is Flash when the type equals TYPE_FLASH ignoring case and News for any other
     * type; the title goes both in a custom field and in the label, and the event is sent before
     * the screen view.
     */
    public void sendAnalytics(Tracker tracker, News news) {
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
        event.set(ANALYTICS_KEY_NEWS, news.getTitle());
        String name = null;
        if (news.getType().equalsIgnoreCase(News.TYPE_FLASH)) {
            name = "/Home Page/Flash";
            event.setCategory("Flash");
        }
        else {
            name = "/Home Page/News";
            event.setCategory("News");
        }
        event.setAction("Home Page");
        event.setLabel(news.getTitle());
        tracker.send(event.build());
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
    
    @Override
    public void sendAnalyticsEvent(Tracker tracker) {
        // Sends only a screen view for the home page, with no event.
        String name = "Home Page";
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
