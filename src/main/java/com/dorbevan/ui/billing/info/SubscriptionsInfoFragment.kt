/*
 * Shows the subscription info screen. onCreateView inflates the layout and keeps its toolbar.
 * onViewCreated, which runs after it, installs that toolbar as the host MainActivity's action bar,
 * links it to navigation and clears its title. Last, a view model scoped to this fragment is
 * obtained.
 */
package com.dorbevan.ui.billing.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.dorbevan.MainActivity
import com.dorbevan.R
import navigation.ToolbarNavigationHelper
import subscriptioninfo.SubscriptionsInfoViewModel

class SubscriptionsInfoFragment: Fragment() {

    lateinit var toolbar: Toolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_subscriptions_info, container, false)
        toolbar = view.findViewById(R.id.toolbar)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = this.activity as MainActivity
        // The host must be MainActivity; otherwise the cast above throws.
        activity.delegate.setSupportActionBar(toolbar)
        ToolbarNavigationHelper.setupActionBar(activity, NavHostFragment.findNavController(this), activity.appBarConfiguration)
        toolbar.title = ""
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping to the fragment keeps the same instance across configuration changes.
        val subscriptionInfoViewModel = ViewModelProvider(this).get(
            SubscriptionsInfoViewModel::class.java)
    }
}
