/*
 * Binds one user row that shows the login, an avatar, the location and the follower and follows
 * counts, reusing a ViewHolder stored in the row's tag. Views are looked up only when a new row is
 * inflated, but fonts, text, image and the click listener are reapplied on every bind, including
 * for recycled rows. A click passes this item's User to the listener when one is set.
 */
package com.dorbevan.ui.views;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.commons.model.User;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.ui.adapter.BasicArrayAdapter;
import com.dorbevan.ui.interfaces.ListItem;
import com.dorbevan.ui.listeners.UserListActionListener;
import com.dorbevan.util.Imgix;
import com.facebook.drawee.view.SimpleDraweeView;

public class UserListItem implements ListItem {

    private final Context mContext;
    private final UserListActionListener mListener;
    private final User mUser;

    public UserListItem(Context context, User user, UserListActionListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mUser = user;
    }

    @Override
    public int getViewType() {
        // Shares the LIST_ITEM row type, so the adapter may recycle any row of that type into this
        // item.
        return BasicArrayAdapter.RowType.LIST_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater li, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;
        if(row == null) {
            row = li.inflate(R.layout.autocomplete_person_v2_layout, parent, false);
            holder =  new ViewHolder();

            holder.thumbnail = (SimpleDraweeView)row.findViewById(R.id.thumbnail);

            holder.mainText = (TextView)row.findViewById(R.id.mainText);
            holder.mainText = (TextView)row.findViewById(R.id.mainText);
            holder.subText = (TextView)row.findViewById(R.id.subText);

            holder.stat1 = (TextView)row.findViewById(R.id.stat1);
            holder.stat1label = (TextView)row.findViewById(R.id.stat1label);
            holder.stat2 = (TextView)row.findViewById(R.id.stat2);
            holder.stat2label = (TextView)row.findViewById(R.id.stat2label);

            holder.stat1container = row.findViewById(R.id.stat1container);
            holder.stat2container = row.findViewById(R.id.stat2container);

            // The holder keeps the root view so that the click listener can be attached without
            // reading convertView again.
            holder.row = row;

            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();

        }
        // Fonts are applied on each bind rather than only at inflation.
        FontProvider.setFont(FontProvider.Font.EXTRABOLD, holder.mainText);
        FontProvider.setFont(FontProvider.Font.REGULAR, holder.subText);
        FontProvider.setFont(FontProvider.Font.BOLD, holder.stat1);
        FontProvider.setFont(FontProvider.Font.BOLD, holder.stat2);
        FontProvider.setFont(FontProvider.Font.LIGHT, holder.stat1label);
        FontProvider.setFont(FontProvider.Font.LIGHT, holder.stat2label);

        holder.mainText.setText(mUser.login);

        // Requests an avatar sized 56; the thumbnail is only updated when build returns a non-null
        // result.
        Imgix imgix = Imgix.build(mContext, mUser.avatar_urls, 56);
        if (imgix != null) {
            holder.thumbnail.setImageURI(Uri.parse(imgix.toString()));
        }

        holder.subText.setText(mUser.location);
        // The counts go through String.valueOf because TextView.setText(int) would treat an int as
        // a resource id.
        holder.stat1.setText(String.valueOf(mUser.followers_count));
        holder.stat2.setText(String.valueOf(mUser.follows_count));

        // The listener is replaced on every bind so that a recycled row reports the user it
        // currently shows.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onUserClick(mUser);
                }
            }
        });

        return row;
    }

    class ViewHolder {
        TextView mainText;
        View row;
        SimpleDraweeView thumbnail;
        TextView subText;

        TextView stat1;
        TextView stat1label;
        View stat1container;

        TextView stat2;
        TextView stat2label;
        View stat2container;
    }
}
