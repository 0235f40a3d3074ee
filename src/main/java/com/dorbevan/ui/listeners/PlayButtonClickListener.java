package com.dorbevan.ui.listeners;

import android.view.View;

/**
 * Click listener for a play button; the click goes on to the action listener given.
 */
public class PlayButtonClickListener implements View.OnClickListener {

	public interface PlayButtonActionListener {
		void onPlayButtonClicked(View v);
	}

	private final PlayButtonActionListener mActionListener;

	public PlayButtonClickListener(PlayButtonActionListener actionListener) {
		mActionListener = actionListener;
	}

	@Override
	public void onClick(View v) {
		if (mActionListener != null) {
			mActionListener.onPlayButtonClicked(v);
		}
	}
}
