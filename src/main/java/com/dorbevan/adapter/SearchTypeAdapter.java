/*
 * Supplies four fixed search-type choices, each row an icon beside a label, with getItem returning
 * the numeric type code for that position. mLabels, mIcons and mData are parallel arrays read by
 * position, and getCount uses the length of mLabels, so all three must keep the same length and
 * order. BaseAdapter's drop-down view falls back to getView, so drop-down rows use the same
 * icon-and-label layout.
 */
package com.dorbevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbevan.R;

public class SearchTypeAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    
    private int[] mLabels = new int[]{R.string.tag, R.string.artist, 
                                                R.string.title_description, R.string.all};
    
    private int[] mIcons = new int[]{R.drawable.icon_by_tag, R.drawable.icon_by_artist, 
                                                R.drawable.icon_by_description, R.drawable.icon_by_all};
    
    /**
     * Codes are 1 tag, 2 artist, 3 title/description, 4 all, the same codes SavedSearchesAdapter
     * labels; for example, position 2 gives code 3 with the title/description label and icon.
     */
    private int[] mData = new int[] {1, 2, 3, 4};
    
    public SearchTypeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mLabels.length;
    }

    @Override
    public Object getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers identify a choice by position or by getItem.
        return 0;
    }
    
    private static class SearchTypeItem {
        TextView label;
        ImageView icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchTypeItem holder;
        if (convertView == null) {
            holder = new SearchTypeItem();
            convertView = mInflater.inflate(R.layout.spinner_item_icon_text, null);
            holder.label = (TextView) convertView.findViewById(R.id.label);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (SearchTypeItem) convertView.getTag();
        }
        
        holder.label.setText(mLabels[position]);
        holder.icon.setImageResource(mIcons[position]);

        return convertView;
    }

}
