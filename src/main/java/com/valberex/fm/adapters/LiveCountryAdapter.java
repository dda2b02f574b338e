/*
 * Binds a list of Country entries to rows that show the country name and a count badge, reusing
 * each row's views through a Tag holder. The adapter keeps the caller's own list reference and
 * reads it on every bind. setSelectedCountryId stores one id and triggers a rebind, and getView
 * compares each row's id with it to pick the badge background. The row with id 0 takes its count
 * from stored live matches on each bind, while the other rows use the count carried by their
 * Country.
 */
package com.valberex.fm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valberex.fm.R;
import com.valberex.fm.common.Utils;
import com.valberex.fm.objects.Country;
import com.valberex.fm.objects.LiveMatch;
import com.valberex.fm.ui.base.FMBaseAdapter;

import java.util.ArrayList;

public class LiveCountryAdapter extends FMBaseAdapter{

    private Context                  mContext;
    /**
     * Stays 0 until setSelectedCountryId is called, so by default the row whose country id is 0 is
     * the one drawn as selected.
     */
    private long                                   mSelectedCountryId;
    private LayoutInflater           mInflater;
    private ArrayList<Country>       mCountries;
    
    
    
    public LiveCountryAdapter(Context context,LayoutInflater inflater,ArrayList<Country> countries){
        mInflater     = inflater;
        mContext      = context;
        mCountries    = countries;
    }
    
    @Override
    public int getCount() {
        return mCountries.size();
    }

    @Override
    public Country getItem(int position) {
        return mCountries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mCountries.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row has its views looked up and its typefaces set; a recycled
        // row already carries the Tag built here.
        if (convertView == null){
            convertView               = mInflater.inflate(R.layout.item_live_country,null);
            Tag                 tag   = new Tag();
            
            tag.uiTextCount = (TextView) convertView.findViewById(R.id.text_count);
            tag.uiTextCount.setTypeface(Utils.getTypeFace(mContext));
            
            tag.uiTextCountry = (TextView) convertView.findViewById(R.id.text_country);
            tag.uiTextCountry.setTypeface(Utils.getTypeFace(mContext));
            
            convertView.setTag(tag);
        }
        Tag     tag     = (Tag) convertView.getTag();
        Country country = getItem(position);
        
        // Set on every bind because a recycled row may have been drawn as selected for another
        // country.
        if (mSelectedCountryId == country.getId()){
            tag.uiTextCount.setBackgroundResource(R.drawable.bg_pastil_green);
        }else{
            tag.uiTextCount.setBackgroundResource(R.drawable.bg_pastil_grey);
        }
        // This count is queried again on each bind rather than stored on the Country, so it
        // follows the current match data.
        if (country.getId() == 0){
            // Country id 0 stands for all countries: count every match in progress
            int count = LiveMatch.countByStatusAndRound(mContext,LiveMatch.STATUS_RUNNING,0L);
            
            // A zero count uses INVISIBLE rather than GONE, so the badge still takes its space in
            // the row.
            if (count > 0){
                tag.uiTextCount.setText(String.valueOf(count));
                tag.uiTextCount.setVisibility(View.VISIBLE);
            }else{
                tag.uiTextCount.setVisibility(View.INVISIBLE);
            }
        }else{
            if (country.getLiveCount() > 0){
                tag.uiTextCount.setText(String.valueOf(country.getLiveCount()));
                tag.uiTextCount.setVisibility(View.VISIBLE);
            }else{
                tag.uiTextCount.setVisibility(View.INVISIBLE);
            }
        }
        tag.uiTextCountry.setText(country.getName());
        return(convertView);
    }
    
    /**
     * Every visible row must pick its badge background again, so storing the id is followed by
     * notifyDataSetChanged.
     */
    public void setSelectedCountryId(long id){
        mSelectedCountryId = id;
        notifyDataSetChanged();
    }
    
    /**
     * View holder kept in each row's tag so binding does no findViewById calls.
     */
    private class Tag{
        public TextView uiTextCount,uiTextCountry;
    }
}
