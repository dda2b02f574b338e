/*
 * Shows a list of news as rows with an optional thumbnail, a title, a date and a comment count,
 * and lets callers replace the whole list through setNews. Each row's child views are looked up
 * once and kept in a Tag. Every bind resets visibility, minimum title lines and layout weights
 * from the news item, because rows are recycled and would otherwise keep the previous item's
 * state.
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
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.News;
import com.valberex.fm.ui.base.FMBaseAdapter;

import java.util.ArrayList;

public class ClubNewsAdapter extends FMBaseAdapter {

    private ArrayList<News> mNews;
    private LayoutInflater mInflater;
    private Context mContext;

    public ClubNewsAdapter(Context context, LayoutInflater inflater, ArrayList<News> news) {
        mInflater = inflater;
        mContext = context;
        mNews = news;
    }

    /**
     * Copies into the list held since construction instead of swapping the reference; since it
     * clears first, passing that same list here would leave it empty.
     */
    public void setNews(ArrayList<News> news) {
        mNews.clear();
        mNews.addAll(news);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNews.size();
    }

    @Override
    public News getItem(int position) {
        return mNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mNews.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_club_news, null);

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
        News news = getItem(position);

        // Flash items get one minimum title line, the flash label and no comment count; other
        // items get two minimum lines and show the count beside the date. The count beside the
        // title is hidden in both branches.
        if (news.getType().equals(News.TYPE_FLASH)) {
            tag.uiTextTitle.setMinLines(1);
            tag.uiTextFlash.setVisibility(View.VISIBLE);
            tag.uiTextTitleCommentsCount.setVisibility(View.GONE);
            tag.uiTextDateCommentsCount.setVisibility(View.GONE);
        } else {
            tag.uiTextTitle.setMinLines(2);
            tag.uiTextFlash.setVisibility(View.GONE);
            tag.uiTextTitleCommentsCount.setVisibility(View.GONE);
            tag.uiTextDateCommentsCount.setVisibility(View.VISIBLE);
        }

        // Reset to visible first so a row that last held an item without a thumbnail shows its
        // image again.
        tag.uiImageNews.setVisibility(View.VISIBLE);
        tag.uiLinearDate.setVisibility(View.VISIBLE);

        // With a thumbnail, the image and text columns split the row 20 to 80 by weight; without
        // one, the image is GONE and a text weight of 100 fills the row. For example, a recycled
        // row moving from a thumbless item to one with a thumb has its text weight set from 100
        // back to 80.
        if (news.getThumb() != null) {
            ((LinearLayout.LayoutParams) tag.uiImageNews.getLayoutParams()).weight = 20;
            ((LinearLayout.LayoutParams) tag.uiLinearNews.getLayoutParams()).weight = 80;

            Utils.getImageLoader(mContext).displayImage(news.getThumb(), tag.uiImageNews, Utils.getImageLoaderDisplayOptions());
            tag.uiImageNews.setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout.LayoutParams) tag.uiLinearNews.getLayoutParams()).weight = 100;
            tag.uiImageNews.setVisibility(View.GONE);
        }

        tag.uiTextTitle.setText(news.getTitle());
        tag.uiTextDate.setText(Utils.newsDateToString(mContext, news.getDate()));
        tag.uiTextDateCommentsCount.setText(String.valueOf(news.getCommentsCount()));
        tag.uiTextTitleCommentsCount.setText(String.valueOf(news.getCommentsCount()));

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
