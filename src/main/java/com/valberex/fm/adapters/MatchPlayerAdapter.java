/*
 * Lists one team's players for a match under group headers, laid out right-aligned or left-aligned
 * by the gravity passed in. Player rows and header rows use separate layouts that getItemViewType
 * tells apart, and every row is display-only. Two LayoutParams objects, shared by all rows, decide
 * which text stretches: the name gets width 0 with weight 1 and fills the remaining space, and the
 * number wraps its content.
 */
package com.valberex.fm.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valberex.fm.R;
import com.valberex.fm.adapters.items.PlayerItem;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.Player;
import com.valberex.fm.ui.base.FMBaseAdapter;

import java.util.ArrayList;

public class MatchPlayerAdapter extends FMBaseAdapter{
    
    /**
     * Only Gravity.RIGHT is tested for; any other value gives the left-aligned layout.
     */
    private int                            mGravity;
    private Context                        mContext;
    private LayoutInflater                 mInflater;
    /**
     * One instance of each is shared by every row; the name's zero width with weight 1 lets it
     * take whatever width the number leaves.
     */
    private LinearLayout.LayoutParams mNumberParams,mNameParams;
    private ArrayList<PlayerItem>          mPlayerItems;
    
    public MatchPlayerAdapter(Context context,LayoutInflater inflater,ArrayList<PlayerItem> playerItems,int gravity){
        mGravity     = gravity;
        mContext     = context;
        mInflater    = inflater;
        mPlayerItems = playerItems;
        mNumberParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        mNameParams   = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
        mNameParams.weight = 1.0f;
    }
    
    @Override
    public int getCount() {
        return mPlayerItems.size();
    }

    @Override
    public PlayerItem getItem(int position) {
        return mPlayerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position){
        return(false);
    }

    @Override
    public int getViewTypeCount(){
        // With two view types, the values returned by PlayerItem.getType must be 0 and 1 for
        // recycling to work.
        return(2);
    }
    
    @Override
    public int getItemViewType(int position){
        PlayerItem item = getItem(position);
        
        return(item.getType());
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayerItem     item = getItem(position);
        
        // Type 1 is a player row, anything else a group header
        if (item.getType() == PlayerItem.TYPE_PLAYER){
            if (convertView == null){
                convertView          = mInflater.inflate(R.layout.item_match_player,null);
                Tag                  tag        = new Tag();

                tag.uiTextLeft  = (TextView) convertView.findViewById(R.id.text_left);
                tag.uiTextRight = (TextView) convertView.findViewById(R.id.text_right);

                tag.uiTextLeft.setTypeface(Utils.getTypeFace(mContext));
                tag.uiTextRight.setTypeface(Utils.getTypeFace(mContext));

                convertView.setTag(tag);
            }
            Tag     tag           = (Tag) convertView.getTag();
            // In right mode the left view holds the name and the right view the number; otherwise
            // the roles swap, so the number always sits on the side given by mGravity.
            if (mGravity == Gravity.RIGHT){
                tag.uiTextLeft.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                tag.uiTextRight.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                tag.uiTextLeft.setText(item.getPlayer().getName());
                tag.uiTextRight.setText(String.valueOf(item.getPlayer().getNumber()));
                // Each text view gets the params for the role it has in this mode, so the view
                // holding the name is the one that stretches.
                tag.uiTextLeft.setLayoutParams(mNameParams);
                tag.uiTextRight.setLayoutParams(mNumberParams);
            }else{
                tag.uiTextLeft.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tag.uiTextRight.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tag.uiTextRight.setText(item.getPlayer().getName());
                tag.uiTextLeft.setText(String.valueOf(item.getPlayer().getNumber()));
                tag.uiTextRight.setLayoutParams(mNameParams);
                tag.uiTextLeft.setLayoutParams(mNumberParams);
            }
        }else{
            if (convertView == null){
                convertView          = mInflater.inflate(R.layout.group_player_type,null);
                ((TextView) convertView).setTypeface(Utils.getTypeFace(mContext));
            }
            // Header text is aligned to the same side as the player rows.
            if (mGravity == Gravity.RIGHT){
                ((TextView) convertView).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }else{
                ((TextView) convertView).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            // Only the titular group gets the titular label and its fixed colors; any other group
            // value gets the substitute label and colors. Text, background and text color are all
            // set on each bind because a header view can be recycled between the two kinds.
            if (item.getGroup().equals(Player.TYPE_TITULAR)){
                ((TextView) convertView).setText(R.string.label_titular);
                ((TextView) convertView).setBackgroundColor(0xFF99BC37);
                ((TextView) convertView).setTextColor(0xFFFFFFFF);
            }else{
                ((TextView) convertView).setText(R.string.label_substitute);
                ((TextView) convertView).setBackgroundColor(0xFFCED2D7);
                ((TextView) convertView).setTextColor(0xFF515E72);
            }
        }
        return(convertView);
    }

    private class Tag{
        public TextView   uiTextLeft,uiTextRight;
    }
}
