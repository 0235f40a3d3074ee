/*
 * Binds a list of Review objects to list rows that show the author's avatar, login, a relative
 * time and the review body with web links made clickable. getItemViewType puts replies (parent_id
 * above zero) and top-level reviews in separate recycling pools, but getView inflates the same
 * layout for both. Each row keeps its looked-up views in a CommentHolder stored as the view tag.
 * Tapping the avatar or the login opens that author's profile through the hosting activity.
 */
package com.dorbevan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.commons.model.Review;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.ui.activities.BaseActivity;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.util.Imgix;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ReviewsListAdapter extends BaseAdapter {

    /**
     * Type values must stay between 0 and getViewTypeCount() - 1, so the two constants give a
     * count of 2.
     */
    private static final int VIEW_TYPE_STANDARD = 0;
    private static final int VIEW_TYPE_REPLY = 1;

    private final Context mContext;
    private LayoutInflater mInflater = null;
    /**
     * Stored as passed, so removeItem edits the caller's own list object.
     */
    private final List<Review> mListData;

    public ReviewsListAdapter(final Context context, final List<Review> listData) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mListData = listData;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Review getItem(final int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Uses the review's own id rather than the row position.
        return mListData.get(position).id;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(final int position) {

        int type;
        Review comment = getItem(position);

        // For example, parent_id 7 makes a reply, while 0 or any negative value makes a standard
        // row.
        if (comment.parent_id > 0) {
            type = VIEW_TYPE_REPLY;
        } else {
            type = VIEW_TYPE_STANDARD;
        }

        return type;
    }

    public void removeItem(final int position) {
        // A position at or past the end is ignored; the view is not refreshed here.
        if (mListData != null && position < mListData.size()) {
            mListData.remove(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        CommentHolder holder;

        final Review data = getItem(position);

        // A new row is inflated and its views looked up once; a recycled row gets its holder back
        // from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.comment_list_item, parent, false);
            holder = new CommentHolder();
            if (convertView != null) {
                holder.userName = (TextView) convertView.findViewById(R.id.user_login);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.body = (TextView) convertView.findViewById(R.id.comment_body);
                holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.user_image);
                FontProvider.setFont(FontProvider.Font.BOLD, holder.userName);
                FontProvider.setFont(FontProvider.Font.REGULAR, holder.date, holder.body);

                convertView.setTag(holder);
            }
        } else {
            holder = (CommentHolder) convertView.getTag();
        }

        // Asks for a size-100 avatar; when no URL comes back the image is cleared, so a recycled
        // row does not keep the previous author's picture.
        Imgix imageUrl = Imgix.build(mContext, data.user.avatar_urls, 100);

        if (imageUrl != null) {
            holder.imageView.setImageURI(Uri.parse(imageUrl.toString()));
        } else {
            holder.imageView.setImageURI((Uri) null);
        }
        holder.userName.setText(data.user.login);
        // The time_ago resource is used as a format string, with timeAgo filled into its
        // placeholder.
        holder.date.setText(String.format(mContext.getResources().getString(R.string.time_ago), data.created_at.timeAgo));

        holder.body.setText(data.body.trim());
        // Runs after setText because Linkify scans the text already in the view.
        Linkify.addLinks(holder.body, Linkify.WEB_URLS);

        // One listener serves both the avatar and the login; it captures this row's final review,
        // so each bind points it at the current author.
        final View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The cast on the next line needs the adapter's context to be a BaseActivity.
                Intent intent = DorbevanIntentFactory.profileIntent(mContext, data.user.id);
                ((BaseActivity) mContext).startActivityWithIntent(intent, true);
            }
        };

        holder.imageView.setOnClickListener(listener);
        holder.userName.setOnClickListener(listener);
        return convertView;
    }

    private static class CommentHolder {
        SimpleDraweeView imageView;
        TextView userName;
        TextView date;
        TextView body;
    }

}
