/*
 * Works out whether GIFs may be shown: MemoryBoss must allow them and the show-gifs preference
 * must be on. The value is captured in onCreate. onResume reads the preference again and calls
 * onGifsEnabled when it has changed, for example after the setting was toggled elsewhere.
 */
package com.dorbevan.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;

import com.dorbevan.R;
import com.dorbevan.controllers.cache.MemoryBoss;
import com.dorbevan.manager.Preferences.PreferenceManager;

public abstract class SettingsAwareFragment extends Fragment {

	protected PreferenceManager mPreferenceManager;
	private boolean canShowGifs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferenceManager = new PreferenceManager(getActivity());
		canShowGifs = MemoryBoss.shouldAllowGifs()
				&&
				mPreferenceManager.getBooleanPreference(R.string.show_gifs_pref_key);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When MemoryBoss disallows GIFs, no callback is made and the stored value stays as it
		// was.
		if(MemoryBoss.shouldAllowGifs() && (canShowGifs != mPreferenceManager.getBooleanPreference(R.string.show_gifs_pref_key))) {
			onGifsEnabled(mPreferenceManager.getBooleanPreference(R.string.show_gifs_pref_key));
			canShowGifs = mPreferenceManager.getBooleanPreference(R.string.show_gifs_pref_key);
		}
	}

	/**
	 * Does nothing by default; subclasses override it to react to the new setting.
	 */
	protected void onGifsEnabled(boolean enabled) {
		// let subclasses do this thing
	}
}
