/*
 * Feeds an expandable list of release notes. Group headings come from one string array, and each
 * group has exactly one child: the entry at the same index of a second array. Both arrays are read
 * once in the constructor and indexed by group position, so the content array needs at least as
 * many entries as the headings array. Every call builds a new view, ignoring convertView, and all
 * views are themed through a Holo Light wrapper.
 */
package com.dorbevan.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.commons.ui.fonts.FontProvider;

public class UpdateLogAdapter extends BaseExpandableListAdapter {

    private final ContextThemeWrapper mContextThemeWrapper;
    private final String[] version_headings;
    private final String[] version_content;
    private final int contentPadding;

    public UpdateLogAdapter(Context context) {
        // Views built from this wrapper use Holo Light whatever the host theme is.
        mContextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light);
        version_headings = context.getResources().getStringArray(R.array.update_log_versions);
        version_content = context.getResources().getStringArray(R.array.update_log_content);
        // Converts 12dp to pixels, e.g. 24 at density 2.0; the int cast drops any fraction.
        contentPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.getResources().getDisplayMetrics());
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // childPosition is not used because each group has a single child.
        return version_content[groupPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group this is always 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new TextView is created on each call, so recycled views are never reused.
        TextView tv = new TextView(mContextThemeWrapper);
        tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        tv.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tv.setText(getChild(groupPosition, childPosition));
        } else {
            tv.setText(getChild(groupPosition, childPosition));
        }

        FontProvider.setFont(FontProvider.Font.REGULAR, tv);

        return tv;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return version_headings[groupPosition];
    }

    @Override
    public int getGroupCount() {
        // The group count comes from the headings alone.
        return version_headings.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The layout's root must be a TextView for this cast to work.
        TextView tv = (TextView) LayoutInflater.from(mContextThemeWrapper).inflate(R.layout.expandable_list_header, parent, false);
        tv.setText(getGroup(groupPosition).toString());
        FontProvider.setFont(FontProvider.Font.BOLD, tv);
        return tv;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and the arrays never change after construction.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

}
