/*
 * Settings screen built from R.xml.preferences. Click listeners go on the about and subscription
 * entries, told apart by indices 0 and 1. The fragment's toolbar becomes the activity's action
 * bar, is passed with the nav controller to d_2.b, and is titled "Settings". F0 posts a
 * SettingsEvent before calling super.
 */
package com.dorbevan.ui.settings

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.dorbevan.MainActivity
import com.dorbevan.R
import settingscomponents.SettingsClickListener
import settingscomponents.SettingsViewModel
import e1.d_2
import fj.b_2
import settingsevents.SettingsEvent

class SettingsFragment : PreferenceFragmentCompat() {

    private lateinit var toolbar: Toolbar

    companion object {
        const val DEFAULT_FLAG = 0
    }


    /**
     * findPreference returns null when no preference has that key, so each listener is attached
     * only if its entry exists. The second argument (0 for about, 1 for subscription) is what
     * separates the two listeners.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences)

        val aboutPref = preferenceScreen.findPreference<Preference>(getResourceString(R.string.about_pref_key))
        val subscriptionPref =
            preferenceScreen.findPreference<Preference>(getResourceString(R.string.subscription_pref_key))
        preferenceScreen.findPreference<Preference>(getResourceString(R.string.find_freinds_pref_key))
        preferenceScreen.findPreference<Preference>(getResourceString(R.string.facebook_pref_key))
        if (aboutPref != null) {
            aboutPref.onPreferenceClickListener = SettingsClickListener(this, 0)
        }
        if (subscriptionPref != null) {
            subscriptionPref.onPreferenceClickListener = SettingsClickListener(this, 1)
        }
    }

    /**
     * Reads toolbar, so onViewCreated must already have assigned it, or the lateinit access
     * throws. The cast throws ClassCastException if the host activity is not MainActivity.
     */
    override fun z0(savedInstanceState: Bundle?) {
        super.z0(savedInstanceState)

        ViewModelProvider(this).get(SettingsViewModel::class.java)
        val mainActivity = activity as MainActivity
        mainActivity.setSupportActionBar(toolbar)
        val controller = NavHostFragment.findNavController(this)
        d_2.b(mainActivity, controller, mainActivity.appBarConfiguration)

        // The title is set after the toolbar has been installed as the action bar.
        val title = "Settings"
        toolbar.title = title
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar is looked up in this fragment's own view, so the layout must contain
        // R.id.toolbar.
        toolbar = view.findViewById(R.id.toolbar)
    }

    private fun getResourceString(resId: Int): String {
        return resources.getString(resId)
    }

    /**
     * The SettingsEvent is posted before the superclass F0 runs.
     */
    override fun F0() {
        b_2.b().f(SettingsEvent())
        super.F0()
    }

}
