/*
 * ArrayAdapter that renders autocomplete results as rows with a name and a thumbnail. Each row
 * caches a ViewHolder in its tag, and the holder also carries the item's type, id and set smart
 * id. One shared click listener reads the holder back from the clicked row: artists open a mix
 * list by smart id, users open a profile by numeric id. The context must be an Activity for
 * inflating and transitions, and a BaseActivity for the click handler to close the keyboard.
 */
package com.dorbevan.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.commons.model.v3.AutocompleteItem;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.ui.activities.BaseActivity;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.util.Imgix;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class AutocompletePersonAdapter extends ArrayAdapter<AutocompleteItem> {

    /**
     * The onClick handler compares item.type with these two values; rows of any other type do
     * nothing when clicked.
     */
    public static final String USER = "User";
    public static final String ARTIST = "Artist";

    /**
     * The context must be an Activity, because getView casts it to get a layout inflater.
     */
    public AutocompletePersonAdapter(Context context, List<AutocompleteItem> data) {
        super(context, R.layout.autocomplete_person_layout, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AutocompleteItem item = getItem(position);
        ViewHolder mViewHolder;
        // A new row is inflated and its views are looked up once into a holder stored in the row's
        // tag; a recycled row reuses that holder.
        if (convertView == null) {
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.autocomplete_person_layout, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.thumbnail = (SimpleDraweeView) convertView.findViewById(R.id.thumbnail);
            mViewHolder.mainText = (TextView) convertView.findViewById(R.id.mainText);
            mViewHolder.mainText = (TextView) convertView.findViewById(R.id.mainText);
            mViewHolder.subText = (TextView) convertView.findViewById(R.id.subText);
            mViewHolder.stat1 = (TextView) convertView.findViewById(R.id.stat1);
            mViewHolder.stat1label = (TextView) convertView.findViewById(R.id.stat1label);
            mViewHolder.stat2 = (TextView) convertView.findViewById(R.id.stat2);
            mViewHolder.stat2label = (TextView) convertView.findViewById(R.id.stat2label);
            mViewHolder.stat1container = convertView.findViewById(R.id.stat1container);
            mViewHolder.stat2container = convertView.findViewById(R.id.stat2container);
            mViewHolder.row = convertView;
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Fonts are applied on every bind, including for recycled rows.
        FontProvider.setFont(FontProvider.Font.EXTRABOLD, mViewHolder.mainText);
        FontProvider.setFont(FontProvider.Font.REGULAR, mViewHolder.subText);
        FontProvider.setFont(FontProvider.Font.BOLD, mViewHolder.stat1);
        FontProvider.setFont(FontProvider.Font.BOLD, mViewHolder.stat2);
        FontProvider.setFont(FontProvider.Font.LIGHT, mViewHolder.stat1label);
        FontProvider.setFont(FontProvider.Font.LIGHT, mViewHolder.stat2label);


        // The fields the click handler needs are copied into the holder here, so onClick can work
        // from the view alone. item.mix_set must be non-null for this step.
        mViewHolder.type = item.type;
        mViewHolder.id = String.valueOf(item.id);
        mViewHolder.setSmartId = item.mix_set.smart_id;
        mViewHolder.path = item.mix_set.path;
        mViewHolder.mainText.setText(item.name);
        // The thumbnail is loaded through an Imgix URL with a requested size of 200. Otherwise it
        // is set to null so a recycled row does not keep the previous image.
        if (item.data != null && item.data.image_url != null) {
            Imgix.Builder builder = Imgix.builder(getContext()).url(item.data.image_url)
                    .requestedSize(200);
            Imgix image = builder.build();
            mViewHolder.thumbnail.setImageURI(Uri.parse(image.toString()));
        } else {
            mViewHolder.thumbnail.setImageURI((Uri) null);
        }
        // The same listener instance serves every row; it tells rows apart by the holder that was
        // stored in the row's tag when the row was inflated.
        mViewHolder.row.setOnClickListener(mOnClickListener);
        return convertView;

    }

    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Rows without a holder or without a type are ignored.
            if (view.getTag() == null) return;
            ViewHolder mixSetBaseViewHolder = (ViewHolder) view.getTag();
            String type = mixSetBaseViewHolder.type;
            if (type == null) {
                return;
            }
            if (type.equals(ARTIST)) {
                // Artist rows open a mix list for the set smart id, passing 0 and the displayed
                // name. The keyboard is closed before starting the activity with a
                // slide-from-right transition.
                Intent intent = DorbevanIntentFactory.mixListIntent(getContext(),
                        mixSetBaseViewHolder.setSmartId,
                        0,
                        mixSetBaseViewHolder.mainText.getText().toString());
                ((BaseActivity) getContext()).closeSoftKeyboard();
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.slide_from_right, R.anim.abc_fade_out);
            } else if (type.equals(USER)) {
                // The id was stored with String.valueOf(item.id), so it parses back to the same
                // number, for example 42 to "42" and back to 42, and is passed with the displayed
                // name to the profile screen.
                Intent intent = DorbevanIntentFactory.profileIntent(getContext(), Integer.valueOf(mixSetBaseViewHolder.id), mixSetBaseViewHolder.mainText.getText().toString());
                ((BaseActivity) getContext()).closeSoftKeyboard();
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.slide_from_right, R.anim.abc_fade_out);

            }
        }
    };

    /**
     * Per-row cache of the looked-up views, plus the identifiers copied from the item at bind
     * time.
     */
    class ViewHolder {
        View row;
        SimpleDraweeView thumbnail;
        TextView mainText;
        TextView subText;
        TextView stat1;
        TextView stat1label;
        TextView stat2;
        TextView stat2label;
        View stat1container;
        View stat2container;
        String type;
        String id;
        String setSmartId;
        String path;
    }
}
