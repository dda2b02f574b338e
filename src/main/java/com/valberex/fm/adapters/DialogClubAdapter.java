/*
 * Backs an expandable list where each group is a championship and its children are that
 * championship's teams, each with a check box marking whether the user follows it.
 * mChampionshipTeams is indexed in parallel with mChampionships, so the team list at index i
 * belongs to the championship at index i. Check state is read from UserTeam on every child bind.
 * Clicks on either the box or the team name write the change straight to UserTeam through onClick.
 */
package com.valberex.fm.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valberex.fm.R;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.Championship;
import com.valberex.fm.objects.Team;
import com.valberex.fm.objects.UserTeam;

import java.util.ArrayList;

public class DialogClubAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    private ArrayList<Championship> mChampionships;
    private ArrayList<ArrayList<Team>> mChampionshipTeams;
    private LayoutInflater mInflater;
    private Context mContext;

    public DialogClubAdapter(Context context, LayoutInflater inflater, ArrayList<Championship> championships, ArrayList<ArrayList<Team>> championshipTeams) {
        mContext = context;
        mInflater = inflater;
        mChampionships = championships;
        mChampionshipTeams = championshipTeams;
    }

    @Override
    public Team getChild(int groupPosition, int childPosition) {
        return mChampionshipTeams.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mChampionshipTeams.get(groupPosition).get(childPosition).getId();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_dialog_club, null);

            Tag tag = new Tag();
            tag.uiImageLogo = (ImageView) convertView.findViewById(R.id.image_logo);

            tag.uiCheckTeam = (CheckBox) convertView.findViewById(R.id.check_team);
            // Both the check box and the team name send their clicks to this adapter's onClick.
            tag.uiCheckTeam.setOnClickListener(this);

            tag.uiTextTeam = (TextView) convertView.findViewById(R.id.text_team);
            tag.uiTextTeam.setTypeface(Utils.getTypeFace(mContext));
            tag.uiTextTeam.setOnClickListener(this);

            // The name view holds its check box as its tag so a click on the name can reach the
            // box; the box's own tag is the Team.
            tag.uiTextTeam.setTag(tag.uiCheckTeam);

            convertView.setTag(tag);
        }

        Team team = getChild(groupPosition, childPosition);
        Tag tag = (Tag) convertView.getTag();

        Utils.getImageLoader(mContext).displayImage(team.getImage(), tag.uiImageLogo, Utils.getImageLoaderDisplayOptions());
        tag.uiTextTeam.setText(team.getName());
        tag.uiCheckTeam.setChecked(UserTeam.hasTeam(mContext, team.getId()));
        // Set on each bind, not at inflation, because a recycled row may now show a different
        // team.
        tag.uiCheckTeam.setTag(team);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChampionshipTeams.get(groupPosition).size();
    }

    @Override
    public Championship getGroup(int groupPosition) {
        return mChampionships.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mChampionships.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mChampionships.get(groupPosition).getId();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflated root is itself a TextView, which the casts below rely on.
            convertView = mInflater.inflate(R.layout.item_dialog_championship, null);
            ((TextView) convertView).setTypeface(Utils.getTypeFaceBold(mContext));
        }

        Championship championship = getGroup(groupPosition);

        ((TextView) convertView).setText(championship.getName());

        // The arrow points up for an expanded group and down for a collapsed one.
        if (isExpanded) {
            ((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_arrow_up), null);
        } else {
            ((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ic_arrow_down), null);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from championship and team ids, so they stay the same when positions change.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is skipped because the base class's DataSetObservable throws
        // IllegalArgumentException on null.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public void onClick(View view) {

        // The check box is a CompoundButton and the name TextView is not, which separates the two
        // click sources. When onClick runs, the box has already toggled, so isChecked is the new
        // state: checked inserts a new UserTeam for the team, unchecked deletes by the team id.
        if (view instanceof CompoundButton) {
            Team team = (Team) view.getTag();

            if (((CompoundButton) view).isChecked()) {
                new UserTeam(team.getId(), false, false).insert(mContext);
            } else {
                UserTeam.deleteByTeamId(mContext, team.getId());
            }
        } else {
            // A click on the team name toggles the check box holding the team
            CompoundButton uiCheck = (CompoundButton) view.getTag();
            // A click on the name flips the box by hand, then recurses once with the box so the
            // same insert-or-delete path runs.
            uiCheck.setChecked(!uiCheck.isChecked());
            onClick(uiCheck);
        }
    }

    private class Tag {
        public CheckBox uiCheckTeam;
        public ImageView uiImageLogo;
        public TextView uiTextTeam;
    }
}
