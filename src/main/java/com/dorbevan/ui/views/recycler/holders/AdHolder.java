/*
 * Holds the views of an ad row: the PublisherAdView and a TextView for empty text. Both are looked
 * up by id once, when the holder is created, so binding code can reach them directly.
 */
package com.dorbevan.ui.views.recycler.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorbevan.coms.R;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AdHolder extends RecyclerView.ViewHolder {
    public final PublisherAdView adView;
    public final TextView adEmptyTV;

    public AdHolder(View itemView) {
        super(itemView);
        adView = (PublisherAdView) itemView.findViewById(R.id.adView);
        adEmptyTV = (TextView) itemView.findViewById(R.id.adEmptyText);
    }
}
