/*
 * Feeds a list of teams into rows that show each team's logo, name and a count of its news.
 * getView inflates a row only when no recycled view is passed in, keeps the row's child views in a
 * Tag stored on the row, then fills them for the team at that position. The news count is read
 * through News on every bind, so it follows storage at the time the row is drawn.
 */
package com.valberex.fm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valberex.fm.R;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.News;
import com.valberex.fm.objects.Team;
import com.valberex.fm.ui.base.FMBaseAdapter;

import java.util.ArrayList;

public class ClubAdpater extends FMBaseAdapter {

    private ArrayList<Team> mTeams;
    private LayoutInflater mInflater;
    private Context mContext;

    public ClubAdpater(Context context, LayoutInflater inflater, ArrayList<Team> teams) {
        mContext = context;
        mInflater = inflater;
        mTeams = teams;
    }

    @Override
    public int getCount() {
        return mTeams.size();
    }

    @Override
    public Team getItem(int position) {
        return mTeams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mTeams.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Lookup of child views and typeface setup run once per inflated row; recycled rows reuse
        // the cached Tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_club, null);

            Tag tag = new Tag();
            tag.uiImageLogo = (ImageView) convertView.findViewById(R.id.image_logo);

            tag.uiTextTeam = (TextView) convertView.findViewById(R.id.text_team);
            tag.uiTextTeam.setTypeface(Utils.getTypeFace(mContext));

            tag.uiTextCount = (TextView) convertView.findViewById(R.id.text_count);
            tag.uiTextCount.setTypeface(Utils.getTypeFace(mContext));

            convertView.setTag(tag);
        }

        Team team = getItem(position);
        Tag tag = (Tag) convertView.getTag();

        Utils.getImageLoader(mContext).displayImage(team.getImage(), tag.uiImageLogo, Utils.getImageLoaderDisplayOptions());
        tag.uiTextTeam.setText(team.getName());

        // A count of zero or less hides the label with GONE so it takes no space; the else branch
        // is needed because a recycled row may still show the previous team's count.
        int newsCount = News.countFromLastSyncByTeam(mContext, team.getId());
        if (newsCount > 0) {
            tag.uiTextCount.setText(mContext.getString(R.string.label_news_count, newsCount));
            tag.uiTextCount.setVisibility(View.VISIBLE);
        } else {
            tag.uiTextCount.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class Tag {
        public ImageView uiImageLogo;
        public TextView uiTextTeam;
        public TextView uiTextCount;
    }
}
