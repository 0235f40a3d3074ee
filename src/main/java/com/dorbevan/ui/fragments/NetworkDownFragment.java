/*
 * Shows a fixed network-error screen with its message in the bold font and reports the page name
 * "do_not_track".
 */
package com.dorbevan.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.commons.ui.fonts.FontProvider;

public class NetworkDownFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.network_down_fragment, container, false);
		TextView networkText = (TextView) rootView.findViewById(R.id.network_error_text);

		// The font is set on the text view from the freshly inflated layout before that layout is
		// returned.
		FontProvider.setFont(FontProvider.Font.BOLD, networkText);

		return rootView;
	}

	public static NetworkDownFragment newInstance() {
		return new NetworkDownFragment();
	}

    @Override
    public String getPageName() {
        return "do_not_track";
    }
}
