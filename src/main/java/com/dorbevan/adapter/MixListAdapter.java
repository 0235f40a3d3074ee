/*
 * Adapts a list of Mix objects to list rows, each showing the uploader login, publish age, name,
 * tag text, play and like counts, and a cover image. getView inflates a row only when none is
 * offered for reuse, keeps its child views in a MixHolder stored as the view's tag, and rebinds
 * them for each position. The list given to the constructor is held by reference, so addData grows
 * the caller's own list.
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
import com.dorbevan.model.Mix;

import java.text.NumberFormat;
import java.util.List;

public class MixListAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	/**
	 * This is the caller's list, not a copy; addData appends here without notifying observers, so
	 * callers must call notifyDataSetChanged afterwards.
	 */
	private List<Mix> mListData = null;
	private AQuery listAq;
	
	public MixListAdapter(Context context, List<Mix> mixListData) {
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
		// The row id is the mix's own id.
		return mListData.get(position).id;
	}
	
	public void addData(List<Mix> data) {
		mListData.addAll(data);
	}
	
	private static class MixHolder {
		TextView user;
		TextView date;
		TextView name;
		ImageView imageView;
		TextView desc;
		TextView playCount;
		TextView likesCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MixHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mix_set_list_item, null);
			holder = new MixHolder();
			holder.user = (TextView) convertView.findViewById(R.id.list_item_user);
			holder.date = (TextView) convertView.findViewById(R.id.list_item_date);
			holder.name = (TextView) convertView.findViewById(R.id.list_item_name);
			holder.desc = (TextView) convertView.findViewById(R.id.list_item_description);
			holder.playCount = (TextView) convertView.findViewById(R.id.list_item_play_count);
			holder.likesCount = (TextView) convertView.findViewById(R.id.list_item_likes_count);
			holder.imageView = (ImageView) convertView.findViewById(R.id.list_item_image);
			convertView.setTag(holder);
		} else {
			holder = (MixHolder) convertView.getTag();
		}
		
		Mix item = (Mix) getItem(position);
		// Rebinds the one AQuery to this row's view instead of creating a new AQuery on every
		// call.
		AQuery aq = listAq.recycle(convertView);
		Bitmap placeholder = aq.getCachedImage(R.drawable.default_mix_sq100);
		// While AQuery reports that loading should be deferred for this position, only the
		// placeholder is set; otherwise the sq100 cover is fetched with memory and file caching,
		// with the placeholder as the preset image.
		if (aq.shouldDelay(position, convertView, parent, item.cover_urls.sq100)) {
			aq.id(holder.imageView).image(placeholder);
		} else {
			aq.id(holder.imageView).image(item.cover_urls.sq100, true, true, 0, 0, placeholder, -2);
		}
		holder.user.setText(item.user.login);
		// The age text is shown only for a published mix that has a first publish time; both other
		// branches clear it so a reused row keeps no stale date.
		if (item.published ) {
			if (item.first_published_at != null) {
				holder.date.setText(item.first_published_at.timeAgo);	
			} else {
				holder.date.setText("");	
			}
		} else {
			holder.date.setText("");
		}
		holder.name.setText(item.name);
		holder.desc.setText(item.tag_list_cache);
		// Counts use the locale's integer format, so 12345 shows as "12,345" in an English locale.
		holder.playCount.setText(NumberFormat.getIntegerInstance().format(item.plays_count));
		holder.likesCount.setText(NumberFormat.getIntegerInstance().format(item.likes_count));
		return convertView;
	}

}
