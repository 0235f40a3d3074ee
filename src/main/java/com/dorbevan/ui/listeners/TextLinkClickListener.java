/*
 * Reports a clicked link in a LinkEnabledTextView: the view, its parameter string and the link
 * type.
 */
package com.dorbevan.ui.listeners;

import android.view.View;

import com.dorbevan.ui.views.LinkEnabledTextView;

public interface TextLinkClickListener {
	public void onTextLinkClick(View clickedView, String param, LinkEnabledTextView.LinkType type);
}
