/*
 * Hosts the app's navigation graph, side drawer, mini music player and offline banner on one
 * screen. A drawer click is only stored in pendingSidebarItem while the drawer closes, and the
 * drawer listener's onDrawerClosed turns the stored item into a navigation action once the close
 * finishes. Between onResume and onPause the activity follows default-network changes, posting
 * banner updates to the main thread, and receives event-bus events for billing setup, logout and
 * showing the player. The player view hides while the drawer is open and reappears when it closes,
 * on resume, or on request. Logout sends a tracking event, clears account data, releases the
 * player service and navigates to the launcher destination.
 */
package com.dorbevan

import account.AccountCleaner
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import auth.LogoutEvent
import billing.BillingSetupFinishedEvent
import bus.EventBusHelper
import com.dorbevan.model.ApplicationData
import com.dorbevan.model.v2.SidebarItem
import com.dorbevan.playback.AudioPlayerService
import com.dorbevan.view.drawer.SwipeControlDrawerLayout
import com.dorbevan.view.player.MusicPlayerView
import com.google.android.material.snackbar.Snackbar
import helpers.CurrentUserIds
import helpers.NavActions
import logging.Logger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import player.ShowMusicPlayerEvent
import purchases.BillingManager
import purchases.BillingRequest
import sidebar.OnDrawerItemClickListener
import tracking.AppEvent

class MainActivity : AppCompatActivity(), OnDrawerItemClickListener {

    /**
     * Built in onCreate and read by onSupportNavigateUp, so any access before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * Assigned near the end of onCreate; the drawer callbacks and event handlers that use it can
     * only run after that.
     */
    private lateinit var musicPlayerView: MusicPlayerView

    lateinit var drawerLayout: SwipeControlDrawerLayout
    /**
     * Assigned last in onCreate; network callbacks that touch it are registered only in onResume,
     * which runs after onCreate.
     */
    private lateinit var noInternetConnection: LinearLayout

    // Holds the item clicked in the drawer until the drawer has closed
    private var pendingSidebarItem: SidebarItem? = null


    /**
     * Set when the service connects and cleared on disconnect or logout; logout treats a non-null
     * value as the sign that the service must be unbound.
     */
    private var audioPlayerService: AudioPlayerService? = null

    /**
     * Network callbacks run on a ConnectivityManager thread, not the main thread, so banner
     * changes are posted here to keep view access on the UI thread.
     */
    private val uiHandler = Handler(Looper.getMainLooper())

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // The binder must be an AudioServiceBinder; any other IBinder makes this cast throw.
            val binder = service as AudioPlayerService.AudioServiceBinder
            audioPlayerService = binder.service
            audioPlayerService!!.player
        }

        // Called when the service's process goes away unexpectedly, not on unbindService, so the
        // reference is dropped here as well as in logout.
        override fun onServiceDisconnected(arg0: ComponentName?) {
            audioPlayerService = null
        }
    }


    /**
     * Registered in onResume and unregistered in onPause; the same instance must be passed to both
     * calls, since unregistering matches by instance.
     */
    private val networkCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            // Only the INTERNET capability is checked, not whether the network has been validated,
            // so any network claiming internet access hides the banner.
            val isConnected =
                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            uiHandler.post { setNoInternetVisible(isConnected) }
        }

        // Losing the default network passes false as the connection state, which shows the banner.
        override fun onLost(network: Network) {
            uiHandler.post { setNoInternetVisible(false) }
        }
    }


    /**
     * The argument is the connection state, not the banner's visibility: true sets the banner to
     * GONE, false sets it to VISIBLE.
     */
    private fun setNoInternetVisible(isConnected: Boolean) {
        noInternetConnection.visibility = if (!isConnected) View.VISIBLE else View.GONE
    }

    private fun updateMusicPlayerVisibility(visible: Boolean) {
        musicPlayerView.updateVisibility(visible)
    }

    override fun onSidebarItemClicked(sidebarItem: SidebarItem) {
        // Store the item in a temporary field, and allow the DrawerListener to handle the navigation after the drawer closes.
        pendingSidebarItem = sidebarItem
        if (sidebarItem.kind != SidebarItem.SidebarItemType.SLEEP_TIMER && sidebarItem.kind != SidebarItem.SidebarItemType.LOGOUT) {
        }
        // Closing starts the drawer animation; onDrawerClosed fires afterwards and reads
        // pendingSidebarItem. A second click before the close ends overwrites the stored item, so
        // only the last one is handled.
        drawerLayout.closeDrawer(drawerLayout.findViewById<View>(R.id.f_main_left))
    }

    override fun onBackPressed() {
        // The label comes from the navigation graph and may be null if the destination has none,
        // in which case normal back handling applies.
        val currentDestinationName =
            findNavController(
                R.id.nav_host_fragment
            ).currentDestination?.label

        if (currentDestinationName != null) {
            // Check if the user is in kill switch fragment or new update fragment
            if (currentDestinationName == "fragment_kill_switch" || currentDestinationName == "MandatoryUpdateFragment") {
                // we dont want to return to app from the locked app
                finish()
                return  // Don't call super for locked app
            }
        }
        // Default handling pops the back stack, or finishes the activity when nothing is left to
        // pop.
        super.onBackPressed()
    }

    /**
     * Runs on the main thread while the activity is registered on the event bus, that is, between
     * onResume and onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBillingClientSetupFinished(event: BillingSetupFinishedEvent) {
        if (BillingManager.instance == null) {
            // Creates the shared BillingManager on first use, bound to the application instance
            // rather than this activity.
            BillingManager.instance = BillingManager(DorbevanApp.getInstance(), null)
        }
        val billingManager = BillingManager.instance!!
        val query = BillingRequest(billingManager, 1)
        // A connected manager runs the request at once; otherwise the request is handed to connect
        // instead.
        if (billingManager.isConnected) {
            query.run()
        } else {
            billingManager.connect(query)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate and setContentView so that inflated views
        // use it.
        setTheme(R.style.Theme_DorbevanReborn_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val appBarConfig = findViewById<View>(R.id.drawer_layout)
        // The drawer_layout root must be a SwipeControlDrawerLayout, or this cast throws.
        drawerLayout = appBarConfig as SwipeControlDrawerLayout
        val navController =
            findNavController(
                R.id.nav_host_fragment
            )
        // Only the home destination is top-level, so Up there opens the drawer, while Up anywhere
        // else navigates back.
        val topLevelDestinations: Set<Int> = setOf(
            R.id.homeWithRecyclersFragment
        )
        // The trailing lambda is the fallback Up listener; returning false lets
        // onSupportNavigateUp fall through to the superclass when navigateUp cannot handle the
        // press.
        appBarConfiguration = AppBarConfiguration(
            topLevelDestinations,
            drawerLayout
        ) { false }

        // drawer shadow
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START)

        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            // Fires on every close, including swipes; with no stored click, pendingSidebarItem is
            // null and only the player's visibility is restored.
            override fun onDrawerClosed(drawerView: View) {
                val itemToNavigate = pendingSidebarItem
                if (itemToNavigate != null) {
                    val currentDestination =
                        Navigation.findNavController(
                            this@MainActivity,
                            R.id.nav_host_fragment
                        ).currentDestination
                    val currentDestinationId = currentDestination?.id
                    when (itemToNavigate.kind) {
                        // A MIXSET item without an id is ignored; otherwise its id becomes
                        // smartId, mixId is always 0, and the item name becomes the title.
                        SidebarItem.SidebarItemType.MIXSET -> {
                            val smartId = itemToNavigate.id
                            if (smartId != null) {
                                val title = itemToNavigate.name
                                val options =
                                    NavOptions.Builder().setPopUpTo(R.id.nav_host_fragment, false).build()
                                val args = Bundle()
                                args.putString("smartId", smartId)
                                args.putInt("mixId", 0)
                                args.putString("title", title)
                                findNavController(R.id.nav_host_fragment).navigate(
                                    R.id.action_global_mixListFragment,
                                    args,
                                    options
                                )
                            }
                        }

                        SidebarItem.SidebarItemType.FAVORITE_TRACKS -> {
                            val options =
                                NavOptions.Builder().setPopUpTo(R.id.nav_host_fragment, false).build()
                            NavActions.navigate(
                                findNavController(
                                    R.id.nav_host_fragment
                                ),
                                R.id.action_global_favoriteTracksFragment,
                                options
                            )
                        }

                        // Nothing happens when no current user is stored; the login may still be
                        // null and is passed as a null string.
                        SidebarItem.SidebarItemType.PROFILE -> {
                            val userId = DorbevanApp.getInstance().applicationData.currentUser?.id
                            val userLogin = DorbevanApp.getInstance().applicationData.currentUser?.login
                            if (userId != null) {
                                val options =
                                    NavOptions.Builder().setPopUpTo(R.id.nav_host_fragment, false).build()
                                val args = Bundle()
                                args.putInt("userId", userId.toInt())
                                args.putString("userLogin", userLogin)
                                findNavController(R.id.nav_host_fragment).navigate(
                                    R.id.action_global_profileV2Fragment,
                                    args,
                                    options
                                )
                            }
                        }

                        // The item's id must be non-null but is not used; smartId is
                        // "social_feed:" followed by CurrentUserIds.of(...) when a current user
                        // exists, otherwise just "social_feed:".
                        SidebarItem.SidebarItemType.FEED -> {
                            if (itemToNavigate.id != null) {
                                val session = DorbevanApp.getInstance().session()
                                val applicationData: ApplicationData? = session.store.applicationData
                                var smartId = "social_feed:"
                                if (applicationData != null && applicationData.currentUser != null) {
                                    smartId = smartId + CurrentUserIds.of(
                                        session.store.applicationData
                                    )
                                }
                                val title = itemToNavigate.name
                                val options =
                                    NavOptions.Builder().setPopUpTo(R.id.nav_host_fragment, false).build()
                                val args = Bundle()
                                args.putString("smartId", smartId)
                                args.putInt("mixId", 0)
                                args.putString("title", title)
                                findNavController(R.id.nav_host_fragment).navigate(
                                    R.id.action_global_mixListFragment,
                                    args,
                                    options
                                )
                            }
                        }

                        SidebarItem.SidebarItemType.EXPLORE -> {
                            val options =
                                NavOptions.Builder().setPopUpTo(R.id.nav_host_fragment, false).build()

                            // The search destination receives both tag and tags as explicit nulls.
                            findNavController(R.id.nav_host_fragment).navigate(
                                R.id.action_global_searchV2Fragment,
                                Bundle().apply {
                                    putString("tag", null)
                                    putStringArray("tags", null)
                                },
                                options
                            )
                        }

                        // Unlike the other branches, settings passes null options, so the current
                        // back stack is kept as it is.
                        SidebarItem.SidebarItemType.SETTINGS -> NavActions.navigate(
                            findNavController(
                                R.id.nav_host_fragment
                            ),
                            R.id.action_global_settingsFragment,
                            null
                        )

                        SidebarItem.SidebarItemType.HOME -> {
                            // Navigating only when home is not already showing avoids stacking a
                            // second home on top of itself; a null current destination also counts
                            // as not home.
                            if (currentDestinationId == null || currentDestinationId != R.id.homeWithRecyclersFragment) {
                                val options =
                                    NavOptions.Builder().setPopUpTo(R.id.nav_host_fragment, false).build()
                                val args = Bundle()
                                args.putBoolean("onboardingFinished", false)
                                findNavController(R.id.nav_host_fragment).navigate(R.id.action_global_homeWithRecyclersFragment, args, options)
                            } else {
                                Logger.instance.log(
                                    "Menu drawer destination fragment already visible. Do nothing.",
                                    *arrayOf<Any>()
                                )
                            }
                        }

                        SidebarItem.SidebarItemType.SLEEP_TIMER -> {
                            // The sleep timer item only shows a snackbar with fixed text and does
                            // no navigation.
                            Snackbar.make(
                                drawerLayout,
                                "sleep timer",
                                Snackbar.LENGTH_LONG
                            )
                                .show()
                        }

                        SidebarItem.SidebarItemType.LOGOUT -> {
                            logout()
                        }

                        else -> {}
                    }
                }
                // Clearing the item after handling keeps a later close without a click from
                // repeating the same navigation.
                pendingSidebarItem = null
                updateMusicPlayerVisibility(true)
            }

            override fun onDrawerOpened(drawerView: View) {
                // Hides the player while the drawer covers the screen; onDrawerClosed shows it
                // again.
                updateMusicPlayerVisibility(false)
            }

            override fun onDrawerStateChanged(newState: Int) {}
        })

        musicPlayerView = findViewById<View>(R.id.mixPlayerCustomView) as MusicPlayerView
        musicPlayerView.isClickable = true
        // The player view gets the activity lifecycle and nav controller so it can follow
        // lifecycle changes and navigate on its own.
        musicPlayerView.setLifecycle(lifecycle)
        musicPlayerView.setNavigation(navController)

        noInternetConnection =
            findViewById<View>(R.id.no_internet_connectionLL) as LinearLayout
    }
    override fun onResume() {
        super.onResume()
        val connectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // On registration the callback receives the current default network's state; if there is
        // no default network, no callback arrives and the banner keeps its last state.
        connectivityManager.registerDefaultNetworkCallback(
            networkCallback
        )
        // Registers this activity through EventBusHelper, so the @Subscribe handlers receive
        // events only while it is resumed; onPause reverses both registrations.
        EventBusHelper.register(this)
        updateMusicPlayerVisibility(true)
    }

    /**
     * On the home destination navigateUp opens the drawer; elsewhere it pops to the parent
     * destination.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController =
            findNavController(
                R.id.nav_host_fragment
            )
        // Opens the drawer on top-level destinations, otherwise navigates up
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    /**
     * Runs from the drawer's LOGOUT item or from a LogoutEvent; the order is tracking event,
     * account clearing, service release, then navigation to the launcher with an empty bundle and
     * no nav options.
     */
    fun logout() {
        AppEvent("logout").send(DorbevanApp.getInstance())
        AccountCleaner(DorbevanApp.getInstance()).clear()
        if (audioPlayerService != null) {
            // Unbinding only when a service reference exists avoids unbinding a connection that
            // never connected.
            unbindService(serviceConnection)
            audioPlayerService = null
        }
        audioPlayerService = null
        val options = Bundle()
        val navController = findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.action_global_launcherFragment, options, null)
    }


    /**
     * Lets any part of the app trigger the same logout by posting a LogoutEvent, but only while
     * this activity is resumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun logoutFromAnywhereInTheApp(event: LogoutEvent) {
        logout()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        // Unregistering here keeps bus events and network callbacks from reaching the activity
        // while it is paused; unregisterNetworkCallback throws if the callback was never
        // registered, which the pairing with onResume prevents.
        EventBusHelper.unregister(this)
        val connectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.unregisterNetworkCallback(networkCallback)
        super.onPause()
    }

    /**
     * Lets other screens ask for the player view to be shown again by posting a
     * ShowMusicPlayerEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showMusicPlayerCustomView(event: ShowMusicPlayerEvent) {
        updateMusicPlayerVisibility(true)
    }
}
