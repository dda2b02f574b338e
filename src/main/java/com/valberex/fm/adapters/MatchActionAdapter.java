/*
 * Shows a match's actions as a vertical timeline. Each row has the action icon, the team logo, a
 * description, the minute and a PastilView whose top and bottom lines depend on where the row sits
 * in the list. Rows are display-only: all report id 0 and none can be selected. indexOf finds an
 * action's row by comparing fields rather than object identity.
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
import com.valberex.fm.objects.MatchAction;
import com.valberex.fm.objects.Team;
import com.valberex.fm.ui.base.FMBaseAdapter;
import com.valberex.fm.ui.customs.PastilView;

import java.util.ArrayList;

public class MatchActionAdapter extends FMBaseAdapter{
    
    private Context                        mContext;
    private LayoutInflater                 mInflater;
    private ArrayList<MatchAction>         mActions;
    
    public MatchActionAdapter(Context context,LayoutInflater inflater,ArrayList<MatchAction> actions){
        mInflater = inflater;
        mContext  = context;
        mActions  = actions;
    }

    @Override
    public int getCount() {
        return mActions.size();
    }

    @Override
    public MatchAction getItem(int position) {
        return mActions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so ids can't be used to tell actions apart.
        return 0;
    }

    @Override
    public boolean isEnabled(int position){
        return(false);
    }

    /**
     * Returns the first action with the same team id, minute and player id; extra minutes and
     * other fields are ignored. When nothing matches it returns 0, the same value as a hit on the
     * first row.
     */
    public int indexOf(MatchAction action){
        for(int k = 0;k < mActions.size();k++){
            MatchAction     matchAction = mActions.get(k);

            if (matchAction.getTeamId() == action.getTeamId()){
                if (matchAction.getMinute() == action.getMinute()){
                    if (matchAction.getPlayerId() == action.getPlayerId()){
                        return(k);
                    }
                }
            }
        }
        return(0);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView          = mInflater.inflate(R.layout.item_match_action,null);
            Tag                  tag        = new Tag();
            
            tag.uiImageAction   = (ImageView) convertView.findViewById(R.id.image_action);
            tag.uiImageTeam     = (ImageView) convertView.findViewById(R.id.image_team);
            
            tag.uiTextAction    = (TextView) convertView.findViewById(R.id.text_action);
            tag.uiTextAction.setTypeface(Utils.getTypeFace(mContext));
           
            tag.uiTextMinute    = (TextView) convertView.findViewById(R.id.text_minute);
            tag.uiTextMinute.setTypeface(Utils.getTypeFace(mContext));
            
            tag.uiViewPastil    = (PastilView) convertView.findViewById(R.id.view_pastil);
            
            convertView.setTag(tag);
        }
        Tag          tag     = (Tag) convertView.getTag();
        MatchAction  action  = getItem(position);
        // The team is looked up by the action's team id on each bind, only to get its logo.
        Team         team    = Team.getById(mContext, action.getTeamId());
        
        tag.uiImageAction.setImageBitmap(action.getIcon());
      
        Utils.getImageLoader(mContext).displayImage(team.getImage(),tag.uiImageTeam,Utils.getImageLoaderDisplayOptions());
        
        tag.uiTextAction.setText(action.getDescription());
        if (action.getMinuteExtra() > 0){
            // Here the extra time comes after the quote mark: minute 45 with 2 extra gives "45' +
            // 2".
            tag.uiTextMinute.setText(action.getMinute()+"' + "+action.getMinuteExtra());
        }else{
            tag.uiTextMinute.setText(action.getMinute()+"'");
        }
        tag.uiViewPastil.setPastilColor(action.getColor());
        // The single-row case comes first because position 0 would then also be the last one. With
        // three actions, row 0 draws only its bottom line, row 1 draws both and row 2 draws only
        // its top line, so lines appear only between rows.
        if (getCount() == 1){
            tag.uiViewPastil.setDrawTopLine(false);
            tag.uiViewPastil.setDrawBottomLine(false);
        }else if (position == 0){
            tag.uiViewPastil.setDrawTopLine(false);
            tag.uiViewPastil.setDrawBottomLine(true);
        }else if (position == getCount() - 1){
            tag.uiViewPastil.setDrawTopLine(true);
            tag.uiViewPastil.setDrawBottomLine(false);
        }else{
            tag.uiViewPastil.setDrawTopLine(true);
            tag.uiViewPastil.setDrawBottomLine(true);
        }
        return(convertView);
    }

    private class Tag{
        public ImageView     uiImageAction,uiImageTeam;
        public TextView      uiTextAction,uiTextMinute;
        public PastilView    uiViewPastil;
    }

}
