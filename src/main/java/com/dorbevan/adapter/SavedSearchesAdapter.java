/*
 * Shows saved searches as rows of the search term plus a localized label for the search type,
 * reusing row views through an ItemHolder kept in the view's tag. The list passed in is held by
 * reference: addData appends to it and getData returns that same list, so changes made through
 * either show up in the adapter.
 */
package com.dorbevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.model.SavedSearch;

import java.util.List;

public class SavedSearchesAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private List<SavedSearch> mListData = null;
		
	public SavedSearchesAdapter(Context context, List<SavedSearch> mixListData) {
		mInflater = LayoutInflater.from(context);
		mListData = mixListData;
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
		return 1;
	}
	
	/**
	 * Does not notify observers; call notifyDataSetChanged after appending.
	 */
	public void addData(List<SavedSearch> data) {
		mListData.addAll(data);
	}
	
	public List<SavedSearch> getData() {
	    return mListData;
	}
	
	private static class ItemHolder {
		TextView term;
		TextView type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			// Inflating with the parent but without attaching lets the layout params from the item
			// layout's root apply.
			convertView = mInflater.inflate(R.layout.search_list_item, parent, false);
			holder = new ItemHolder();
			holder.term = (TextView) convertView.findViewById(R.id.label_term);
			holder.type = (TextView) convertView.findViewById(R.id.label_type);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		
		// Type codes 1 to 4 are the values SearchTypeAdapter offers; a type outside 1 to 4 sets no
		// type text.
		SavedSearch item = (SavedSearch) getItem(position);
		
		// Search types: 1 tag, 2 artist, 3 title/description, 4 all
		switch (item.type) {
		case 1: holder.type.setText(R.string.by_tag);
		        break;
		case 2: holder.type.setText(R.string.by_artist);
                break;
		case 3: holder.type.setText(R.string.by_title_description);
                break;
		case 4: holder.type.setText(R.string.by_all);
                break;
		default: break;
		}
		
		holder.term.setText(item.term);

		return convertView;
	}

}
