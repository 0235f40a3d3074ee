/*
 * Builds a track-list header row that shows a pluralized track count, inflating the layout once
 * and keeping its views in a holder on the view tag.
 */
package com.dorbevan.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.ui.adapter.BasicArrayAdapter;
import com.dorbevan.ui.interfaces.ListItem;

public class MixCardTrackHeaderView implements ListItem {

    /**
     * Count used both to pick the plural form and as the number printed in the header.
     */
    private final int mNumberOfTracks;

    public MixCardTrackHeaderView(int numberOfTracks) {
        mNumberOfTracks = numberOfTracks;
    }

    @Override
    public int getViewType() {
        return BasicArrayAdapter.RowType.TRACK_HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View v, ViewGroup parent) {
        // The context is taken from parent, so parent must not be null even when a view is
        // recycled.
        Context context = parent.getContext();
        ViewHolder holder;

        if (v == null) {
            v = inflater.inflate(R.layout.mix_card_track_header_item, parent, false);
            holder = new ViewHolder();
            holder.numberOfTracks = (TextView)v.findViewById(R.id.tracklist_numberoftracks_tv);
            holder.subText = (TextView)v.findViewById(R.id.tracklist_sub_headertext);
            holder.nsfw = (ImageView)v.findViewById(R.id.tracklist_flag_nsfw);

            FontProvider.setFont(FontProvider.Font.BLACK,  holder.numberOfTracks);
            FontProvider.setFont(FontProvider.Font.REGULARITALIC,  holder.subText);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // A recycled view whose tag holds no holder is returned unchanged.
        if (holder == null) {
            return v;
        }

        // The count is passed twice: once to choose the plural form, once as the format argument.
        // For example, in English 1 picks the singular form and 12 the plural.
        holder.numberOfTracks.setText(context.getResources().getQuantityString(R.plurals.numberOfTracks, mNumberOfTracks, mNumberOfTracks));

        return v;
    }

    private static class ViewHolder {
        TextView numberOfTracks;
        TextView subText;
        ImageView nsfw;
    }
}
