/*
 * Runs the explore search screen. onCreateView inflates the layout and binds the toolbar, tabs,
 * combo search view and pager, which the later callbacks need. onCreate seeds the fragment-scoped
 * view model from the navigation arguments. onViewCreated wires the combo view and a tab-linked
 * pager to that same view model. onActivityCreated makes the toolbar the action bar driven by the
 * nav controller. From onResume until onPause the fragment is on the event bus, and each new
 * search state event shows or hides the tabs based on the selected tags.
 */
package com.dorbevan.ui.search.v2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.NavigationUI
import androidx.viewpager2.widget.ViewPager2
import com.dorbevan.DorbevanApp
import com.dorbevan.MainActivity
import com.dorbevan.R
import com.dorbevan.model.v2.explore.AlgoliaTag
import com.dorbevan.ui.search.v2.view.ComboSearchView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import helpers.FragmentNavigationHelper
import handlers.UserErrorHandler
import analytics.Analytics
import searchstate.SearchV2Args
import searchstate.SearchV2ViewModel
import searchpager.SearchV2PagerAdapter
import eventbus.EventBusHelper
import searchevents.NewSearchStateEvent
import resumeevents.SearchResumedEvent
import logging.Logger
import combosearchadapter.ComboSearchAdapter
import combosearchlistener.ComboSearchQueryListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchV2Fragment : Fragment() {
    lateinit var viewModel: SearchV2ViewModel
    lateinit var toolbar: Toolbar
    lateinit var tabs: TabLayout
    lateinit var searchViewPager2: ViewPager2
    lateinit var comboView: ComboSearchView

    lateinit var adapter: SearchV2PagerAdapter

    companion object {
        const val DEFAULT_TAB_INDEX: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment, so the query and tags seeded below are shared
        // with the pager adapter and the combo view.
        viewModel = ViewModelProvider(this).get(SearchV2ViewModel::class.java)
        // Arguments are applied only on first creation, so a re-created fragment does not
        // overwrite the state it already has.
        if (savedInstanceState == null) {
            val args: SearchV2Args by navArgs()
            args.query?.let {
                viewModel.query = it
            }
            // The argument tags are copied into a new ArrayList before being stored.
            args.tags?.let { tags ->
                viewModel.tags = tags.toList().let { ArrayList<String>(it) }
            }
            // Seeding only when empty avoids adding duplicates. Tags "a" and "b" give two tags, a
            // query "x" with no tags gives one tag "x", and neither leaves the list empty.
            if (viewModel.selectedTags.isEmpty()) {
                viewModel.tags?.let {
                    for (s in it) {
                        viewModel.selectedTags.add(AlgoliaTag(s))
                    }
                } ?: run {
                    // if we don't have tags and we do have a query, make a tag out of the query
                    viewModel.query?.let {
                        viewModel.selectedTags.add(AlgoliaTag(it))
                    }
                }
            }
        }
    }

    override fun onPause() {
        // This mirrors the registration in onResume, so bus events reach this fragment only while
        // it is resumed.
        EventBusHelper.unregister(this)
        // Any exception while hiding the keyboard, such as comboView not yet being set, is caught
        // and printed so super.onPause still runs.
        try {
            val imm = DorbevanApp.getInstance()
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                comboView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        EventBusHelper.register(this)
        // The event is posted after registering, on every resume.
        EventBusHelper.post(SearchResumedEvent())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view model must be set first, because the adapter and updateViewState below read
        // searchViewModel.
        comboView.searchViewModel = viewModel

        comboView.apply {
            // Inside apply this assigns the combo view's own adapter, which is then also used for
            // the selected tags list.
            adapter = ComboSearchAdapter(searchViewModel, comboView)
            selectedTagsRecyclerView.adapter = adapter
            searchFilterView.setOnQueryTextListener(ComboSearchQueryListener(comboView))
            updateViewState(searchViewModel)
        }

        // comboView follows the view lifecycle, not the fragment lifecycle.
        viewLifecycleOwner.lifecycle.addObserver(comboView)

        adapter = SearchV2PagerAdapter(this, viewModel)
        searchViewPager2.apply {
            // Swiping is off, so pages change only through the tabs.
            isUserInputEnabled = false
            setAdapter(this@SearchV2Fragment.adapter)
            // Up to two pages on each side of the current one are kept alive.
            offscreenPageLimit = 2
            // attach() builds the tabs from the pager adapter and keeps tab and page selection in
            // sync, and the third argument is the strategy that configures each tab.
            TabLayoutMediator(
                tabs,
                this,
                UserErrorHandler.INSTANCE
            ).attach()
        }
        toolbar.title = "Explore"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshBasedOnNewSearchStateEvent(event: NewSearchStateEvent) {
        // With 0 selected tags the tabs are VISIBLE. With 1 or more they are GONE.
        tabs.visibility = if (viewModel.selectedTags.size == 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as MainActivity).let { activity ->
            activity.delegate.setSupportActionBar(toolbar)
            NavHostFragment.findNavController(this).let {
                NavigationUI.setupActionBarWithNavController(
                    activity,
                    it,
                    activity.appBarConfiguration
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_search_v2, container, false).apply {
        // The view fields are set here, before onViewCreated and onActivityCreated read them.
        toolbar = findViewById(R.id.toolbar)
        tabs = findViewById(R.id.searchTabs)
        comboView = findViewById(R.id.comboSearchView)
        searchViewPager2 = findViewById(R.id.searchViewPager2)

        Logger.tag("CURRENT_STACK").log("SearchV2Fragment")
        // The screen is logged each time the view is created.
        Analytics.logScreen(FragmentNavigationHelper.screenName(this@SearchV2Fragment))
    }
}
