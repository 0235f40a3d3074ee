/*
 * Adapts a list of User objects to rows showing login, location and a sq72 avatar, keeping the
 * child views in a UserHolder stored as the row's tag. The avatar is loaded through one AQuery
 * rebound to each row, and while AQuery says loading should be deferred for a position, only the
 * default avatar placeholder is set. The list passed in is shared: addData appends to it and
 * getData returns it.
 */
package com.dorbevan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dorbevan.R;
import com.dorbevan.model.User;

import java.util.List;

public class UserListAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<User> mListData = null;
	private AQuery listAq;
	
	public UserListAdapter(Context context, List<User> mixListData) {
		mInflater = LayoutInflater.from(context);
		mListData = mixListData;
		listAq = new AQuery(context);
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the user's own id.
		return mListData.get(position).id;
	}
	
	/**
	 * Does not notify observers; callers must call notifyDataSetChanged after appending.
	 */
	public void addData(List<User> data) {
		mListData.addAll(data);
	}
	
	public List<User> getData() {
	    return mListData;
	}
	
	private static class UserHolder {
		TextView userName;
		TextView userLocation;
		ImageView imageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_list_item, null);
			holder = new UserHolder();
			holder.userName = (TextView) convertView.findViewById(R.id.user_list_item_name);
			holder.userLocation = (TextView) convertView.findViewById(R.id.user_list_item_location);
			holder.imageView = (ImageView) convertView.findViewById(R.id.user_list_item_image);
			convertView.setTag(holder);
		} else {
			holder = (UserHolder) convertView.getTag();
		}
		
		User item = (User) getItem(position);
		AQuery aq = listAq.recycle(convertView);
		// Default avatar taken from AQuery's image cache, used both for deferred rows and as the
		// preset image while the real avatar loads.
		Bitmap placeholder = aq.getCachedImage(R.drawable.default_avatar_sq72);
		if (aq.shouldDelay(position, convertView, parent, item.avatar_urls.sq72)) {
			aq.id(holder.imageView).image(placeholder);
		} else {
			// Loads the avatar with both memory and file caching enabled.
			aq.id(holder.imageView).image(item.avatar_urls.sq72, true, true, 0, 0, placeholder, -2);
		}
		holder.userName.setText(item.login);
		holder.userLocation.setText(item.location);
		return convertView;
	}

}
