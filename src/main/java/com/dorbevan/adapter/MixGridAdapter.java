/*
 * Binds a list of Mix objects to grid cells showing name, play count, likes count and cover image.
 * While the scrolling flag is set, cells show a cached placeholder bitmap instead of starting
 * cover loads. Otherwise the sq250 cover is loaded through AQuery. The ImageView's Boolean tag
 * records whether a real cover load was last requested, and getView uses it to choose the load
 * animation. Covers appear after scrolling stops only when the owner clears the flag with
 * setIsScrolling and getView runs again.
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

import java.util.List;

public class MixGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<Mix> mListData;
	private AQuery listAq;
	/**
	 * Passed to AQuery as the fallback image when a cover fails to load.
	 */
	private final int DEFAULT_IMAGE = R.drawable.default_mix_max200;
	private Bitmap placeholderImage;
	private boolean isScrolling;

	/**
	 * 
	 * Set up the adapter, with one inflater and an arraylist of data
	 * 
	 * @param context
	 * @param mixListData
	 */
	public MixGridAdapter(Context context, List<Mix> mixListData) {
		mInflater = LayoutInflater.from(context);
		mListData = mixListData;
		listAq = new AQuery(context);
		// The placeholder bitmap is fetched once here and reused both while scrolling and as the
		// preset image during loads.
		placeholderImage = listAq.getCachedImage(R.drawable.default_mix_max200);
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int i) {
		return mListData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return mListData.get(i).id;
	}

	public void addData(List<Mix> data) {
		mListData.addAll(data);
	}
	
	/**
	 * Returns the live list, not a copy; changes through it affect the grid.
	 */
	public List<Mix> getData(){
		return mListData;
	}
	
	public void setIsScrolling(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MixHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mix_set_grid_item, null);
			holder = new MixHolder();
			holder.name = (TextView) convertView.findViewById(R.id.mix_name);
			holder.playCount = (TextView) convertView.findViewById(R.id.mix_play_count);
			holder.likesCount= (TextView) convertView.findViewById(R.id.mix_likes_count);
			holder.imageView = (ImageView) convertView.findViewById(R.id.mix_image);
			// Starts false, so the first real cover load on a new cell uses the default animation.
			holder.imageView.setTag(false);
			convertView.setTag(holder);
		} else {
			holder = (MixHolder) convertView.getTag();
		}

		// get the data object and set the view controls
		Mix item = (Mix) getItem(position);
		holder.name.setText(item.name);
		// The counts are integers and must be turned into strings; passing an int to setText would
		// be read as a resource id.
		holder.playCount.setText(Integer.toString(item.plays_count));
		holder.likesCount.setText(Integer.toString(item.likes_count));

		AQuery aq = listAq.recycle(convertView);

		// The animation value passed to AQuery: -1 by default, changed to 0 when this ImageView's
		// tag says a cover was already requested.
		int imageAnimation = -1;
		// if the image has already been set, use no animation
		if ((Boolean) (holder.imageView.getTag()) == true) {
			imageAnimation = 0;
		}

		if(isScrolling) {
			// set the image to the placeholder while scrolling
			aq.id(holder.imageView).image(placeholderImage);	
			// Reset to false so the next bind that is not scrolling uses the default animation
			// again.
			holder.imageView.setTag(false);
		}
		else {
			// The cover is cached in memory and on file. The placeholder is shown while it loads,
			// and DEFAULT_IMAGE is used if the load fails.
			aq.id(holder.imageView).image(item.cover_urls.sq250, true, true, 0, DEFAULT_IMAGE, placeholderImage, imageAnimation);
			// Marks that a real cover was requested, so a rebind of this cell skips the default
			// animation.
			holder.imageView.setTag(true);
		}
		
		return convertView;
	}

	private static class MixHolder {
		ImageView imageView;
		TextView name;
		TextView playCount;
		TextView likesCount;
	}

}
