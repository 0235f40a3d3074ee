/*
 * Builds the about screen: it inflates the layout, labels the version button with the version and
 * build from the app's build info, and gives four other buttons one listener type that tells them
 * apart by an index from 0 to 3. Once the activity exists, it makes the fragment's toolbar the
 * host activity's action bar and links it to navigation. Every start logs a screen event to
 * analytics. openUrl is public so the listeners, which receive this fragment, can open a link in a
 * viewing app.
 */
package com.dorbevan.ui.about

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.dorbevan.DorbevanApp
import com.dorbevan.MainActivity
import com.dorbevan.R
import navigation.ToolbarNavigationHelper
import analytics.AnalyticsComponent
import about.AboutClickListener
import about.AboutViewModel
import about.VersionClickListener

class AboutFragment: Fragment() {

    /**
     * Set in onCreateView and read in onActivityCreated; the lifecycle runs these in that order,
     * so it is always set before use.
     */
    lateinit var toolbar: Toolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_about, container, false)

        toolbar = view.findViewById(R.id.toolbar)

        val version = view.findViewById<Button>(R.id.btn_version)
        // The version_number string takes two format arguments: the version first, then the build.
        version.text = resources.getString(R.string.version_number, DorbevanApp.getInstance().getBuildInfo().getVersion(), DorbevanApp.getInstance().getBuildInfo().build)
        version.setOnClickListener(VersionClickListener)

        // The index selects which action the shared listener performs
        val contact = view.findViewById<Button>(R.id.btn_feedback)
        contact.setOnClickListener(AboutClickListener(this, 0))

        val privacy = view.findViewById<View>(R.id.btn_privacy)
        privacy.setOnClickListener(AboutClickListener(this, 1))

        val permissions = view.findViewById<View>(R.id.btn_permissions)
        permissions.setOnClickListener(AboutClickListener(this, 2))

        val faq = view.findViewById<View>(R.id.btn_faq)
        faq.setOnClickListener(AboutClickListener(this, 3))

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val aboutViewModel = ViewModelProvider(this).get(AboutViewModel::class.java)
        // The host must be MainActivity; otherwise this cast throws.
        val activity = this.activity as MainActivity
        activity.delegate.setSupportActionBar(toolbar)
        ToolbarNavigationHelper.setupActionBar(activity, NavHostFragment.findNavController(this), activity.appBarConfiguration)
        // The title is cleared after the navigation setup, so any title the setup applied is
        // replaced by an empty one.
        toolbar.title = ""
    }

    override fun onStart() {
        super.onStart()
        val analyticsComponent = DorbevanApp.getInstance().getAnalyticsManager().tracker as AnalyticsComponent
        // The event has no parameters and is logged on every start, so each return to this screen
        // logs it again.
        analyticsComponent.provider.firebaseAnalytics.logEvent("/android/about", null)
    }

    fun openUrl(path : String) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(path)
        }
        // When the fragment is detached, activity is null and no link is opened.
        activity?.startActivity(intent)
    }

    companion object {
        const val defaultValue = 0
    }
}
