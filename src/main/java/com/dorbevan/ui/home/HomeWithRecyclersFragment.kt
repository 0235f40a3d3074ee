/*
 * Shows a paged home feed in a vertical RecyclerView with pull-to-refresh, and sends item clicks
 * to the profile, search and playlist screens. onCreate gets the view model and the billing
 * singleton. onCreateView and onViewCreated bind the views, and the adapter's load-state listener
 * stops the spinner. Each onResume calls loadItems, which builds or reuses a Pager-backed Rx
 * stream that is cached in the view model, and subscribes it to the adapter through one
 * CompositeDisposable. That disposable is cleared before each load and disposed in onDestroy. A
 * companion flag lets the delayed sponsored prompt be posted only once per process.
 */
package com.dorbevan.ui.home

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.rxjava2.cachedIn
import androidx.paging.rxjava2.observable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dorbevan.DorbevanApp
import com.dorbevan.MainActivity
import com.dorbevan.R
import com.dorbevan.model.v2.Artist
import com.dorbevan.model.v2.Mix
import com.dorbevan.model.v2.User
import com.dorbevan.view.RecyclerViewSwipeToRefreshLayout
import com.dorbevan.view.drawer.SwipeControlDrawerLayout

import billing.BillingManager

import home.HomeFragmentArgs
import home.HomeViewModel
import home.PlaylistDirection
import home.TagSearchDirection

import io.reactivex.disposables.CompositeDisposable

import drawer.DrawerUserClickListener

import analytics.Analytics

import adapters.HomeRecyclerAdapter

import timber.log.Timber

import prompts.SponsoredPromptRunnable

import listeners.HomeItemListener

import tracking.SponsoredMixTracker

import java.util.ArrayList

class HomeWithRecyclersFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, HomeItemListener {

    /**
     * Holds the feed subscription, so the adapter only ever receives data from the latest stream.
     */
    private val disposables = CompositeDisposable()
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var toolbar: Toolbar
    private lateinit var searchButton: ImageButton
    private lateinit var swipeLayout: RecyclerViewSwipeToRefreshLayout
    private lateinit var verticalRecyclerView: RecyclerView
    private lateinit var adapter: HomeRecyclerAdapter
    private lateinit var handler: Handler

    init {
        // Runs on every construction, including when the system recreates the fragment, so it
        // happens before any lifecycle callback.
        DorbevanApp.instance().inject()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SwipeControlDrawerLayout.swipeAllowed = true
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        val args: HomeFragmentArgs by navArgs()
        // reading the arguments fails early when the fragment has none
        args
        // Creates the billing singleton lazily, and only when no other code has created it
        // already.
        if (BillingManager.instance == null) {
            BillingManager.instance = BillingManager(DorbevanApp.instance(), null)
        }
        BillingManager.instance!!
        // Bound to the main looper so the delayed sponsored prompt runs on the UI thread.
        handler = Handler(Looper.getMainLooper())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_home_with_recyclers, container, false)
        toolbar = rootView.findViewById(R.id.toolbar)
        searchButton = rootView.findViewById(R.id.searchButton)
        swipeLayout = rootView.findViewById(R.id.swipeLayout)
        verticalRecyclerView = rootView.findViewById(R.id.homeMainContentVerticalRV)

        Timber.tag("CURRENT_STACK").d("HomeWithRecyclersFragment")
        Analytics.trackScreen(findNavController())
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        searchButton.setOnClickListener(DrawerUserClickListener(this))
        adapter = HomeRecyclerAdapter(requireContext(), lifecycle, homeViewModel, this)
        verticalRecyclerView.adapter = adapter
        verticalRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Any refresh state other than Loading, including Error, stops the spinner, so a failed
        // reload does not leave it spinning.
        adapter.addLoadStateListener { loadStates ->
            when (loadStates.refresh) {
                is LoadState.Loading -> {
                    Timber.d("loadstate refresh - $loadStates")
                }

                else -> {
                    Timber.d("stop spinner here after loadstate - $loadStates")
                    swipeLayout.isRefreshing = false
                }
            }
        }
        swipeLayout.setRecyclerView(verticalRecyclerView)
        swipeLayout.setOnRefreshListener(this)
        swipeLayout.setColorSchemeColors(
            resources.getColor(R.color.black_2, null),
            resources.getColor(android.R.color.white, null),
            resources.getColor(android.R.color.holo_green_light, null)
        )
        Timber.tag("CURRENT_STACK").d("HomeWithRecyclersFragment")
        Analytics.trackScreen(findNavController())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws if this fragment is hosted by any activity other than MainActivity.
        val activity = this.activity as MainActivity
        activity.setSupportActionBar(toolbar)
        val navController = NavHostFragment.findNavController(this)
        activity.setupActionBarWithNavController(navController, activity.appBarConfiguration)
        // The title is blanked after the nav setup so the toolbar shows no text.
        toolbar.title = ""
    }

    override fun onResume() {
        super.onResume()
        // The prompt is shown only when there is no user or the user is not subscribed, and no
        // purchased product id is stored. If the check fails, the flag stays true and the check
        // repeats on the next resume.
        if (sponsoredCheckPending) {
            val bundle = DorbevanApp.instance().prefs().getString(R.string.prefs_purchased_product_id)
            val user = DorbevanApp.instance().userManager.currentUser
            if ((user == null || !user.subscribed) && bundle.isNullOrEmpty()) {
                // prevent showing more than once
                sponsoredCheckPending = false
                // Fires 3000 ms later on the main thread.
                handler.postDelayed(SponsoredPromptRunnable(this), 3000)
            }
        }
        // Without refresh, resumes reuse the feed cached in the view model instead of rebuilding
        // it.
        loadItems(false)
    }

    private fun loadItems(refresh: Boolean) {
        // hjmm now.... for refresh will this be flickery?
        disposables.clear()
        if (disposables.size() == 0) {
            var feed = homeViewModel.feed
            // For example, the first resume finds feed null and builds it, later resumes reuse it,
            // and onRefresh passes true to build a new stream that replaces homeViewModel.feed.
            if (feed == null || refresh) {
                // Loads pages of NETWORK_PAGE_SIZE items. Placeholders are off, so the adapter
                // counts only loaded items.
                feed = Pager(
                    config = PagingConfig(
                        pageSize = NETWORK_PAGE_SIZE,
                        enablePlaceholders = false
                    ),
                    pagingSourceFactory = { VerticalCardDataSource() }
                ).observable.map {
                    it.map { card ->
                        HomeUIModel.VerticalDataUIModel(card) as HomeUIModel
                    }
                }.map {
                    // Adds one header at the top of each PagingData emission. cachedIn shares the
                    // paged data across resubscriptions for as long as the view model scope lives.
                    it.insertHeaderItem(item = HomeUIModel.TimelineDataHeader() as HomeUIModel)
                }.cachedIn(homeViewModel.viewModelScope)
                homeViewModel.feed = feed
            }
            // submitData is tied to the fragment lifecycle. Stream errors are only logged;
            // page-load failures reach the load-state listener instead.
            val consumer = feed.subscribe(
                { pagingData -> adapter.submitData(lifecycle, pagingData) },
                { error -> Timber.e(error) }
            )
            disposables.add(consumer)
        }
    }

    override fun onRefresh() {
        loadItems(true)
    }

    override fun onUserClick(user: User) {
        val navController = findNavController()
        // The profile destination receives the user's id and login as bundle arguments.
        navController.navigate(R.id.action_homeWithRecyclersFragment_to_profileV2Fragment, Bundle().also { b ->
            b.putInt("userId", user.id)
            b.putString("userLogin", user.login)
        })
    }

    override fun onDestroy() {
        // After dispose the composite cannot be reused, and any later add would be disposed at
        // once.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onArtistClick(artist: Artist) {
        val navController = findNavController()
        // The artist name is used as the search tag.
        val action = TagSearchDirection(artist.name, null)
        navController.navigate(action)
    }

    override fun onTagClick(tag: String) {
        val navController = findNavController()
        val action = TagSearchDirection(tag, null)
        navController.navigate(action)
    }

    override fun onMixClick(mix: Mix) {
        // The sponsored tracking runs before navigating.
        showSponsoredMix(mix)
        // find navcontroller and navigate to playlist
        val navController = findNavController()
        val url = DorbevanApp.instance().mixUrls().forMix(mix)
        val action = PlaylistDirection(null, url, false, null)
        navController.navigate(action)
    }

    override fun onMixPlay(mix: Mix) {
        showSponsoredMix(mix)
        // find navcontroller and navigate to playlist
        val navController = findNavController()
        val url = DorbevanApp.instance().mixUrls().forMix(mix)
        // Differs from onMixClick only in the third argument, which is true here.
        val action = PlaylistDirection(null, url, true, null)
        navController.navigate(action)
    }


    override fun onTagsSelected(tags: ArrayList<String>) {
        // tag - pass to search
        val navController = findNavController()
        // The tags are converted to an array for the bundle, and the single "tag" argument is set
        // to null.
        val tagArray = tags.toTypedArray()
        navController.navigate(
            R.id.action_homeWithRecyclersFragment_to_searchV2Fragment,
            Bundle().also { b ->
                b.putString("tag", null)
                b.putStringArray("tags", tagArray)
            })
    }

    override fun onSmartSetClick(smartSetId: String) {
        // find navcontroller and navigate to playlist
        val navController = findNavController()
        // The smart set id goes in the same position where onMixClick passes the mix URL.
        val action = PlaylistDirection(null, smartSetId, false, null)
        navController.navigate(action)
    }

    fun showSponsoredMix(mix: Mix?) {
        val trunkHolder = DorbevanApp.instance().trunkHolder()
        val sponsoredMix = trunkHolder.trunk?.android_home_sponsored_mix
        // Tracks only when the trunk defines a sponsored mix whose id equals this mix's id. A null
        // mix or trunk does nothing. A new tracker is created for each call.
        if (sponsoredMix != null && mix != null && trunkHolder.trunk?.android_home_sponsored_mix?.id == mix.id) {
            SponsoredMixTracker().also {
                it.setMixId(mix.id)
                it.track(DorbevanApp.instance())
            }
        }
    }

    companion object {
        /**
         * Number of items requested per page by the Pager.
         */
        private const val NETWORK_PAGE_SIZE = 10

        @JvmStatic
        fun isFragmentReady(fragment: Fragment?): Boolean {
            // For a null fragment the first test passes, but fragment?.activity is null, so the
            // result is false. Otherwise the fragment must be added, not removing, not detached,
            // attached to an activity and have a view.
            return fragment?.isRemoving != true && fragment?.activity != null && !fragment.isDetached && fragment.isAdded && fragment.view != null
        }

        /**
         * Shared by all instances and starts true. onResume clears it when it posts the prompt.
         */
        var sponsoredCheckPending = true
    }

}
