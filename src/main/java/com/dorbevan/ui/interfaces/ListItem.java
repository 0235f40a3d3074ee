/*
 * One list row: getView builds it from an inflater and a possibly reusable convertView, and
 * getViewType returns its type.
 */
package com.dorbevan.ui.interfaces;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ListItem {
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent);
	public int getViewType();
	
}
