/*
 * Binds a list of rows to a home news screen, where each row holds up to four cards and each card
 * shows either a news entry or a sponsored ad. The adapter keeps the row list it was built with
 * and refills it in setNews. On first use of a row view, getView looks up each card's child views
 * once, styles them, and caches them in a Tag. On every bind it rewrites each card's text, images,
 * colours and visibility from the NewsItem at the matching array index. Card containers store
 * their NewsItem as their view tag, so onClick can hand the tapped item to the registered
 * NewsClickListener.
 */
package com.valberex.fm.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valberex.fm.R;
import com.valberex.fm.adapters.items.NewsItem;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.News;
import com.valberex.fm.ui.base.FMBaseAdapter;
import com.valberex.fm.ui.listeners.NewsClickListener;

import java.util.ArrayList;

/**
 * Each list position is one NewsItem array, and slot n of the row layout renders element n-1 of
 * that array; the adapter is also the click listener for every card container it creates.
 */
public class HomeNewsAdapter extends FMBaseAdapter implements View.OnClickListener {

    /**
     * View holder for one inflated row, with one set of fields per card slot. A slot's fields stay
     * null when the layout has no container with that slot's id, and every later use of a slot is
     * guarded by a null check on its LinearLayout field.
     */
    private class Tag {
        public FrameLayout uiFrameImage1;
        public FrameLayout uiFrameImage2;
        public FrameLayout uiFrameImage3;
        public FrameLayout uiFrameImage4;
        public ImageView   uiImage1;
        public ImageView   uiImage2;
        public ImageView   uiImage3;
        public ImageView   uiImage4;
        public LinearLayout uiLinearNews1;
        public LinearLayout uiLinearNews2;
        public LinearLayout uiLinearNews3;
        public LinearLayout uiLinearNews4;
        public TextView    uiTextCommentsCount1;
        public TextView    uiTextCommentsCount2;
        public TextView    uiTextCommentsCount3;
        public TextView    uiTextCommentsCount4;
        public TextView    uiTextDate1;
        public TextView    uiTextDate2;
        public TextView    uiTextDate3;
        public TextView    uiTextDate4;
        public TextView    uiTextFlashDate1;
        public TextView    uiTextFlashDate2;
        public TextView    uiTextFlashDate3;
        public TextView    uiTextFlashDate4;
        public TextView    uiTextTitle1;
        public TextView    uiTextTitle2;
        public TextView    uiTextTitle3;
        public TextView    uiTextTitle4;
        public TextView    uiTextStart1;
        public TextView    uiTextStart2;
        public TextView    uiTextStart3;
        public TextView    uiTextStart4;
        public TextView    uiTextSponsored1;
        public TextView    uiTextSponsored2;
        public TextView    uiTextSponsored3;
        public TextView    uiTextSponsored4;
    }
    /**
     * Receives card taps from onClick; it may stay null, in which case taps are ignored.
     */
    private NewsClickListener mListener;

    private Context            mContext;
    private LayoutInflater     mInflater;
    /**
     * When false, ad cards hide their image frame but keep the flash-date line's space as
     * INVISIBLE; when true, they show the image frame and remove the flash-date line.
     */
    private boolean            mAdShowImage;
    /**
     * Pixel height forced onto every card image when a row is inflated, so all thumbnails share
     * one height whatever their source size.
     */
    private int                mImageHeight;
    /**
     * The same list instance the caller passed to the constructor, so setNews changes that
     * caller's list in place. Each array's length must be at least the number of card slots in the
     * row layout, because getView indexes up to that slot count.
     */
    private ArrayList<NewsItem[]> mNews;

    /**
     * Stores its arguments without copying or checking them; the inflater is later used to build
     * every new row.
     */
    public HomeNewsAdapter(Context context, LayoutInflater inflater, ArrayList<NewsItem[]> news, int imageHeight, boolean showAdImage) {
        mImageHeight = imageHeight;
        mAdShowImage = showAdImage;
        mInflater = inflater;
        mContext = context;

        mNews = news;
    }

    /**
     * Replaces the contents of the held list rather than the reference, then asks attached list
     * views to rebind, which runs getView again for each visible row.
     */
    public void setNews(ArrayList<NewsItem[]> news) {
        mNews.clear();
        mNews.addAll(news);

        notifyDataSetChanged();
    }

    /**
     * Replaces any earlier listener; passing null turns card taps into no-ops.
     */
    public void setOnNewsClickListener(NewsClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mNews.size();
    }

    @Override
    public NewsItem[] getItem(int position) {
        return mNews.get(position);
    }

    /**
     * Returns 0 for every position, so row ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Disables selection of whole rows so that only the individual card containers, which have
     * their own click listener, respond to taps.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds or reuses a row view, then binds up to four cards from the NewsItem array at this
        // position.
        View contentView;
        // A null convertView means no recycled row is available, so views are inflated and looked
        // up once here; recycled rows reuse the cached Tag and skip every findViewById call.
        if (convertView == null) {
            contentView = mInflater.inflate(R.layout.item_home_news, null);

            Tag tag = new Tag();

            tag.uiLinearNews1 = (LinearLayout) contentView.findViewById(R.id.linear_news_1);
            // The null check lets row layouts that lack this slot still work; the binding code
            // below skips any slot whose container was not found.
            if (tag.uiLinearNews1 != null) {
                tag.uiTextSponsored1 = (TextView) contentView.findViewById(R.id.text_sponsored_1);
                // The container, not the whole row, receives clicks, and onClick reads the
                // NewsItem that binding later stores as this container's tag.
                tag.uiLinearNews1.setOnClickListener(this);
                tag.uiFrameImage1 = (FrameLayout) contentView.findViewById(R.id.frame_image_1);
                tag.uiImage1 = (ImageView) contentView.findViewById(R.id.image_news_1);
                // Done only at inflation because the height is the same for every row, so a
                // recycled row already has it.
                tag.uiImage1.getLayoutParams().height = mImageHeight;
                tag.uiTextDate1 = (TextView) contentView.findViewById(R.id.text_date_1);
                // Typefaces are applied once per inflated view; the title uses the bold face and
                // the other text fields use the regular one.
                tag.uiTextDate1.setTypeface(Utils.getTypeFace(mContext));
                tag.uiTextCommentsCount1 = (TextView) contentView.findViewById(R.id.text_comments_count_1);
                tag.uiTextCommentsCount1.setTypeface(Utils.getTypeFace(mContext));
                tag.uiTextFlashDate1 = (TextView) contentView.findViewById(R.id.text_flash_date_1);
                tag.uiTextFlashDate1.setTypeface(Utils.getTypeFace(mContext));
                tag.uiTextTitle1 = (TextView) contentView.findViewById(R.id.text_title_1);
                tag.uiTextTitle1.setTypeface(Utils.getTypeFaceBold(mContext));
                tag.uiTextStart1 = (TextView) contentView.findViewById(R.id.text_start_1);
                tag.uiTextStart1.setTypeface(Utils.getTypeFace(mContext));
            }

            tag.uiLinearNews2 = (LinearLayout) contentView.findViewById(R.id.linear_news_2);
            if (tag.uiLinearNews2 != null) {
                tag.uiTextSponsored2 = (TextView) contentView.findViewById(R.id.text_sponsored_2);
                tag.uiLinearNews2.setOnClickListener(this);
                tag.uiFrameImage2 = (FrameLayout) contentView.findViewById(R.id.frame_image_2);
                tag.uiImage2 = (ImageView) contentView.findViewById(R.id.image_news_2);
                tag.uiImage2.getLayoutParams().height = mImageHeight;
                tag.uiTextDate2 = (TextView) contentView.findViewById(R.id.text_date_2);
                tag.uiTextDate2.setTypeface(Utils.getTypeFace(mContext));
                tag.uiTextCommentsCount2 = (TextView) contentView.findViewById(R.id.text_comments_count_2);
                tag.uiTextCommentsCount2.setTypeface(Utils.getTypeFace(mContext));
                tag.uiTextFlashDate2 = (TextView) contentView.findViewById(R.id.text_flash_date_2);
                tag.uiTextFlashDate2.setTypeface(Utils.getTypeFace(mContext));
                tag.uiTextTitle2 = (TextView) contentView.findViewById(R.id.text_title_2);
                tag.uiTextTitle2.setTypeface(Utils.getTypeFaceBold(mContext));
                tag.uiTextStart2 = (TextView) contentView.findViewById(R.id.text_start_2);
                tag.uiTextStart2.setTypeface(Utils.getTypeFace(mContext));
            }

            tag.uiLinearNews3 = (LinearLayout) contentView.findViewById(R.id.linear_news_3);
            if (tag.uiLinearNews3 != null) {
                tag.uiTextSponsored3 = (TextView) contentView.findViewById(R.id.text_sponsored_3);
                tag.uiLinearNews3.setOnClickListener(this);
                tag.uiFrameImage3 = (FrameLayout) contentView.findViewById(R.id.frame_image_3);
                tag.uiImage3 = (ImageView) contentView.findViewById(R.id.image_news_3);
                tag.uiImage3.getLayoutParams().height = mImageHeight;
                tag.uiTextDate3 = (TextView) contentView.findViewById(R.id.text_date_3);
                tag.uiTextDate3.setTypeface(Utils.getTypeFace(mContext));
                tag.uiTextCommentsCount3 = (TextView) contentView.findViewById(R.id.text_comments_count_3);
                tag.uiTextCommentsCount3.setTypeface(Utils.getTypeFace(mContext));
                tag.uiTextFlashDate3 = (TextView) contentView.findViewById(R.id.text_flash_date_3);
                tag.uiTextFlashDate3.setTypeface(Utils.getTypeFace(mContext));
                tag.uiTextTitle3 = (TextView) contentView.findViewById(R.id.text_title_3);
                tag.uiTextTitle3.setTypeface(Utils.getTypeFaceBold(mContext));
                tag.uiTextStart3 = (TextView) contentView.findViewById(R.id.text_start_3);
                tag.uiTextStart3.setTypeface(Utils.getTypeFace(mContext));
            }

            tag.uiLinearNews4 = (LinearLayout) contentView.findViewById(R.id.linear_news_4);
            if (tag.uiLinearNews4 != null) {
                tag.uiTextSponsored4 = (TextView) contentView.findViewById(R.id.text_sponsored_4);
                tag.uiLinearNews4.setOnClickListener(this);
                tag.uiFrameImage4 = (FrameLayout) contentView.findViewById(R.id.frame_image_4);
                tag.uiImage4 = (ImageView) contentView.findViewById(R.id.image_news_4);
                tag.uiImage4.getLayoutParams().height = mImageHeight;
                tag.uiTextDate4 = (TextView) contentView.findViewById(R.id.text_date_4);
                tag.uiTextDate4.setTypeface(Utils.getTypeFace(mContext));
                tag.uiTextCommentsCount4 = (TextView) contentView.findViewById(R.id.text_comments_count_4);
                tag.uiTextCommentsCount4.setTypeface(Utils.getTypeFace(mContext));
                tag.uiTextFlashDate4 = (TextView) contentView.findViewById(R.id.text_flash_date_4);
                tag.uiTextFlashDate4.setTypeface(Utils.getTypeFace(mContext));
                tag.uiTextTitle4 = (TextView) contentView.findViewById(R.id.text_title_4);
                tag.uiTextTitle4.setTypeface(Utils.getTypeFaceBold(mContext));
                tag.uiTextStart4 = (TextView) contentView.findViewById(R.id.text_start_4);
                tag.uiTextStart4.setTypeface(Utils.getTypeFace(mContext));
            }

            // Attaching the holder here is what lets the shared code below read it back for both
            // new and recycled rows.
            contentView.setTag(tag);
        } else {
            contentView = convertView;
        }

        // From here on, the code must overwrite every state it shows, because a recycled row may
        // still carry the text, colours and visibility of a different item.
        Tag tag = (Tag) contentView.getTag();

        // Slots are filled in index order; for example, an array of {news, ad, null, null} in a
        // four-slot layout shows a news card, an ad card and two invisible slots.
        NewsItem item[] = getItem(position);

        // item type 1 is a news entry, type 0 is a sponsored ad
        if (tag.uiLinearNews1 != null && item[0] != null) {
            // Date shown and sponsored label removed for news, undoing ad state left on a recycled
            // view.
            if (item[0].getType() == NewsItem.TYPE_NEWS) {
                tag.uiTextDate1.setVisibility(View.VISIBLE);
                tag.uiTextSponsored1.setVisibility(View.GONE);

                // Flash entries drop the image frame and show their date in the flash-date line,
                // with the title and opening text each limited to four lines.
                if(item[0].getNews().getType().equals(News.TYPE_FLASH)) {
                    tag.uiTextTitle1.setMaxLines(4);
                    tag.uiTextStart1.setMaxLines(4);
                    tag.uiFrameImage1.setVisibility(View.GONE);
                    tag.uiTextFlashDate1.setVisibility(View.VISIBLE);

                } else if(item[0].getNews().getType().equals(News.TYPE_NEWS)) {
                    // Regular news shows the thumbnail frame and hides the flash-date line; the
                    // image loader fetches the thumb URL into the cached ImageView.
                    tag.uiFrameImage1.setVisibility(View.VISIBLE);
                    tag.uiTextFlashDate1.setVisibility(View.GONE);

                    String imageUrl = item[0].getNews().getThumb();
                    Utils.getImageLoader(mContext).displayImage(imageUrl, tag.uiImage1, Utils.getImageLoaderDisplayOptions());
                }
                // These fields are set for both news types; the flash-date text is filled even
                // when that line is hidden, so it is correct whenever the flash branch shows it.
                tag.uiTextCommentsCount1.setVisibility(View.VISIBLE);
                tag.uiLinearNews1.setBackgroundColor(mContext.getResources().getColor(R.color.bg_news));
                tag.uiTextDate1.setText(Utils.newsDateToString(mContext, item[0].getNews().getDate()));
                tag.uiTextCommentsCount1.setText(String.valueOf(item[0].getNews().getCommentsCount()));
                tag.uiTextFlashDate1.setText(Utils.newsDateToString(mContext, item[0].getNews().getDate()));

                tag.uiTextTitle1.setText(item[0].getNews().getTitle());
                // A stored opening text is shown unchanged; otherwise one is built from the full
                // content.
                if (item[0].getNews().getStart() != null) {
                    tag.uiTextStart1.setText(item[0].getNews().getStart());
                } else {
                    // The content is parsed as HTML to plain text, trimmed, then cut to at most
                    // 200 characters. For example, 350 characters of text become their first 200,
                    // while 50 characters are shown whole.
                    String start = Html.fromHtml(item[0].getNews().getContent()).toString().trim();
                    tag.uiTextStart1.setText(start.substring(0, Math.min(200, start.length())));
                }
            } else if (item[0].getType() == NewsItem.TYPE_AD) {
                // The ad branch reverses the news state: the date and comment count are removed,
                // the sponsored label is shown, and the ad background colour is applied.
                String imageUrl = item[0].getAdImage();

                tag.uiTextDate1.setVisibility(View.GONE);
                tag.uiTextSponsored1.setVisibility(View.VISIBLE);
                tag.uiTextCommentsCount1.setVisibility(View.GONE);
                tag.uiTextTitle1.setText(item[0].getAdTitle().trim());
                tag.uiLinearNews1.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ad));

                // The ad image is loaded whether or not the frame is shown, so the ImageView also
                // stops showing a recycled news thumbnail.
                Utils.getImageLoader(mContext).displayImage(imageUrl, tag.uiImage1, Utils.getImageLoaderDisplayOptions());

                // INVISIBLE keeps the flash-date line's space in the layout while GONE removes it,
                // so the two branches produce different card heights.
                if (mAdShowImage) {
                    tag.uiTextFlashDate1.setVisibility(View.GONE);
                    tag.uiFrameImage1.setVisibility(View.VISIBLE);
                } else {
                    tag.uiTextFlashDate1.setVisibility(View.INVISIBLE);
                    tag.uiFrameImage1.setVisibility(View.GONE);
                }

                // The 200-character test is made on the raw subtitle. Only a longer subtitle is
                // parsed as HTML, trimmed and cut. For example, 250 raw characters that shrink to
                // 180 after parsing are shown in full, and 150 raw characters are shown trimmed
                // without HTML parsing.
                if (item[0].getAdSubtitle().length() > 200) {
                    String start = Html.fromHtml(item[0].getAdSubtitle()).toString().trim();
                    tag.uiTextStart1.setText(start.substring(0, Math.min(200, start.length())));
                } else {
                    tag.uiTextStart1.setText(item[0].getAdSubtitle().trim());
                }
            }

            // Storing the item on the container is what onClick later reads; it is rewritten on
            // every bind so a recycled card never reports a stale item.
            tag.uiLinearNews1.setTag(item[0]);
            // Visibility is restored explicitly because a recycled view may have been hidden by
            // the empty-slot branch below.
            tag.uiLinearNews1.setVisibility(View.VISIBLE);
        } else if (tag.uiLinearNews1 != null) {
            // A null entry hides the card but keeps its space, so the remaining cards keep their
            // positions and widths in the row.
            tag.uiLinearNews1.setVisibility(View.INVISIBLE);
        }

        // Slot two repeats slot one's binding with array index 1.
        if (tag.uiLinearNews2 != null && item[1] != null) {
            if (item[1].getType() == NewsItem.TYPE_NEWS) {
                tag.uiTextDate2.setVisibility(View.VISIBLE);
                tag.uiTextSponsored2.setVisibility(View.GONE);

                if(item[1].getNews().getType().equals(News.TYPE_FLASH)) {
                    tag.uiTextTitle2.setMaxLines(4);
                    tag.uiTextStart2.setMaxLines(4);
                    tag.uiFrameImage2.setVisibility(View.GONE);
                    tag.uiTextFlashDate2.setVisibility(View.VISIBLE);
                } else if(item[1].getNews().getType().equals(News.TYPE_NEWS)) {
                    tag.uiFrameImage2.setVisibility(View.VISIBLE);
                    tag.uiTextFlashDate2.setVisibility(View.GONE);

                    String imageUrl = item[1].getNews().getThumb();
                    Utils.getImageLoader(mContext).displayImage(imageUrl, tag.uiImage2, Utils.getImageLoaderDisplayOptions());
                }

                tag.uiTextCommentsCount2.setVisibility(View.VISIBLE);
                tag.uiLinearNews2.setBackgroundColor(mContext.getResources().getColor(R.color.bg_news));
                tag.uiTextDate2.setText(Utils.newsDateToString(mContext, item[1].getNews().getDate()));
                tag.uiTextCommentsCount2.setText(String.valueOf(item[1].getNews().getCommentsCount()));
                tag.uiTextFlashDate2.setText(Utils.newsDateToString(mContext, item[1].getNews().getDate()));

                tag.uiTextTitle2.setText(item[1].getNews().getTitle());
                if (item[1].getNews().getStart() != null) {
                    tag.uiTextStart2.setText(item[1].getNews().getStart());
                } else {
                    String start = Html.fromHtml(item[1].getNews().getContent()).toString().trim();
                    tag.uiTextStart2.setText(start.substring(0, Math.min(200, start.length())));
                }
            } else if (item[1].getType() == NewsItem.TYPE_AD) {
                String imageUrl = item[1].getAdImage();

                tag.uiTextDate2.setVisibility(View.GONE);
                tag.uiTextSponsored2.setVisibility(View.VISIBLE);
                tag.uiTextCommentsCount2.setVisibility(View.GONE);
                tag.uiTextTitle2.setText(item[1].getAdTitle().trim());
                tag.uiLinearNews2.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ad));

                Utils.getImageLoader(mContext).displayImage(imageUrl, tag.uiImage2, Utils.getImageLoaderDisplayOptions());

                if (mAdShowImage) {
                    tag.uiTextFlashDate2.setVisibility(View.GONE);
                    tag.uiFrameImage2.setVisibility(View.VISIBLE);
                } else {
                    tag.uiTextFlashDate2.setVisibility(View.INVISIBLE);
                    tag.uiFrameImage2.setVisibility(View.GONE);
                }

                if (item[1].getAdSubtitle().length() > 200) {
                    String start = Html.fromHtml(item[1].getAdSubtitle()).toString().trim();
                    tag.uiTextStart2.setText(start.substring(0, Math.min(200, start.length())));
                } else {
                    tag.uiTextStart2.setText(item[1].getAdSubtitle().trim());
                }
            }
            tag.uiLinearNews2.setTag(item[1]);
            tag.uiLinearNews2.setVisibility(View.VISIBLE);
        } else if (tag.uiLinearNews2 != null) {
            tag.uiLinearNews2.setVisibility(View.INVISIBLE);
        }

        // Slot three repeats slot one's binding with array index 2.
        if (tag.uiLinearNews3 != null && item[2] != null) {
            if (item[2].getType() == NewsItem.TYPE_NEWS) {
                tag.uiTextDate3.setVisibility(View.VISIBLE);
                tag.uiTextSponsored3.setVisibility(View.GONE);

                if(item[2].getNews().getType().equals(News.TYPE_FLASH)) {
                    tag.uiTextTitle3.setMaxLines(4);
                    tag.uiTextStart3.setMaxLines(4);
                    tag.uiFrameImage3.setVisibility(View.GONE);
                    tag.uiTextFlashDate3.setVisibility(View.VISIBLE);
                } else if(item[2].getNews().getType().equals(News.TYPE_NEWS)) {
                    tag.uiFrameImage3.setVisibility(View.VISIBLE);
                    tag.uiTextFlashDate3.setVisibility(View.GONE);

                    String imageUrl = item[2].getNews().getThumb();
                    Utils.getImageLoader(mContext).displayImage(imageUrl, tag.uiImage3, Utils.getImageLoaderDisplayOptions());
                }

                tag.uiTextCommentsCount3.setVisibility(View.VISIBLE);
                tag.uiLinearNews3.setBackgroundColor(mContext.getResources().getColor(R.color.bg_news));
                tag.uiTextDate3.setText(Utils.newsDateToString(mContext, item[2].getNews().getDate()));
                tag.uiTextCommentsCount3.setText(String.valueOf(item[2].getNews().getCommentsCount()));
                tag.uiTextFlashDate3.setText(Utils.newsDateToString(mContext, item[2].getNews().getDate()));

                tag.uiTextTitle3.setText(item[2].getNews().getTitle());
                if (item[2].getNews().getStart() != null) {
                    tag.uiTextStart3.setText(item[2].getNews().getStart());
                } else {
                    String start = Html.fromHtml(item[2].getNews().getContent()).toString().trim();
                    tag.uiTextStart3.setText(start.substring(0, Math.min(200, start.length())));
                }
            } else if (item[2].getType() == NewsItem.TYPE_AD) {
                String imageUrl = item[2].getAdImage();

                tag.uiTextDate3.setVisibility(View.GONE);
                tag.uiTextSponsored3.setVisibility(View.VISIBLE);
                tag.uiTextCommentsCount3.setVisibility(View.GONE);
                tag.uiTextTitle3.setText(item[2].getAdTitle().trim());
                tag.uiLinearNews3.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ad));

                Utils.getImageLoader(mContext).displayImage(imageUrl, tag.uiImage3, Utils.getImageLoaderDisplayOptions());

                if (mAdShowImage) {
                    tag.uiTextFlashDate3.setVisibility(View.GONE);
                    tag.uiFrameImage3.setVisibility(View.VISIBLE);
                } else {
                    tag.uiTextFlashDate3.setVisibility(View.INVISIBLE);
                    tag.uiFrameImage3.setVisibility(View.GONE);
                }

                if (item[2].getAdSubtitle().length() > 200) {
                    String start = Html.fromHtml(item[2].getAdSubtitle()).toString().trim();
                    tag.uiTextStart3.setText(start.substring(0, Math.min(200, start.length())));
                } else {
                    tag.uiTextStart3.setText(item[2].getAdSubtitle().trim());
                }
            }

            tag.uiLinearNews3.setTag(item[2]);
            tag.uiLinearNews3.setVisibility(View.VISIBLE);
        } else if (tag.uiLinearNews3 != null) {
            tag.uiLinearNews3.setVisibility(View.INVISIBLE);
        }

        // Slot four repeats slot one's binding with array index 3, which is read only when the
        // layout has a fourth container.
        if (tag.uiLinearNews4 != null && item[3] != null) {
            if (item[3].getType() == NewsItem.TYPE_NEWS) {
                tag.uiTextDate4.setVisibility(View.VISIBLE);
                tag.uiTextSponsored4.setVisibility(View.GONE);

                if(item[3].getNews().getType().equals(News.TYPE_FLASH)) {
                    tag.uiTextTitle4.setMaxLines(4);
                    tag.uiTextStart4.setMaxLines(4);
                    tag.uiFrameImage4.setVisibility(View.GONE);
                    tag.uiTextFlashDate4.setVisibility(View.VISIBLE);
                } else if(item[3].getNews().getType().equals(News.TYPE_NEWS)) {
                    tag.uiFrameImage4.setVisibility(View.VISIBLE);
                    tag.uiTextFlashDate4.setVisibility(View.GONE);

                    String imageUrl = item[3].getNews().getThumb();
                    Utils.getImageLoader(mContext).displayImage(imageUrl, tag.uiImage4, Utils.getImageLoaderDisplayOptions());
                }

                tag.uiTextCommentsCount4.setVisibility(View.VISIBLE);
                tag.uiLinearNews4.setBackgroundColor(mContext.getResources().getColor(R.color.bg_news));
                tag.uiTextDate4.setText(Utils.newsDateToString(mContext, item[3].getNews().getDate()));
                tag.uiTextCommentsCount4.setText(String.valueOf(item[3].getNews().getCommentsCount()));
                tag.uiTextFlashDate4.setText(Utils.newsDateToString(mContext, item[3].getNews().getDate()));

                tag.uiTextTitle4.setText(item[3].getNews().getTitle());
                if (item[3].getNews().getStart() != null) {
                    tag.uiTextStart4.setText(item[3].getNews().getStart());
                } else {
                    String start = Html.fromHtml(item[3].getNews().getContent()).toString().trim();
                    tag.uiTextStart4.setText(start.substring(0, Math.min(200, start.length())));
                }
            } else if (item[3].getType() == NewsItem.TYPE_AD) {
                String imageUrl = item[3].getAdImage();

                tag.uiTextDate4.setVisibility(View.GONE);
                tag.uiTextSponsored4.setVisibility(View.VISIBLE);
                tag.uiTextCommentsCount4.setVisibility(View.GONE);
                tag.uiTextTitle4.setText(item[3].getAdTitle().trim());
                tag.uiLinearNews4.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ad));

                Utils.getImageLoader(mContext).displayImage(imageUrl, tag.uiImage4, Utils.getImageLoaderDisplayOptions());

                if (mAdShowImage) {
                    tag.uiTextFlashDate4.setVisibility(View.GONE);
                    tag.uiFrameImage4.setVisibility(View.VISIBLE);
                } else {
                    tag.uiTextFlashDate4.setVisibility(View.INVISIBLE);
                    tag.uiFrameImage4.setVisibility(View.GONE);
                }

                if (item[3].getAdSubtitle().length() > 200) {
                    String start = Html.fromHtml(item[3].getAdSubtitle()).toString().trim();
                    tag.uiTextStart4.setText(start.substring(0, Math.min(200, start.length())));
                } else {
                    tag.uiTextStart4.setText(item[3].getAdSubtitle().trim());
                }
            }

            tag.uiLinearNews4.setTag(item[3]);
            tag.uiLinearNews4.setVisibility(View.VISIBLE);
        } else if (tag.uiLinearNews4 != null) {
            tag.uiLinearNews4.setVisibility(View.INVISIBLE);
        }

        // Returns the inflated or recycled row, now bound to this position.
        return contentView;
    }

    @Override
    public void onClick(View view) {
        // Taps before a listener is set, or after it is cleared, do nothing.
        if (mListener != null) {
            // The view is the tapped card container, and its tag is the NewsItem stored during the
            // most recent bind.
            mListener.onNewsClick((NewsItem) view.getTag());
        }
    }
}
