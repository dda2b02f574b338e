/*
 * Shows a mixed list of news and sponsored entries, each wrapped in a NewsItem, either expanded
 * with image and date row or collapsed to mostly the title. Two flags drive rendering:
 * mIsExpanded, changed by toggleExpanded or setExpanded, and mShowFlashTag, which decides whether
 * flash news shows its label. getView lays out a row in three passes: the expanded state first,
 * then the flash rules, then the news-or-ad text and background. Where passes touch the same view,
 * the later one wins.
 */
package com.valberex.fm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valberex.fm.R;
import com.valberex.fm.adapters.items.NewsItem;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.News;
import com.valberex.fm.ui.base.FMBaseAdapter;

import java.util.ArrayList;

public class DetailsNewsAdapter extends FMBaseAdapter {

    private boolean mIsExpanded;
    private boolean mShowFlashTag;

    private ArrayList<NewsItem> mNews;
    private LayoutInflater mInflater;
    private Context mContext;

    public DetailsNewsAdapter(Context context, LayoutInflater inflater, ArrayList<NewsItem> news) {
        mInflater = inflater;
        mContext = context;
        mNews = news;
    }

    /**
     * Copies into the list held since construction; clearing first means passing that same list
     * would empty it.
     */
    public void setNews(ArrayList<NewsItem> news) {
        mNews.clear();
        mNews.addAll(news);
        notifyDataSetChanged();
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void toggleExpanded() {
        mIsExpanded = !mIsExpanded;
        notifyDataSetChanged();
    }

    /**
     * Unlike toggleExpanded, this does not call notifyDataSetChanged, so visible rows change only
     * when the list next redraws them.
     */
    public void setExpanded(boolean isExpanded) {
        mIsExpanded = isExpanded;
    }

    public boolean showFlashTag() {
        return mShowFlashTag;
    }

    /**
     * Like setExpanded, this does not refresh the list by itself.
     */
    public void setShowFlashTag(boolean showFlashTag) {
        mShowFlashTag = showFlashTag;
    }

    /**
     * Returns 0 instead of -1 when the news is not found, so the result can be used directly as a
     * position.
     */
    public int indexOf(News news) {
        int index = mNews.indexOf(news);
        return index < 0 ? 0 : index;
    }

    @Override
    public int getCount() {
        return mNews.size();
    }

    @Override
    public NewsItem getItem(int position) {
        return mNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every sponsored entry reports id 0; only news entries use the news id.
        return getItem(position).getType() == NewsItem.TYPE_NEWS ? mNews.get(position).getNews().getId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_details_news, null);

            Tag tag = new Tag();
            tag.uiImageNews = (ImageView) convertView.findViewById(R.id.image_news);

            tag.uiTextFlash = (TextView) convertView.findViewById(R.id.text_flash);
            tag.uiTextFlash.setTypeface(Utils.getTypeFace(mContext));

            tag.uiTextDate = (TextView) convertView.findViewById(R.id.text_date);
            tag.uiTextDate.setTypeface(Utils.getTypeFace(mContext));

            tag.uiTextTitle = (TextView) convertView.findViewById(R.id.text_title);
            tag.uiTextTitle.setTypeface(Utils.getTypeFace(mContext));

            tag.uiTextDateCommentsCount = (TextView) convertView.findViewById(R.id.text_date_comments_count);
            tag.uiTextDateCommentsCount.setTypeface(Utils.getTypeFace(mContext));

            tag.uiTextTitleCommentsCount = (TextView) convertView.findViewById(R.id.text_title_comments_count);
            tag.uiTextTitleCommentsCount.setTypeface(Utils.getTypeFace(mContext));

            tag.uiLinearDate = (LinearLayout) convertView.findViewById(R.id.linear_date);

            tag.uiLinearNews = (LinearLayout) convertView.findViewById(R.id.linear_news);

            convertView.setTag(tag);
        }

        Tag tag = (Tag) convertView.getTag();
        NewsItem newsItem = getItem(position);

        // A layout without an image_news view takes the second branch, where only the date row and
        // the count labels are switched.
        if (tag.uiImageNews != null) {
            if (isExpanded()) {
                tag.uiImageNews.setVisibility(View.VISIBLE);
                tag.uiLinearDate.setVisibility(View.VISIBLE);

                tag.uiTextTitleCommentsCount.setVisibility(View.GONE);
                tag.uiTextDateCommentsCount.setVisibility(View.VISIBLE);

                // Only items whose News type is TYPE_NEWS load their thumbnail, center-cropped.
                // Every other item, ads and flash news included, loads the item's ad image scaled
                // to fit inside. Both cases use the same 20 to 80 weight split.
                if (newsItem.getType() == NewsItem.TYPE_NEWS && newsItem.getNews().getType().equals(News.TYPE_NEWS)) {
                    tag.uiImageNews.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ((LinearLayout.LayoutParams) tag.uiImageNews.getLayoutParams()).weight = 20;
                    ((LinearLayout.LayoutParams) tag.uiLinearNews.getLayoutParams()).weight = 80;

                    Utils.getImageLoader(mContext).displayImage(newsItem.getNews().getThumb(), tag.uiImageNews, Utils.getImageLoaderDisplayOptions());
                    tag.uiImageNews.setVisibility(View.VISIBLE);
                }
                else {
                    tag.uiImageNews.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    ((LinearLayout.LayoutParams) tag.uiImageNews.getLayoutParams()).weight = 20;
                    ((LinearLayout.LayoutParams) tag.uiLinearNews.getLayoutParams()).weight = 80;

                    Utils.getImageLoader(mContext).displayImage(newsItem.getAdImage(), tag.uiImageNews, Utils.getImageLoaderDisplayOptions());
                    tag.uiImageNews.setVisibility(View.VISIBLE);
                }
            } else {
                // Collapsed rows drop the image and date row, move the comment count next to the
                // title and give the text column the full weight of 100.
                tag.uiImageNews.setVisibility(View.GONE);
                tag.uiLinearDate.setVisibility(View.GONE);
                tag.uiTextDateCommentsCount.setVisibility(View.GONE);
                tag.uiTextTitleCommentsCount.setVisibility(View.VISIBLE);

                ((LinearLayout.LayoutParams) tag.uiLinearNews.getLayoutParams()).weight = 100;
            }
        } else {
            if (isExpanded()) {
                tag.uiLinearDate.setVisibility(View.VISIBLE);

                tag.uiTextTitleCommentsCount.setVisibility(View.GONE);
                tag.uiTextDateCommentsCount.setVisibility(View.VISIBLE);
            } else {
                // In this layout the collapsed state hides both counts.
                tag.uiLinearDate.setVisibility(View.GONE);

                tag.uiTextDateCommentsCount.setVisibility(View.GONE);
                tag.uiTextTitleCommentsCount.setVisibility(View.GONE);
            }
        }

        // Flash news shows its label only when mShowFlashTag is set. In either case it gets one
        // minimum title line and hides both counts, overriding the expanded pass. For example, a
        // collapsed flash row with the flag off ends with no image, no date row and no count, only
        // the title.
        if (newsItem.getType() == NewsItem.TYPE_NEWS && newsItem.getNews().getType().equals(News.TYPE_FLASH) && showFlashTag()) {
            tag.uiTextTitle.setMinLines(1);
            tag.uiTextFlash.setVisibility(View.VISIBLE);

            tag.uiTextTitleCommentsCount.setVisibility(View.GONE);
            tag.uiTextDateCommentsCount.setVisibility(View.GONE);
        } else if (newsItem.getType() == NewsItem.TYPE_NEWS && newsItem.getNews().getType().equals(News.TYPE_FLASH)) {
            tag.uiTextTitle.setMinLines(1);
            tag.uiTextFlash.setVisibility(View.GONE);

            tag.uiTextTitleCommentsCount.setVisibility(View.GONE);
            tag.uiTextDateCommentsCount.setVisibility(View.GONE);
        } else {
            tag.uiTextTitle.setMinLines(2);
            tag.uiTextFlash.setVisibility(View.GONE);
        }

        if (newsItem.getType() == NewsItem.TYPE_NEWS) {
            tag.uiTextDate.setVisibility(View.VISIBLE);

            tag.uiTextTitle.setText(newsItem.getNews().getTitle());
            // The background is set in both branches because a recycled row may switch between
            // news and ad.
            convertView.setBackgroundResource(R.drawable.bg_list_item);
            tag.uiTextDate.setText(Utils.newsDateToString(mContext, newsItem.getNews().getDate()));
            tag.uiTextDateCommentsCount.setText(String.valueOf(newsItem.getNews().getCommentsCount()));
            tag.uiTextTitleCommentsCount.setText(String.valueOf(newsItem.getNews().getCommentsCount()));

        } else {
            tag.uiTextDate.setVisibility(View.VISIBLE);
            // The date row is forced visible for ads even when collapsed, so the sponsored label
            // always shows.
            tag.uiLinearDate.setVisibility(View.VISIBLE);

            tag.uiTextDate.setText(R.string.label_sponsored);
            tag.uiTextTitle.setText(newsItem.getAdSubtitle());

            tag.uiTextDateCommentsCount.setVisibility(View.GONE);
            tag.uiTextTitleCommentsCount.setVisibility(View.GONE);
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ad));
        }

        return convertView;
    }

    private class Tag {
        public LinearLayout uiLinearNews;
        public LinearLayout uiLinearDate;
        public ImageView uiImageNews;
        public TextView uiTextTitle;
        public TextView uiTextFlash;
        public TextView uiTextDate;
        public TextView uiTextDateCommentsCount;
        public TextView uiTextTitleCommentsCount;
    }
}
