/*
 * Drives a sectioned list of live matches in which each LiveMatchItem is a date header, a group
 * header or a match row, each inflated from its own layout. getItemViewType passes the item's type
 * to the framework, so a recycled view only comes back for a row of the same kind, which is what
 * lets each branch of getView cast convertView directly. Match rows fill a Tag holder once, then
 * on each bind show both teams and switch on the match status to set the score, minute, info line
 * and visible button. All three buttons share the caller's click listener, and each carries the
 * match id as its tag.
 */
package com.valberex.fm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valberex.fm.R;
import com.valberex.fm.adapters.items.LiveMatchItem;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.LiveMatch;
import com.valberex.fm.objects.Team;
import com.valberex.fm.ui.base.FMBaseAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class LiveMatchAdapter extends FMBaseAdapter{

    private Context                      mContext;
    private LayoutInflater               mInflater;
    private View.OnClickListener         mOnClickListener;
    private ArrayList<LiveMatchItem>     mLiveMatchItems;
    /**
     * Short time style of the default locale; shows a coming match's kickoff time.
     */
    private DateFormat                   mTimeFormat;
    /**
     * Two-digit day, a slash, then two-digit month; shows a coming match's date.
     */
    private SimpleDateFormat             mDateFormat;

    public LiveMatchAdapter(Context context,LayoutInflater inflater,ArrayList<LiveMatchItem> liveMatchItems,View.OnClickListener onClickListener){
        mContext          = context;
        mInflater         = inflater;
        mLiveMatchItems   = liveMatchItems;
        mOnClickListener  = onClickListener;
        mTimeFormat       = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
        mDateFormat       = new SimpleDateFormat("dd/MM",Locale.getDefault());
    }
    
    @Override
    public int getCount() {
        return mLiveMatchItems.size();
    }

    @Override
    public LiveMatchItem getItem(int position) {
        return mLiveMatchItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        LiveMatchItem     item = getItem(position);
        
        // Header rows carry no match, so they all report id 0; match rows report the match id.
        return item.getType() == LiveMatchItem.TYPE_MATCH ? item.getMatch().getId() : 0;
    }
    
    @Override
    public int getViewTypeCount(){
        // Must equal the number of distinct values getItemViewType can return, since getType is
        // passed straight through and the framework expects values from 0 up to this count minus
        // one.
        return(3);
    }
    
    @Override
    public boolean isEnabled(int position){
        LiveMatchItem     item = getItem(position);
        
        // Only match rows respond to list clicks; date and group headers can't be selected.
        return(item.getType() == LiveMatchItem.TYPE_MATCH);
    }
    
    @Override
    public int getItemViewType(int position){
        LiveMatchItem    item = mLiveMatchItems.get(position);
        
        return(item.getType());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveMatchItem     item = getItem(position);
        
        // Item types: 0 = date header, 1 = group header, 2 = match row
        if (item.getType() == LiveMatchItem.TYPE_MATCH){
            Tag            tag;
            // Views are looked up, given the app typeface and wired to the listener only once per
            // inflated row; later binds reuse the Tag.
            if (convertView == null){
                convertView               = mInflater.inflate(R.layout.item_live_match,null);
                tag                       = new Tag();

                tag.uiTextInfo = (TextView) convertView.findViewById(R.id.text_info);
                tag.uiTextInfo.setTypeface(Utils.getTypeFace(mContext));

                tag.uiButtonLive = (Button) convertView.findViewById(R.id.button_live);
                tag.uiButtonLive.setTypeface(Utils.getTypeFace(mContext));
                // One listener serves every row and all three buttons; the match id put in each
                // button's tag at the end of getView tells the presses apart.
                tag.uiButtonLive.setOnClickListener(mOnClickListener);
                // A focusable button inside a list row would keep the row from receiving item
                // clicks, so focus is turned off.
                tag.uiButtonLive.setFocusable(false);

                tag.uiButtonSummary = (Button) convertView.findViewById(R.id.button_summary);
                tag.uiButtonSummary.setTypeface(Utils.getTypeFace(mContext));
                tag.uiButtonSummary.setOnClickListener(mOnClickListener);
                tag.uiButtonSummary.setFocusable(false);

                tag.uiButtonPreview = (Button) convertView.findViewById(R.id.button_preview);
                tag.uiButtonPreview.setTypeface(Utils.getTypeFace(mContext));
                tag.uiButtonPreview.setOnClickListener(mOnClickListener);
                tag.uiButtonPreview.setFocusable(false);

                tag.uiImageTeam1 = (ImageView) convertView.findViewById(R.id.image_team1);
                tag.uiImageTeam2 = (ImageView) convertView.findViewById(R.id.image_team2);

                tag.uiTextMinute = (TextView) convertView.findViewById(R.id.text_minute);
                tag.uiTextMinute.setTypeface(Utils.getTypeFace(mContext));

                tag.uiTextScore = (TextView) convertView.findViewById(R.id.text_score);
                tag.uiTextScore.setTypeface(Utils.getTypeFace(mContext));

                tag.uiTextTeam1 = (TextView) convertView.findViewById(R.id.text_team_1);
                tag.uiTextTeam1.setTypeface(Utils.getTypeFace(mContext));
                
                tag.uiTextTeam2 = (TextView) convertView.findViewById(R.id.text_team_2);
                tag.uiTextTeam2.setTypeface(Utils.getTypeFace(mContext));
                convertView.setTag(tag);
            }

            tag        = (Tag) convertView.getTag();
            

            // A missing team hides its logo and name with INVISIBLE, which keeps their space. Both
            // visibility states are set on every bind because the row may have been recycled from
            // a match that had the team.
            Team    team   = item.getMatch().getTeam1();
            if (team != null){
                Utils.getImageLoader(mContext).displayImage(team.getImage(),tag.uiImageTeam1,Utils.getImageLoaderDisplayOptions());
                tag.uiImageTeam1.setVisibility(View.VISIBLE);
                tag.uiTextTeam1.setVisibility(View.VISIBLE);
                tag.uiTextTeam1.setText(team.getName());
            }else{
                tag.uiImageTeam1.setVisibility(View.INVISIBLE);
                tag.uiTextTeam1.setVisibility(View.INVISIBLE);
            }
            
            team    = item.getMatch().getTeam2();
            if (team != null){
                Utils.getImageLoader(mContext).displayImage(team.getImage(),tag.uiImageTeam2,Utils.getImageLoaderDisplayOptions());
                tag.uiImageTeam2.setVisibility(View.VISIBLE);
                tag.uiTextTeam2.setVisibility(View.VISIBLE);
                tag.uiTextTeam2.setText(team.getName());
            }else{
                tag.uiImageTeam2.setVisibility(View.INVISIBLE);
                tag.uiTextTeam2.setVisibility(View.INVISIBLE);
            }

            // Match status: 0 = not started, 1 = in progress, 2 = finished
            switch(item.getMatch().getStatus()){
                // For a match not yet started, the minute slot shows the date and the score slot
                // shows the kickoff time, and only the preview button is visible.
                case LiveMatch.STATUS_COMING:
                    tag.uiTextMinute.setText(mDateFormat.format(item.getMatch().getDate()));
                    tag.uiTextScore.setText(mTimeFormat.format(item.getMatch().getDate()));
                    // Clears any compound drawable a recycled minute view may still hold.
                    tag.uiTextMinute.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                    tag.uiButtonLive.setVisibility(View.GONE);
                    tag.uiButtonPreview.setVisibility(View.VISIBLE);
                    tag.uiButtonSummary.setVisibility(View.GONE);
                    tag.uiTextInfo.setVisibility(View.GONE);
                    break;
                case LiveMatch.STATUS_RUNNING:
                    tag.uiTextScore.setText(item.getMatch().getScore1()+" - "+item.getMatch().getScore2());
                    // Added time follows the base minute: minute 90 with 3 extra gives "90 + 3'",
                    // and with no extra it gives "90'".
                    if (item.getMatch().getMinuteExtra() > 0){
                        tag.uiTextMinute.setText(item.getMatch().getMinute()+" + "+item.getMatch().getMinuteExtra()+"'");
                    }else{
                        tag.uiTextMinute.setText(item.getMatch().getMinute()+"'");
                    }
                    tag.uiButtonLive.setVisibility(View.VISIBLE);
                    tag.uiButtonPreview.setVisibility(View.GONE);
                    tag.uiButtonSummary.setVisibility(View.GONE);
                    // Penalties are tested first, so a match with both shows the shootout score
                    // from label_shoots instead of the label_ap text.
                    if (item.getMatch().hasPenalties()){
                        // label_shoots is formatted with the two penalty scores, the first team's
                        // then the second's.
                        tag.uiTextInfo.setText(mContext.getString(R.string.label_shoots,item.getMatch().getScorePen1(),item.getMatch().getScorePen2()));
                        tag.uiTextInfo.setVisibility(View.VISIBLE);
                    }else if (item.getMatch().hasProlongations()){
                        tag.uiTextInfo.setText(R.string.label_ap);
                        tag.uiTextInfo.setVisibility(View.VISIBLE);
                    }else{
                        tag.uiTextInfo.setVisibility(View.GONE);
                    }
                    break;
                // A finished match keeps the final score, shows the label_finished text in the
                // minute slot and shows only the summary button; the info line follows the same
                // penalty-first rule as a running match.
                case LiveMatch.STATUS_FINISHED:
                    tag.uiTextScore.setText(item.getMatch().getScore1()+" - "+item.getMatch().getScore2());
                    tag.uiTextMinute.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tag.uiTextMinute.setText(R.string.label_finished);
                    tag.uiButtonLive.setVisibility(View.GONE);
                    tag.uiButtonPreview.setVisibility(View.GONE);
                    tag.uiButtonSummary.setVisibility(View.VISIBLE);
                    if (item.getMatch().hasPenalties()){
                        tag.uiTextInfo.setText(mContext.getString(R.string.label_shoots,item.getMatch().getScorePen1(),item.getMatch().getScorePen2()));
                        tag.uiTextInfo.setVisibility(View.VISIBLE);
                    }else if (item.getMatch().hasProlongations()){
                        tag.uiTextInfo.setText(R.string.label_ap);
                        tag.uiTextInfo.setVisibility(View.VISIBLE);
                    }else{
                        tag.uiTextInfo.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            // Set on every bind rather than at inflation, because a recycled row's buttons must
            // point at the match now shown; the long id is boxed as a Long.
            tag.uiButtonLive.setTag(item.getMatch().getId());
            tag.uiButtonPreview.setTag(item.getMatch().getId());
            tag.uiButtonSummary.setTag(item.getMatch().getId());
        }else if (item.getType() == LiveMatchItem.TYPE_DATE){
            // The root of the header layout is itself a TextView, so the view is cast directly and
            // only its text changes between binds.
            if (convertView == null){
                convertView = mInflater.inflate(R.layout.group_live_date,null);
                ((TextView) convertView).setTypeface(Utils.getTypeFace(mContext));
            }
            ((TextView) convertView).setText(item.getTitle());
        }else if (item.getType() == LiveMatchItem.TYPE_GROUP){
            if (convertView == null){
                convertView = mInflater.inflate(R.layout.group_live_group,null);
                ((TextView) convertView).setTypeface(Utils.getTypeFace(mContext));
            }
            ((TextView) convertView).setText(item.getTitle());
        }
        return(convertView);
    }

    /**
     * View holder for match rows; header rows need none because their whole view is the TextView.
     */
    private class Tag{
        public TextView    uiTextMinute,uiTextTeam1,uiTextScore,uiTextTeam2,uiTextInfo;
        public Button      uiButtonLive,uiButtonSummary,uiButtonPreview;
        public ImageView   uiImageTeam1,uiImageTeam2;
    }
}
