/*
 * Binds a list of Review objects to list rows, with a separate layout for replies (parent_id above
 * zero) and for top-level comments. getViewTypeCount and getItemViewType make the list recycle a
 * row only into a slot of the same type, so the holder read back in getView always matches the
 * inflated layout. Each bind loads the avatar through AQuery, fills name, age and body text, and
 * routes taps on the avatar or name to ProfileActivity. addData appends to the list passed to the
 * constructor and does not refresh the view.
 */
package com.dorbevan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dorbevan.Constants;
import com.dorbevan.R;
import com.dorbevan.model.Review;
import com.dorbevan.ui.activities.ProfileActivity;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

	private static final int VIEW_TYPE_STANDARD = 0;
	private static final int VIEW_TYPE_REPLY = 1;

	private LayoutInflater mInflater = null;
	private List<Review> mListData;
	private Context mContext;
	private AQuery listAq = null;

	/**
	 * 
	 * Set up the adapter, with one inflater and an arraylist of data
	 * 
	 * @param context
	 * @param mixListData
	 */
	public CommentListAdapter(Context context, List<Review> mixListData) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mListData = mixListData;
		listAq = new AQuery(context);
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Review getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Each Review's own id is returned as the row id.
		return mListData.get(position).id;
	}

	@Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns: standard (0) and reply
        // (1).
        return 2;
    }

	@Override
    public int getItemViewType(int position) {
        // For example, parent_id 0 gives VIEW_TYPE_STANDARD, and parent_id 17 gives
        // VIEW_TYPE_REPLY.
        return getItem(position).parent_id > 0 ? VIEW_TYPE_REPLY : VIEW_TYPE_STANDARD;
    }

	/**
	 * This adds to the same list object the constructor received and does not call
	 * notifyDataSetChanged.
	 */
	public void addData(List<Review> data) {
		mListData.addAll(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CommentHolder holder = null;
		final Review item = getItem(position);

		if (convertView == null) {
			switch (getItemViewType(position)) {
			case VIEW_TYPE_STANDARD:
				 convertView = mInflater.inflate(R.layout.comment_list_item, parent, false);
				 break;
			case VIEW_TYPE_REPLY:
				convertView = mInflater.inflate(R.layout.comment_reply_list_item, parent, false);
				break;
			}
			
			holder = new CommentHolder();

			if (convertView != null) {
				holder.userName = (TextView) convertView.findViewById(R.id.comment_user_name);
				holder.date = (TextView) convertView.findViewById(R.id.comment_date);
				holder.body = (TextView) convertView.findViewById(R.id.comment_body);
				holder.imageView = (ImageView) convertView.findViewById(R.id.comment_user_image);
				convertView.setTag(holder);
			}

		} else {
			holder = (CommentHolder) convertView.getTag();
		}


		// recycle points AQuery at this row's view, so an asynchronous avatar load targets the
		// view that is reused for the current item.
		AQuery aq = listAq.recycle(convertView);
		// The sq72 avatar URL is loaded with memory and file caching enabled.
		aq.id(holder.imageView).image(item.user.avatar_urls.sq72, true, true, 0, 0, null, -2);

		// set other image data
		holder.userName.setText(item.user.login);
		holder.date.setText(item.created_at.timeAgo);
		// trim removes leading and trailing whitespace before the text is shown. Linkify then runs
		// on that text, because it works on the view's current content.
		holder.body.setText(item.body.trim());
		Linkify.addLinks(holder.body, Linkify.WEB_URLS);

		// A new listener is built on every bind so that it captures this item; a recycled row then
		// opens the user it currently shows.
		View.OnClickListener gotoProfile = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext.getApplicationContext(), ProfileActivity.class);
				i.putExtra(Constants.EXTRA_USER, item.user);
				mContext.startActivity(i);
			}

		};

		// The avatar and the user name share one listener, so both open the same profile.
		holder.imageView.setOnClickListener(gotoProfile);
		holder.userName.setOnClickListener(gotoProfile);

		return convertView;
	}

	private static class CommentHolder {
		ImageView imageView;
		TextView userName;
		TextView date;
		TextView body;
	}

}
