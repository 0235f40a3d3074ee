/*
 * BaseAdapter for a list of mix collections. Each row shows the cover of the collection's first
 * mix, its name and description, its length formatted as hours and minutes, and a pluralized mix
 * count. Rows reuse a MixHolder kept in the view tag, and the holder carries the bound collection.
 * A click passes the collection's smart id and name to the CollectionListActionListener. A null
 * list makes the adapter report zero rows.
 */
package com.dorbevan.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.v3.MixSetBase;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.ui.listeners.CollectionListActionListener;
import com.dorbevan.util.Imgix;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class CollectionsAdapter extends BaseAdapter {

    List<MixSetBase> mListData;
    CollectionListActionListener mListener;
    LayoutInflater mInflater = null;
    final Context mContext;
    /**
     * Built once in the constructor and reused for every row's duration text.
     */
    final PeriodFormatter mPeriodFormatter;

    public CollectionsAdapter(Context context, List<MixSetBase> data, CollectionListActionListener listener) {

        mListener = listener;
        // Strings, the formatter and Imgix use the application context; the inflater uses the
        // context that was passed in.
        mContext = context.getApplicationContext();

        // Prints hours, then minutes, each followed by its short suffix, with a space between
        // them. The same suffix is used for singular and plural.
        mPeriodFormatter =  new PeriodFormatterBuilder()
            .appendHours()
            .appendSuffix(mContext.getString(R.string._hour_short),
                    mContext.getString(R.string._hour_short))
            .appendSeparator(" ")
            .appendMinutes()
            .appendSuffix(mContext.getString(R.string._minute_short),
                    mContext.getString(R.string._minute_short))
            .toFormatter();

        mInflater = LayoutInflater.from(context);
        // With null data the list stays null; getCount then reports 0, so no row is requested.
        if (data != null) {
            mListData = data;
        }
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the collection's numeric id.
        return mListData.get(position).id;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        MixHolder mixHolder;
        // Views and fonts are set up only when a row is inflated; recycled rows keep both through
        // the holder in the tag.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.collections_list_item, parent, false);
            mixHolder = new MixHolder();
            mixHolder.layout = (FrameLayout) view.findViewById(R.id.collection_layout);
            mixHolder.cover = (SimpleDraweeView) view.findViewById(R.id.list_item_mix_cover);
            mixHolder.name = (TextView) view.findViewById(R.id.list_item_name);
            mixHolder.duration = (TextView) view.findViewById(R.id.list_item_duration);
            mixHolder.numberOfMixes = (TextView) view.findViewById(R.id.list_item_numberofmixes);
            mixHolder.description = (TextView) view.findViewById(R.id.list_item_description);

            FontProvider.setFont(FontProvider.Font.BOLD, mixHolder.name);
            FontProvider.setFont(FontProvider.Font.REGULAR,
                    mixHolder.duration,
                    mixHolder.duration,
                    mixHolder.numberOfMixes,
                    mixHolder.description);
            view.setTag(mixHolder);
        } else {
            mixHolder = (MixHolder) view.getTag();
        }
        MixSetBase currentMixSet = (MixSetBase) getItem(position);
        // the collection cover is the cover of its first mix
        Uri coverUri = null;
        // A collection with no mixes, or a cover that Imgix cannot build at size 320, gets a null
        // URI, which clears any image left on a recycled row.
        if (currentMixSet.mixes != null && currentMixSet.mixes.size() != 0) {
            Mix currentMix = currentMixSet.mixes.get(0);
            Imgix mixCover = Imgix.build(mContext, currentMix.cover_urls, 320);
            if (mixCover != null) coverUri = Uri.parse(mixCover.toString());
        }
        mixHolder.cover.setImageURI(coverUri);

        mixHolder.name.setText(currentMixSet.name);
        if (currentMixSet.description != null) {
            mixHolder.description.setText(currentMixSet.description);
        } else {
            // Cleared explicitly so a recycled row does not keep the previous description.
            mixHolder.description.setText("");
        }
        if (currentMixSet.length > 0) {
            mixHolder.duration.setVisibility(View.VISIBLE);
            // length is taken in seconds and turned into milliseconds for the Period. For example,
            // 5400 becomes 5400000 ms, which is 1 hour 30 minutes and prints as "1", the hour
            // suffix, a space, "30", then the minute suffix. Seconds are not printed.
            Period period = new Period(currentMixSet.length * 1000);
            mixHolder.duration.setText(mPeriodFormatter.print(period));

        } else {
            mixHolder.duration.setVisibility(View.GONE);
        }

        if (currentMixSet.mixes_count > 0) {
            // The plural form is chosen by mixes_count, and the same count fills in the number. A
            // count of zero hides the line.
            mixHolder.numberOfMixes.setText(String.format(mContext.getResources().getQuantityString(R.plurals.numberOfMixesinCollection, currentMixSet.mixes_count, currentMixSet.mixes_count)));
            mixHolder.numberOfMixes.setVisibility(View.VISIBLE);
        } else {
            mixHolder.numberOfMixes.setVisibility(View.GONE);
        }

        // These holder fields carry the bound collection to the click listener.
        mixHolder.id = currentMixSet.id;
        mixHolder.smartId = currentMixSet.smart_id;
        mixHolder.mixSet = currentMixSet;

        // A new listener is set on each bind. It acts only when the clicked view has a tag and a
        // listener was supplied, and it then reports the holder's collection smart id and name.
        mixHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null && mListener != null) {
                    mListener.onCollectionClicked(((MixHolder) v.getTag()).mixSet.smart_id, ((MixHolder) v.getTag()).mixSet.name);
                }
            }
        });
        return view;
    }

    /**
     * Row cache of views plus the collection currently bound to the row.
     */
    protected static class MixHolder {
        FrameLayout layout;
        SimpleDraweeView cover;
        TextView name;
        TextView duration;
        TextView description;
        TextView numberOfMixes;
        int id;
        public String smartId;
        MixSetBase mixSet;
    }
}
