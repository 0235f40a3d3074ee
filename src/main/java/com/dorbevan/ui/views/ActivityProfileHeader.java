/*
 * Builds the header row of a profile activity list from a user's biography and designation. Both
 * values are copied once in the constructor and bound to an inflated layout each time the list
 * asks for the view. The biography is rendered as HTML and hidden when it is null or empty.
 */
package com.dorbevan.ui.views;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.commons.model.User;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.ui.BadgeView;
import com.dorbevan.ui.adapter.BasicArrayAdapter;
import com.dorbevan.ui.interfaces.ListItem;

public class ActivityProfileHeader implements ListItem {

    public String  biography;
    public String  designation;

    /**
     * A null user leaves both fields null, so getView hides both the bio text and the badge.
     */
    public ActivityProfileHeader(User user) {
        if (user != null) {
            this.biography = user.bio;
            this.designation = user.designation;
        }
    }

    @Override public int getViewType() {
        return BasicArrayAdapter.RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; its children are looked up again on every call because
        // no holder is cached.
        View result = convertView;

        if (convertView == null) {
            result = inflater.inflate(R.layout.activity_profile_header_item, parent, false);
        }

        TextView bioTitleTV = (TextView) result.findViewById(R.id.bio_text_tv);
        FontProvider.setFont(FontProvider.Font.REGULAR, bioTitleTV);
        if (!TextUtils.isEmpty(biography)) {
            bioTitleTV.setText(Html.fromHtml(biography));
            bioTitleTV.setVisibility(View.VISIBLE);
        } else {
            bioTitleTV.setVisibility(View.GONE);
        }

        BadgeView badgeView = (BadgeView) result.findViewById(R.id.badge_view);
        badgeView.setDesignation(designation);
        // Only null hides the badge. An empty designation still shows it, unlike the emptiness
        // check used for the biography.
        if (designation == null) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
        }
        return result;
    }
}
