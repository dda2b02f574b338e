/*
 * Shows a list of countries as rows with a flag image and the country name. getView inflates a row
 * only when no recycled view is passed in and keeps the two child views in a Tag on the row. On
 * every call it loads the flag through the shared image loader and sets the name for the item at
 * that position.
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
import com.valberex.fm.objects.Country;
import com.valberex.fm.ui.base.FMBaseAdapter;

import java.util.ArrayList;

public class CountryAdapter extends FMBaseAdapter {

    private ArrayList<Country> mCountries;
    private LayoutInflater mInflater;
    private Context mContext;

    public CountryAdapter(Context context, LayoutInflater inflater, ArrayList<Country> countries) {
        mInflater = inflater;
        mContext = context;
        mCountries = countries;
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
        // Row ids come from the country's own id, not from the position.
        return mCountries.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The typeface is applied once when the row is created; recycled rows keep it.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_country, null);

            Tag tag = new Tag();

            tag.uiImageFlag = (ImageView) convertView.findViewById(R.id.image_flag);

            tag.uiTextCountry = (TextView) convertView.findViewById(R.id.text_country);
            tag.uiTextCountry.setTypeface(Utils.getTypeFace(mContext));

            convertView.setTag(tag);
        }

        Tag tag = (Tag) convertView.getTag();
        Country country = getItem(position);

        Utils.getImageLoader(mContext).displayImage(country.getImage(), tag.uiImageFlag, Utils.getImageLoaderDisplayOptions());
        tag.uiTextCountry.setText(country.getName());

        return convertView;
    }

    private class Tag {
        public ImageView uiImageFlag;
        public TextView uiTextCountry;
    }
}
