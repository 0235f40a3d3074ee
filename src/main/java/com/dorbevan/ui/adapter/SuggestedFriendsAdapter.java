/*
 * Shows suggested users, each taken from a Friends entry, with Follow and Dismiss buttons. Either
 * button marks the suggested user as hidden, removes the entry from the list, refreshes the view
 * and then reports the entry to the FriendListActionListener. Tapping the rest of the row only
 * reports the Friend to the listener. Rows whose entry has no suggested user, or whose user is
 * marked hidden, are set to GONE but still count toward getCount. Rows are recycled through a
 * Holder kept in the view tag, so every bind resets the fields it touches.
 */
package com.dorbevan.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.commons.model.v3.Friend;
import com.dorbevan.commons.model.v3.Friends;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.ui.listeners.FriendListActionListener;
import com.dorbevan.util.Imgix;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class SuggestedFriendsAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final FriendListActionListener mListener;
    /**
     * Not final because setData swaps in a new list.
     */
    private List<Friends> mList;

    public SuggestedFriendsAdapter(Context context, List<Friends> data, FriendListActionListener friendListActionListener) {
        mListener = friendListActionListener;
        // Resources, colors and images use the application context, while the inflater uses the
        // passed context so inflated layouts take its theme.
        mContext = context.getApplicationContext();
        mInflater = LayoutInflater.from(context);
        mList = data;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from the entry's user_id.
        return mList.get(i).user_id;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parentView) {
        final Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.user_list_item, parentView, false);
            holder = new Holder();
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.user_item_root_layout);
            holder.itemLayout = convertView.findViewById(R.id.user_item_layout);
            holder.itemIV = (SimpleDraweeView) convertView.findViewById(R.id.user_item_thumbnail_iv);
            holder.itemNameTV = (TextView) convertView.findViewById(R.id.user_item_name_tv);
            holder.itemAnnotationTV = (TextView) convertView.findViewById(R.id.user_item_annotation_tv);
            holder.itemWorkTV = (TextView) convertView.findViewById(R.id.user_item_work_tv);
            holder.itemDescriptionTV = (TextView) convertView.findViewById(R.id.user_item_description_tv);
            holder.itemFollowBT = (TextView) convertView.findViewById(R.id.follow_unfollow_button);
            holder.itemDismissBT = (TextView) convertView.findViewById(R.id.user_item_dismiss_button);

            FontProvider.setFont(FontProvider.Font.EXTRABOLD, holder.itemNameTV, holder.itemAnnotationTV);
            FontProvider.setFont(FontProvider.Font.REGULAR, holder.itemWorkTV, holder.itemDescriptionTV, holder.itemFollowBT, holder.itemDismissBT);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Records the current position in the holder; the click handlers below use the position
        // parameter they capture instead.
        holder.position = position;
        final Friends friendListItem = (Friends) getItem(holder.position);
        final Friend suggestedUser = friendListItem.suggested_user;

        // No suggested user: the row is hidden and returned before any binding, so its views keep
        // whatever they showed before.
        if (suggestedUser == null) {
            convertView.setVisibility(View.GONE);
            return convertView;
        }

        holder.itemDismissBT.setVisibility(View.VISIBLE);

        final Imgix imageUrl = Imgix.build(mContext, suggestedUser.avatar_urls, 100);

        if (imageUrl != null) {
            holder.itemIV.setImageURI(Uri.parse(imageUrl.toString()));
        } else {
            holder.itemIV.setImageURI((Uri) null);
        }

        // The full name is shown only when both parts exist, e.g. "Ana" and "Lee" give "Ana Lee";
        // otherwise the field is cleared.
        if (suggestedUser.last_name != null && suggestedUser.first_name != null) {
            holder.itemWorkTV.setText(suggestedUser.first_name + " " + suggestedUser.last_name);
        } else {
            holder.itemWorkTV.setText("");
        }

        // When login is null the name view is left as it was.
        if (suggestedUser.login != null) {
            holder.itemNameTV.setText(suggestedUser.login);
        }


        // The annotation line only takes space when there is text; otherwise it is collapsed with
        // GONE.
        if (!TextUtils.isEmpty(friendListItem.annotation)) {
            holder.itemAnnotationTV.setVisibility(View.VISIBLE);
            holder.itemAnnotationTV.setText(friendListItem.annotation);
        } else {
            holder.itemAnnotationTV.setVisibility(View.GONE);
        }


        // Text, color and background are set again on every bind, because a recycled row may have
        // been styled for another entry.
        holder.itemFollowBT.setText(mContext.getResources().getString(R.string.plus_follow));
        holder.itemFollowBT.setTextColor(ContextCompat.getColor(mContext, R.color.white));

        // From API 16 setBackground takes the drawable; older versions use setBackgroundResource
        // with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.itemFollowBT.setBackground(ContextCompat.getDrawable(mContext, R.drawable.follow_button_background));
        } else {
            holder.itemFollowBT.setBackgroundResource(R.drawable.follow_button_background);
        }

        holder.itemFollowBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler works on the position captured when this row was bound. For example,
                // tapping Follow on row 2 removes index 2, entries after it move down one, and the
                // removed entry is then passed to onFriendFollow.
                Friends friendsItem = (Friends) getItem(position);
                friendsItem.suggested_user.hideFromLists = true;

                // The entry is marked hidden first, so it stays hidden anywhere else the same
                // Friend object is shown.
                mList.remove(position);
                notifyDataSetChanged();

                if (mListener != null) {
                    mListener.onFriendFollow(friendsItem);
                }
            }
        });

        holder.itemDismissBT.setText(mContext.getResources().getString(R.string.dismiss));
        holder.itemDismissBT.setTextColor(ContextCompat.getColor(mContext, R.color.white));

        holder.itemDismissBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as Follow, but the removed entry goes to onFriendDismiss.
                Friends friendsItem = (Friends) getItem(position);
                friendsItem.suggested_user.hideFromLists = true;

                mList.remove(position);
                notifyDataSetChanged();

                if (mListener != null) {
                    mListener.onFriendDismiss(friendsItem);
                }
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Passes the Friend, not its Friends entry, and leaves the list unchanged.
                    mListener.onFriendClick(suggestedUser);
                }
            }
        });

        // Checked last, so a marked user still in the list is hidden while a cleared one becomes
        // visible again.
        if (suggestedUser.hideFromLists) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Only swaps the reference; the view is not refreshed here.
     */
    public void setData(final ArrayList<Friends> list) {
        mList = list;
    }

    /**
     * rootLayout and itemDescriptionTV are looked up in getView; itemDescriptionTV only gets a
     * font and is given no text in this adapter.
     */
    protected static class Holder {
        RelativeLayout rootLayout;
        View itemLayout;
        SimpleDraweeView itemIV;
        TextView itemNameTV;
        public TextView itemAnnotationTV;
        TextView itemWorkTV;
        TextView itemDescriptionTV;
        TextView itemFollowBT;
        TextView itemDismissBT;
        int position;
    }
}
