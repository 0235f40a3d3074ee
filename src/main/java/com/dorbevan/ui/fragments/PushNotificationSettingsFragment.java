/*
 * Push-notification settings screen. A master switch lives in the activity's action bar and its
 * state is stored in shared preferences. Four per-type preferences are enabled only while the
 * switch is on, and each change is sent to the server through DorbevanApi. onCreate loads the
 * preference XML and looks up the preferences and the switch. onResume shows the switch, restores
 * its state and attaches the listeners, and onPause detaches the switch listener.
 */
package com.dorbevan.ui.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dorbevan.R;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.ui.activities.BaseActivity;

public class PushNotificationSettingsFragment extends PreferenceFragment {

	private Switch actionBarSwitch;

	private DorbevanApi api;
	private Preference followersPreference;
	private Preference likesPreference;
	private Preference commentsPreference;
	private Preference mentionsPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = new DorbevanApi(getActivity());
        addPreferencesFromResource(R.xml.push_notifications_settings);

		followersPreference = getPreferenceScreen().findPreference(getKey(R.string.follows_pref_key));
		likesPreference = getPreferenceScreen().findPreference(getKey(R.string.likes_pref_key));
		commentsPreference = getPreferenceScreen().findPreference(getKey(R.string.comments_pref_key));
		mentionsPreference = getPreferenceScreen().findPreference(getKey(R.string.mentions_pref_key));

		// The host must be a BaseActivity; the switch belongs to the activity, not to this
		// fragment.
		actionBarSwitch = ((BaseActivity) getActivity()).getActionBarSwitch();

		getActivity().setTitle(R.string.push_notifications);
		setHasOptionsMenu(true);
	}

	/**
	 * All four preferences follow the master switch together.
	 */
	private void updateEnabledState() {
		followersPreference.setEnabled(actionBarSwitch.isChecked());
		likesPreference.setEnabled(actionBarSwitch.isChecked());
		commentsPreference.setEnabled(actionBarSwitch.isChecked());
		mentionsPreference.setEnabled(actionBarSwitch.isChecked());

	}

	/**
	 * Resolves a string resource to the preference key it holds.
	 */
	private String getKey(int ressource_id) {
		return getResources().getString(ressource_id);
	}

	@Override
	public void onResume() {
		super.onResume();
		((BaseActivity) getActivity()).showSwitch();
		getActivity().setTitle(R.string.push_notifications);
		// The stored value defaults to true. The switch is set before the listener below is
		// attached, and onPause removed the earlier one, so restoring the state does not write it
		// back.
		actionBarSwitch.setChecked(getPreferenceManager().getSharedPreferences().getBoolean(getKey(R.string.push_notification_pref_key), true));

		updateEnabledState();

		actionBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // commit writes synchronously before the enabled states are refreshed.
                getPreferenceManager()
                        .getSharedPreferences()
                        .edit()
                        .putBoolean(getKey(R.string.push_notification_pref_key), isChecked)
                        .commit();
                updateEnabledState();
            }
        });

		// Returning true lets the preference store the new value locally as well; the server call
		// is made either way. The cast requires two-state preferences, or it throws
		// ClassCastException.
		followersPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Boolean value = (Boolean) newValue;
				// Each preference is sent under its own server field name.
				api.updateNotificationSettings("user[push_follower_notifications]", value);
				return true;
			}
		});

		likesPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Boolean value = (Boolean) newValue;
				api.updateNotificationSettings("user[push_like_notifications]", value);
				return true;
			}
		});

		commentsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Boolean value = (Boolean) newValue;
				api.updateNotificationSettings("user[push_review_notifications]", value);
				return true;
			}
		});

		mentionsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Boolean value = (Boolean) newValue;
				api.updateNotificationSettings("user[push_mention_notification]", value);
				return true;
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Detached so that toggling the switch while this fragment is paused does not write the
		// preference or touch these preferences.
		actionBarSwitch.setOnCheckedChangeListener(null);
	}

}
