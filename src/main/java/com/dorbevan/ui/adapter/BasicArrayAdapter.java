package com.dorbevan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dorbevan.ui.interfaces.ListItem;

import java.util.List;

/**
 * Shows a list of ListItems, each drawing its own row. The list is used as is, so callers change
 * it in place and call notifyDataSetChanged.
 */
public class BasicArrayAdapter extends ArrayAdapter<ListItem> {

    /**
     * The row kinds; ListItem.getViewType returns one of their ordinals, so rows are only recycled
     * into rows of the same kind.
     */
    public enum RowType {
        LIST_ITEM, HEADER_ITEM, SUB_HEADER_ITEM, TRACK_HEADER_ITEM
    }

    private final LayoutInflater mInflater;

    public BasicArrayAdapter(Context context, List<ListItem> items) {
        super(context, 0, items);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(mInflater, convertView, parent);
    }
}
