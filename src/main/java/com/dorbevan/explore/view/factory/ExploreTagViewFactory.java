/*
 * Builds the text views shown as explore tags. An unselected tag is built by
 * InflateUtils.inflateFilter from the title and given the light font before its text is set. A
 * selected tag is inflated from the selected_explore_tag layout.
 */
package com.dorbevan.explore.view.factory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.util.InflateUtils;

public class ExploreTagViewFactory {

	
	public static TextView createUnselectedTagView(Context context, ViewGroup parent, CharSequence titleText) {
		LayoutInflater inflater = LayoutInflater.from(context);
		TextView currentView = InflateUtils.inflateFilter(inflater, titleText.toString(), parent);
		FontProvider.setFont(FontProvider.Font.LIGHT, currentView);
		currentView.setText(titleText);
		return currentView;
	}
	
	public static TextView createSelectedTagView(Context context, ViewGroup parent, CharSequence titleText) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing false for attachToRoot means the parent only supplies layout params, so the
		// caller must add the returned view itself.
		TextView view = (TextView) inflater.inflate(R.layout.selected_explore_tag, parent, false);
		view.setText(titleText);
		return view;
	}
	
}
