/*
 * Chooses where the app goes at launch. The first time in a process, it checks for a network with
 * internet capability. With internet, it marks the app as started, shows the consent dialog,
 * schedules the launch tracker's runnable and fetches remote settings. When that request finishes,
 * navigateAfterLaunch routes in a fixed order: mandatory update, kill switch, home for a logged-in
 * user, otherwise onboarding. Once appStarted is set, recreating the view runs the same update and
 * kill switch checks against the settings already stored. The settings request is held in
 * settingsDisposable and disposed along with the view.
 */
package com.dorbevan.ui.launcher

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import analytics.Analytics
import api.E8tracksApi
import com.dorbevan.DorbevanApp
import com.dorbevan.R
import com.dorbevan.view.drawer.SwipeControlDrawerLayout
import consent.ConsentDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import launcher.LauncherViewModel
import launchstate.LaunchStateTracker
import timber.log.Timber
import util.navigateTo

class LauncherFragment : Fragment() {

    companion object {
        val INITIAL_VALUE: Int = 0
    }

    private val app: DorbevanApp = DorbevanApp.getInstance()
    private lateinit var mLaunchStateTracker: LaunchStateTracker
    private var hasInitialized = false
    private var settingsDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Uses a static switch on the drawer layout class, so swipes stay off after this fragment
        // is gone.
        SwipeControlDrawerLayout.setSwipeAllowed(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val launcherViewModel = ViewModelProvider(this).get(LauncherViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_launcher, container, false)

        // The tracker is built anew for each view and must exist before the post, the stop and
        // navigateToHome use it.
        mLaunchStateTracker =
            LaunchStateTracker(requireContext(), view.findViewById(R.id.logo), view.findViewById(R.id.textSwitcher))

        // When appStarted is already true, a previous pass in this process got past the network
        // check, so the stored remote settings are used and no new request is made.
        if (DorbevanApp.getInstance().applicationData.appStarted) {
            val minimumVersion = DorbevanApp.getInstance().applicationData.mApplicationRemoteSettings?.min_android_supported_version
            // A positive result means the installed version is older, for example minimum "2.10"
            // against installed "2.9" compares 10 with 9 and opens the update screen.
            if (!minimumVersion.isNullOrEmpty() &&
                compareVersions(minimumVersion, DorbevanApp.getInstance().appInfo.version) > 0
            ) {
                findNavController().navigateTo(R.id.action_launcherFragment_to_mandatoryUpdateFragment, null)
            } else if (hasKillSwitchUrl()) {
                navigateToKillSwitch()
            } else {
                navigateAfterLaunch()
            }
        } else {
            val connectivityManager =
                DorbevanApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val network = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(network)

            // A null capabilities object, as with no active network, counts as no internet.
            val hasInternetCapabilities =
                capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

            if (hasInternetCapabilities) {
                // This is set before the fetch, so a recreated view takes the branch above instead
                // of fetching again.
                DorbevanApp.getInstance().applicationData.appStarted = true

                // hasInitialized belongs to this fragment instance, so the dialog is shown at most
                // once per instance even if the view is recreated.
                if (!hasInitialized) {
                    ConsentDialog(requireContext()).show()
                    hasInitialized = true
                }

                // Runs the tracker's runnable 2000 ms later on its own handler, and navigateToHome
                // stops the tracker.
                mLaunchStateTracker.handler
                    .postDelayed(
                        mLaunchStateTracker.runnable,
                        2000L
                    )
                fetchSettingsAndContinue()
            } else {
                // Without internet, the tracker is stopped and the launcher stays on screen,
                // because no retry is started here.
                mLaunchStateTracker.stop()
            }
        }

        Timber.tag("CURRENT_STACK").d("LauncherFragment")
        Analytics.trackNavigation(findNavController())

        return view
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroyView() {
        // Disposing drops a pending result, so navigateAfterLaunch does not run after the view is
        // gone.
        settingsDisposable?.dispose()
        super.onDestroyView()
    }

    fun fetchSettingsAndContinue() {
        Timber.d("fetchSettingsAndContinue")
        val app = DorbevanApp.getInstance()
        val version = E8tracksApi.app.appInfo.versionName
        // The installed version name is sent with the request for application settings.
        settingsDisposable = E8tracksApi.networkService.applicationSettings(version)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { applicationRemoteSettings ->
                app.getAppData().setApplicationRemoteSettings(applicationRemoteSettings)
                app.getTracker().updatedAppSettings()
                app.updateFacebookPermissions(applicationRemoteSettings)
            }
            .doOnError {
                Timber.d(it)
            }
            .subscribe({ navigateAfterLaunch() }, { navigateAfterLaunch() })
    }

    fun navigateToHome() {
        mLaunchStateTracker.stop()

        val navController = findNavController()
        val bundle = bundleOf("onboardingFinished" to false)
        navController.navigate(
            R.id.action_launcherFragment_to_homeWithRecyclersFragment,
            bundle,
            null
        )
    }

    fun navigateToKillSwitch() {
        val kilSwitchUrl = app.applicationData.applicationRemoteSettings?.app_killswitch_url
        val navController = findNavController()
        val bundle = bundleOf("url" to kilSwitchUrl, "title" to "")
        navController.navigate(R.id.action_launcherFragment_to_killSwitchFragment, bundle)
    }

    /**
     * Navigates only when both parts of the home data are present, and otherwise does nothing.
     */
    fun navigateWhenDataReady() {
        val pair = app.getHomeData()
        if (pair.first != null && pair.second != null) {
            navigateToHome()
        }
    }

    fun navigateAfterLaunch() {
        // Only while the stored first-launch flag is false does this get the tracker and write the
        // flag as true, so later launches skip it.
        if (!DorbevanApp.getInstance().getPreferences()
                .getBoolean(R.string.first_launch_key)
        ) {
            DorbevanApp.getInstance().getTracker()
            DorbevanApp.getInstance().getPreferences()
                .putBoolean(R.string.first_launch_key, true)
        }

        // The mandatory update, then the kill switch, take precedence over both the logged-in and
        // onboarding routes.
        val minimumVersion = DorbevanApp.getInstance().applicationData.mApplicationRemoteSettings?.min_android_supported_version
        if (!minimumVersion.isNullOrEmpty() &&
            compareVersions(minimumVersion, DorbevanApp.getInstance().appInfo.version) > 0
        ) {
            findNavController().navigateTo(R.id.action_launcherFragment_to_mandatoryUpdateFragment, null)
        } else if (hasKillSwitchUrl()) {
            navigateToKillSwitch()
        } else if (DorbevanApp.getInstance().applicationData.loggedIn) {
            DorbevanApp.getInstance().onLoggedIn()
            Timber.d("We're logged in")
            val logged = DorbevanApp.getInstance().applicationData.successfullyAutoLoggedIn
            if (logged != null) {
                if (logged) {
                    DorbevanApp.getInstance().getTracker()
                        .trackLogin()
                } else {
                    val tracker = DorbevanApp.getInstance().getTracker()
                    tracker.analytics.sendEvent("User", "Login", null, null)
                    tracker.trackLogin()
                }
            } else {
                val tracker = DorbevanApp.getInstance().getTracker()
                tracker.analytics.sendEvent("User", "Login", null, null)
                tracker.trackLogin()
            }
            navigateToHome()
        } else {
            val navController = findNavController()
            navController.navigateTo(R.id.action_launcherFragment_to_onboardingFragment, null)
        }
    }

    fun hasKillSwitchUrl(): Boolean {
        // True only when remote settings exist and the kill switch URL is neither null nor empty.
        return app.applicationData?.applicationRemoteSettings != null && !TextUtils.isEmpty(app.applicationData.applicationRemoteSettings?.appKillswitchUrl)
    }

    /**
     * Compares dotted versions numerically part by part and returns their sign, using only the
     * leading digits of each part. Missing or non-numeric parts count as 0, so "1.2" equals
     * "1.2.0" and "3.1-beta" reads as 3.1.
     */
    private fun compareVersions(a: String, b: String): Int {
        val pa = a.split('.')
        val pb = b.split('.')
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrNull(i)?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
            val y = pb.getOrNull(i)?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
            if (x != y) return x.compareTo(y)
        }
        return 0
    }
}
