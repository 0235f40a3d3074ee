/*
 * Drawer panel fragment that inflates drawer_content and reports the page name "do_not_track"
 * rather than a real page identifier.
 */
package com.dorbevan.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorbevan.R;

public class DrawerLeftFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.drawer_content, container, false);
	}

	@Override
	public String getPageName() {
		return "do_not_track";
	}
}
