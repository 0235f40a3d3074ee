/*
 * Hosts RichOnboardingView and leaves for the home screen when that view reports that onboarding
 * is finished. onCreateView registers this fragment as the view's navigation listener, and
 * onOnboardingFinished builds the argument bundle and navigates through the action to the home
 * destination.
 */
package com.dorbevan.ui.onboarding.rich

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.dorbevan.R
import com.dorbevan.ui.onboarding.rich.view.RichOnboardingView

import navigation.FragmentNavigationHelper
import onboarding.OnboardingNavigationListener
import onboarding.RichOnboardingViewModel

class RichOnboardingFragment : Fragment(), OnboardingNavigationListener {
    override fun onOnboardingFinished(fromLogin: Boolean) {
        val controller = FragmentNavigationHelper.findNavController(this)
        val bundle = Bundle()
        // Carries the fromLogin value rather than a constant: onOnboardingFinished(false) sends
        // onboardingFinished=false.
        bundle.putBoolean("onboardingFinished", fromLogin)
        // Passing null navigation options leaves the transition to whatever the action defines.
        controller.navigate(
                R.id.action_richOnboardingFragment_to_homeWithRecyclersFragment,
                bundle, null
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_rich_onboarding, container, false)

        val onboardingView = view.findViewById<RichOnboardingView>(R.id.rich_onboarding_view)
        // Registered right after inflation so the view has a listener before any user input can
        // reach it.
        onboardingView.setNavigationListener(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(this).get(RichOnboardingViewModel::class.java)
    }
}
