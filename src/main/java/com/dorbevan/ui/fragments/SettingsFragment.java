/*
 * Builds the settings screen from the preferences XML resource and wires its entries. The about
 * and find-friends entries start activities. The push-notification and Facebook entries call back
 * into the host activity. In the development environment, a debug category is appended. onCreate
 * inflates the screen and attaches the listeners, onActivityCreated binds the host as listener and
 * adds the debug entries, and onResume syncs the push switch with its stored value. The push and
 * Facebook callbacks need a host that implements OnSettingsFragmentListener, and onResume needs
 * the host to be a BaseActivity.
 */
package com.dorbevan.ui.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.widget.Toast;

import com.dorbevan.Config;
import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.application.components.AppComponent;
import com.dorbevan.controllers.cache.MemoryBoss;
import com.dorbevan.enums.Environment;
import com.dorbevan.framework.experiment.Experiment;
import com.dorbevan.framework.experiment.Experiments;
import com.dorbevan.ui.activities.BaseActivity;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.views.SwitchPreference;

public class SettingsFragment extends PreferenceFragment {

	/**
	 * Implemented by the host activity, so this fragment can hand the push-notification and
	 * Facebook screens over to it instead of opening them itself.
	 */
	public interface OnSettingsFragmentListener {
		public void onShowPushNotificationSettings();

		public void onShowFacebookSettings();

	}

	private static final String TAG = "SettingsFragment";
	private OnSettingsFragmentListener mFragmentListener;
	/**
	 * Held as a field because onCreate finds it but onResume sets its checked state.
	 */
	private SwitchPreference switchPreference;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// If the host does not implement the interface, the cast failure is only logged and
			// the listener field is left unassigned.
			mFragmentListener = (OnSettingsFragmentListener) getActivity();
		} catch (ClassCastException e) {
			Log.e(TAG, getActivity().getLocalClassName() + " must implement OnSettingsFragmentListener");
			e.printStackTrace();
		}

		// Runs after onCreate has inflated the XML screen, so the debug category is appended below
		// the regular entries.
		if (Config.currentEnvironment.equals(Environment.DEVELOPMENT)) {
			addDevPrefs();
		}

	}

	/**
	 * If it's a development build add preferences that are not
	 * intended for release.
	 */
	protected void addDevPrefs() {
		PreferenceCategory category = new PreferenceCategory(getActivity());
		category.setTitle("Ultra Secret Dev Stuff");
		// The category is attached to the screen before anything is added to it, because a
		// preference group attaches its children through the preference manager it receives on
		// attachment.
		getPreferenceScreen().addPreference(category);
		//
		// 1. Copy VisitorId to clipboard
		//
		Preference preference = new Preference(getActivity());
		preference.setTitle("Visitor Id");
		// The click handler copies this summary text, so the clipboard gets the value read when
		// the screen was built.
		preference.setSummary(getDorbevanApp().getEventTracker().getVisitorId());
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				// If the clipboard service is unavailable, nothing is copied and no toast appears,
				// but the click is still reported as handled.
				if (clipboard != null) {
					ClipData clip = ClipData.newPlainText("8tracks Visitor ID", preference.getSummary()); // Creates a new text clip to put on the clipboard
					clipboard.setPrimaryClip(clip);
					Toast.makeText(getActivity(), "Visitor ID copied", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
		category.addPreference(preference);
		//
		// 2. Change the CastReceiverId
		//
		ListPreference listPreference = new ListPreference(getActivity());
		listPreference.setTitle("Dev Cast Receiver");
		// The "%s" summary makes the list preference show the label of the currently chosen entry.
		listPreference.setSummary("%s");
		listPreference.setEntries(R.array.chromecast_apps);
		listPreference.setEntryValues(R.array.chromecast_apps_values);
		// The chosen value is persisted under the key read from the string resource, and the
		// default applies until an entry is picked.
		listPreference.setKey(getKey(R.string.dev_cast_key));
		listPreference.setDefaultValue("CCCD6DD7");
		category.addPreference(listPreference);

		//
		// 3. Choose the variation of each experiment
		//
		for (Experiment experiment : Experiments.getAll()) {
			ListPreference experimentPreference = new ListPreference(getActivity());
			experimentPreference.setTitle(experiment.getKey());
			experimentPreference.setSummary("Toggle the state of this experiment");
			experimentPreference.setEntries(experiment.getVariationKeys());
			experimentPreference.setEntryValues(experiment.getVariationKeys());
			experimentPreference.setKey(experiment.getKey());
			experimentPreference.setDefaultValue(experiment.getDefaultVariationKey());
			category.addPreference(experimentPreference);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// Keys are resolved from string resources and must match the keys declared in the XML
		// screen.
		Preference about = getPreferenceScreen().findPreference(getKey(R.string.about_pref_key));
		Preference findFriends = getPreferenceScreen().findPreference(getKey(R.string.find_freinds_pref_key));
		switchPreference = (SwitchPreference) getPreferenceScreen().findPreference(getKey(R.string.push_notification_pref_key));
		Preference facebookPreferene = getPreferenceScreen().findPreference(getKey(R.string.facebook_pref_key));

        // The show-gifs entry is removed from the category with key "preferences", so it must sit
        // inside that category in the XML.
        if(!MemoryBoss.shouldAllowGifs()) {
            PreferenceCategory preferencesCategory = (PreferenceCategory) getPreferenceScreen().findPreference("preferences");
            preferencesCategory.removePreference(preferencesCategory.findPreference(getKey(R.string.show_gifs_pref_key)));
        }

		about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivityWithIntent(DorbevanIntentFactory.aboutIntent(getActivity()));
				return true;
			}
		});

		findFriends.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivityWithIntent(DorbevanIntentFactory.findFriends(getActivity()));
				return true;
			}
		});

		// Toggling the switch does nothing here, while tapping the row hands off to the host's
		// push-notification screen.
		switchPreference.setSwitchListener(new SwitchPreference.SwitchPreferenceListener() {

			@Override
			public void onCheckedChanged(boolean isChecked) {

			}

			@Override
			public void onPrefrenceClick() {
				mFragmentListener.onShowPushNotificationSettings();

			}
		});

		facebookPreferene.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				mFragmentListener.onShowFacebookSettings();
				return true;
			}
		});

	}

	/**
	 * Set the state of the switch when the actvity resumes
	 */
	@Override
	public void onResume() {
		super.onResume();
		((BaseActivity) getActivity()).hideSwitch();
		getActivity().setTitle(R.string.settings);
		// Re-read on every resume, with a default of true, so an unset value shows as on and
		// changes made while paused are reflected.
		switchPreference.setChecked(getPreferenceManager().getSharedPreferences().getBoolean(getKey(R.string.push_notification_pref_key), true));
	}

	/**
	 * Uses getResources, so it only works while the fragment is attached.
	 */
	private String getKey(int id) {
		return getResources().getString(id);
	}

	public void startActivityWithIntent(Intent intent) {
		getActivity().startActivity(intent);
		// The transition override is applied right after startActivity so it animates that launch.
		getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.abc_fade_out);
	}

	protected DorbevanApp getDorbevanApp() {
		// Returns null when detached; getAppComponent passes that null on.
		return getActivity() != null ? (DorbevanApp) getActivity().getApplication() : null;
	}

	protected AppComponent getAppComponent() {
		return getDorbevanApp() != null ? getDorbevanApp().getComponent() : null;
	}

}
