/*
 * Shows a user's profile as a header bound to a User, a three-page ViewPager2 linked to a
 * TabLayout, and a toolbar title that follows the selected tab. onCreateView copies the navigation
 * args (id, login and derived tags) into the ViewModel, reusing the app's current user when the
 * ids match. onViewCreated wires the header, the pager adapter and the tab listener, and
 * onActivityCreated installs the toolbar with the initial "About" title. onResume loads the user
 * by id, or by login when there is no id, and updateUser rebinds the header with the result.
 */
package com.dorbevan.ui.profile.v2

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.widget.ViewPager2
import com.dorbevan.DorbevanApp
import com.dorbevan.MainActivity
import com.dorbevan.R
import com.dorbevan.model.v2.User
import com.dorbevan.ui.profile.v2.view.ProfileHeaderItem
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import analytics.Analytics
import event.UserUpdatedEvent
import font.FontUtils
import logging.Logger
import navigation.ToolbarNavigationHelper
import pager.ProfilePagerAdapter
import profile.ProfileV2Args
import profile.ProfileV2ViewModel
import util.CurrentUserIds
import util.TabTitleStrategy

class ProfileV2Fragment : Fragment() {

    private val app: DorbevanApp = DorbevanApp.instance
    private val disposables: oh.a_2 = oh.a_2()
    /**
     * Rebuilds the toolbar title on each tab selection from whose profile this is. The listener
     * lives as long as the fragment, but the TabLayout lives only as long as the view.
     */
    private val tabChangeListener: TabLayout.OnTabSelectedListener = object : TabLayout.OnTabSelectedListener {

        override fun onTabSelected(tab: TabLayout.Tab) {
            var userName = ""
            var ownerPrefix = ""
            // True only when app data and its current user exist and CurrentUserIds gives the same
            // value as the ViewModel's userId; a null userId makes the right-hand side null.
            val isCurrent = (app.applicationData != null)
                    && (app.applicationData.currentUser != null)
                    && (CurrentUserIds.get(app.applicationData) == viewModel.userId?.toInt())

            if (isCurrent) {
                userName = "me"
                ownerPrefix = "My"
            } else if (!TextUtils.isEmpty(viewModel.userLogin)) {
                userName = viewModel.userLogin!!
                // Possessive form: a login of "James" ends in "s" after lowercasing, so the prefix
                // is "James'", while "Anna" gives "Anna's".
                ownerPrefix = if (viewModel.userLogin!!.toLowerCase().endsWith("s")) "${viewModel.userLogin}'" else "${viewModel.userLogin}'s"
            }

            val toolbarTitle = StringBuilder()
            // Positions 0, 1 and 2 map to About, mixes and liked mixes, and any other position
            // leaves the title empty. With no name known, tab 1 reads " mixes".
            when (tab.position) {
                ABOUT_TAB_POSITION -> toolbarTitle.append("About $userName")
                1 -> toolbarTitle.append("$ownerPrefix mixes")
                2 -> toolbarTitle.append("$ownerPrefix liked mixes")
            }

            this@ProfileV2Fragment.toolbarTitle.text = toolbarTitle.toString()
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {}
        override fun onTabReselected(tab: TabLayout.Tab?) {}
    }

    private lateinit var viewModel: ProfileV2ViewModel
    private lateinit var toolbar: Toolbar
    private lateinit var toolbarTitle: TextView
    private lateinit var tabs: TabLayout
    private lateinit var profileViewPager2: ViewPager2
    private lateinit var headerView: ProfileHeaderItem
    private lateinit var adapter: ProfilePagerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view: View = inflater.inflate(R.layout.fragment_profile_v2, container, false)
        viewModel = ViewModelProvider(this).get(ProfileV2ViewModel::class.java)
        toolbar = view.findViewById(R.id.toolbar)
        toolbarTitle = view.findViewById(R.id.toolbar_title)
        tabs = view.findViewById(R.id.profileTabs)
        headerView = view.findViewById(R.id.profileHeaderView)
        profileViewPager2 = view.findViewById(R.id.profileViewPager2)

        val args by navArgs<ProfileV2Args>()
        viewModel.userId = args.id
        viewModel.userLogin = args.login

        // If the selected user is the current user, reuse the already known current user
        if (DorbevanApp.instance.applicationData.currentUser?.id == args.id) {
            viewModel.user = DorbevanApp.instance.applicationData.currentUser
        }
        // Both tags are built from the raw id, so an id of 42 gives "dj:42" and "liked:42".
        viewModel.djTag = "dj:" + args.id
        viewModel.likedTag = "liked:" + args.id
        Logger.tag("CURRENT_STACK").log("ProfileV2Fragment")

        Analytics.track(ToolbarNavigationHelper.from(this))

        return view
    }

    override fun onDestroyView() {
        // Removed here because the TabLayout goes away with the view.
        tabs.removeOnTabSelectedListener(tabChangeListener)
        disposables.c()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // This check runs on every resume, so coming back to the screen retries the request until
        // the ViewModel reports the user as loaded. The id takes precedence over the login.
        if (!viewModel.isCurrentUserLoaded()) {
            disposables.c()
            if (viewModel.userId != null) {
                val observable = DorbevanApp.instance
                    .getProfileController()
                    .requestUser(viewModel.userId!!)
                    .doOnNext { viewModel.user = it.user }
                    .map { it.user }

                disposables.b(
                    observable.subscribe(
                        { updateUser(it) },
                        { it.printStackTrace() }
                    )
                )
            } else if (viewModel.userLogin != null) {
                val observable = DorbevanApp.instance
                    .getProfileController()
                    .requestUser(viewModel.userLogin!!)
                    .doOnNext { viewModel.user = it.user }
                    .map { it.user }

                disposables.b(
                    observable.subscribe(
                        { updateUser(it) },
                        { it.printStackTrace() }
                    )
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The header gets the view's lifecycle rather than the fragment's. It is set before the
        // header registers itself as an observer below.
        headerView.lifecycleFromFragment = viewLifecycleOwner.lifecycle
        // Binds immediately when the user is already known, for example the reused current user,
        // without waiting for the request in onResume.
        if (viewModel.isCurrentUserLoaded()) {
            val user: User = viewModel.user!!
            headerView.bind(user, user.id)
        }
        headerView.lifecycleFromFragment.addObserver(headerView)

        adapter = ProfilePagerAdapter(this, viewModel)
        // Swiping is off, so pages change only through the tabs, which the mediator keeps in sync
        // with the pager.
        profileViewPager2.isUserInputEnabled = false
        profileViewPager2.adapter = adapter

        TabLayoutMediator(tabs, profileViewPager2, TabTitleStrategy).attach()

        tabs.addOnTabSelectedListener(tabChangeListener)
    }

    fun updateUser(user: User) {
        fj.b_2.b().f(UserUpdatedEvent())
        // Calls selectTab on the position that is already selected, then binds the header with the
        // loaded user and its own id.
        val selectedTabPosition: Int = tabs.selectedTabPosition
        tabs.selectTab(tabs.getTabAt(selectedTabPosition), true)
        headerView.bind(user, user.id)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Assumes the host is MainActivity; the cast throws ClassCastException under any other
        // activity.
        val mainActivity: MainActivity = activity as MainActivity
        mainActivity.setSupportActionBar(toolbar)
        val navController: NavController = NavHostFragment.findNavController(this)
        e1.d_2.b(mainActivity, navController, mainActivity.appBarConfiguration)
        // The toolbar's own title is cleared, and the name goes in the separate toolbarTitle view
        // instead.
        toolbar.title = ""

        var userName = ""
        // Uses the same current-user rule as the tab listener, so this first title matches what
        // tab 0 would show.
        val isCurrent = (app.applicationData != null)
                && (app.applicationData.currentUser != null)
                && (CurrentUserIds.get(app.applicationData) == viewModel.userId?.toInt())

        if (isCurrent) {
            userName = "me"
        } else if (!TextUtils.isEmpty(viewModel.userLogin)) {
            userName = viewModel.userLogin!!
        }

        toolbarTitle.text = "About $userName"
        FontUtils.applyFont(FontUtils.FontWeight.LIGHT, toolbarTitle)
        toolbarTitle.isSelected = true
    }

    companion object {
        /**
         * Also the tab whose title onActivityCreated sets before any tab selection has happened.
         */
        const val ABOUT_TAB_POSITION = 0
    }
}
