/*
 * Shows a paged list of mixes for a smartId and title taken from the navigation arguments, which
 * onCreate copies into a fragment-scoped MixListViewModel. Views are bound in onCreateView, the
 * adapter and swipe-to-refresh are wired in onViewCreated, and the toolbar is set up in
 * onActivityCreated, once the views exist. loadMixes subscribes the adapter to a paging Flowable
 * kept on the view model, so onResume reuses it while pull-to-refresh builds a new one. The
 * subscription is held in disposables and cleared in onDestroyView. Taps on mixes, users and tags
 * navigate to the play, profile and search destinations.
 */
package com.dorbevan.ui.mixlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.DorbevanApp
import com.dorbevan.MainActivity
import com.dorbevan.R
import com.dorbevan.model.v2.Mix
import com.dorbevan.view.RecyclerViewSwipeToRefreshLayout
import com.dorbevan.view.text.LinkEnabledTextView
import navigationui.ToolbarNavigationHelper
import mixadapter.MixListAdapter
import utils.FlowUtils
import utils.FragmentNavigationHelper
import utils.ViewModelScopeUtils
import paging.LoadStates
import paging.Pager
import paging.PagingConfig
import mixlistscreen.MixListFragmentArgs
import mixlistscreen.MixListViewModel
import mixlistscreen.PlayMixAction
import errors.ErrorHandler
import tracking.ScreenTracker
import mixsource.MixPagingSource
import links.LinkClickListener
import analytics.Analytics
import trackers.SponsoredMixTracker
import mixactions.MixListListener
import swiperefresh.SwipeRefreshLayout
import rxdisposable.CompositeDisposable
import clicklisteners.DrawerUserClickListener
import logging.Logger
import fonts.FontUtils

class MixListFragment: Fragment(), SwipeRefreshLayout.OnRefreshListener, LinkClickListener, MixListListener {
    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * The views below are assigned in onCreateView and adapter in onViewCreated, so reading any of
     * them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: MixListAdapter
    lateinit var viewModel: MixListViewModel
    lateinit var toolbar: Toolbar
    lateinit var toolbarTitle: TextView
    lateinit var searchButton: ImageButton
    lateinit var swipeLayout: RecyclerViewSwipeToRefreshLayout
    lateinit var recyclerView: RecyclerView

    /**
     * Holds the paging subscription and is cleared before each load and when the view is
     * destroyed, so the adapter is not fed after its view is gone.
     */
    val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val navArgs: MixListFragmentArgs by navArgs()
        viewModel = ViewModelProvider(this).get(MixListViewModel::class.java)
        // Kept on the view model so loadMixes and onActivityCreated can read the arguments later.
        viewModel.smartId = navArgs.smartId
        viewModel.title = navArgs.title
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_mix_list, container, false)

        toolbar = rootView.findViewById(R.id.toolbar)
        toolbarTitle = rootView.findViewById(R.id.toolbar_title)
        searchButton = rootView.findViewById(R.id.searchButton)
        swipeLayout = rootView.findViewById(R.id.swipeLayout)
        recyclerView = rootView.findViewById(R.id.mixlist_recycler_view)

        Logger.tag("CURRENT_STACK").log("MixListFragment")
        Analytics.logNavigation(FragmentNavigationHelper.findNavController(this))

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        searchButton.setOnClickListener(DrawerUserClickListener(this))

        adapter = MixListAdapter().apply {
            setLoadStateListener {
                // The spinner stops on any refresh state except an error, so after a failed
                // refresh the indicator stays on.
                if (it.refresh !is LoadStates.ErrorLoadState) {
                    swipeLayout.isRefreshing = false
                }
            }
            setClickListeners(this@MixListFragment, this@MixListFragment)
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        swipeLayout.setRecyclerView(recyclerView)
        swipeLayout.setOnRefreshListener(this)
        swipeLayout.setColorSchemeColors(resources.getColor(R.color.black_2, null),
                resources.getColor(android.R.color.white, null),
                resources.getColor(android.R.color.holo_green_light, null))
    }

    /**
     * Records sponsored tracking first, then navigates to playback with the mix serialized by the
     * app's mix serializer. onMixClicked below does exactly the same.
     */
    override fun onMixSelected(mix: Mix) {
        trackSponsoredMix(mix)

        val navController = FragmentNavigationHelper.findNavController(this)
        navController.navigate(PlayMixAction(null, DorbevanApp.getInstance().getMixSerializer().serialize(mix)))
    }

    override fun onMixClicked(mix: Mix) {
        trackSponsoredMix(mix)

        val navController = FragmentNavigationHelper.findNavController(this)
        navController.navigate(PlayMixAction(null, DorbevanApp.getInstance().getMixSerializer().serialize(mix)))
    }

    override fun onUserClicked(id: Int, login: String) {
        val navController = FragmentNavigationHelper.findNavController(this)
        // The bundle keys are the names under which the profile destination receives the user's id
        // and login.
        val bundle = Bundle().apply {
            putInt("userId", id)
            putString("userLogin", login)
        }
        navController.navigate(R.id.action_mixListFragment_to_profileV2Fragment, bundle)
    }

    override fun onTagClicked(tag: String) {
        val navController = FragmentNavigationHelper.findNavController(this)
        val bundle = Bundle().apply {
            putString("tag", tag)
            putStringArray("tags", null)
        }
        navController.navigate(R.id.action_mixListFragment_to_searchV2Fragment, bundle)
    }

    override fun onLinkClicked(view: View?, url: String?, linkType: LinkEnabledTextView.LinkType?) {
    }

    /**
     * Tracks only when the trunk holder has a sponsored home mix whose id equals this mix's id.
     * For example, sponsored id 42 with mix id 42 tracks, while mix id 7, a null mix or no
     * sponsored mix does nothing.
     */
    fun trackSponsoredMix(mix: Mix?) {
        val holder = DorbevanApp.getInstance().getTrunkHolder()
        if (holder.value?.android_home_sponsored_mix != null && mix != null) {
            val isSponsored = holder.value?.android_home_sponsored_mix?.id == mix.id
            if (isSponsored) {
                val sponsoredMixTracker: ScreenTracker = SponsoredMixTracker()
                sponsoredMixTracker.setMixId(mix.id)
                sponsoredMixTracker.track(DorbevanApp.getInstance())
            }
        }
    }

    fun loadMixes(clearCache: Boolean) {
        // Drops the earlier subscription before subscribing again, so a refresh does not stack two
        // subscriptions on the adapter.
        disposables.clear()
        if (disposables.size() == 0) {
            // Nothing loads while the view model has no smartId.
            viewModel.smartId?.let { smartId ->
                // A cached stream is reused unless a fresh load is requested
                val request = viewModel.request?.takeUnless { clearCache } ?: kotlin.run {
                    // Builds pages of 10 mixes without placeholders, cached in the view model's
                    // scope so the stream outlives this view. For example, onResume passes false
                    // and reuses viewModel.request, while onRefresh passes true, takeUnless yields
                    // null, and a new pager replaces it.
                    FlowUtils.cachedIn(FlowUtils.toFlowable(Pager(PagingConfig(pageSize = 10, enablePlaceholders = false)) {
                        MixPagingSource(smartId)
                    }), ViewModelScopeUtils.getViewModelScope(viewModel)).also {
                        viewModel.request = it
                    }
                }
                // Each emitted page set goes to the adapter with the fragment's lifecycle, and
                // stream errors go to ErrorHandler.DEFAULT.
                disposables.add(request.subscribe({ adapter.submitData(lifecycle, it) }, ErrorHandler.DEFAULT))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, so the list loads once the adapter exists and
        // resubscribes to the cached stream after returning from another screen.
        loadMixes(false)
    }

    override fun onDestroyView() {
        // Clearing before super stops the subscription before the view is torn down.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onRefresh() {
        // Passing true discards the cached stream, so a new pager and MixPagingSource are built.
        loadMixes(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The cast throws if this fragment is hosted by any activity other than MainActivity.
        val mainActivity = activity as MainActivity
        mainActivity.delegate.setSupportActionBar(toolbar)

        val navController = NavHostFragment.findNavController(this)
        mainActivity.let { activity ->
            ToolbarNavigationHelper.setupWithNavController(
                    activity,
                    navController,
                    activity.appBarConfiguration
            )
        }

        // The built-in title is blanked so only toolbarTitle shows text, falling back to "Mixes"
        // when no title argument was given.
        toolbar.title = ""
        toolbarTitle.text = viewModel.title ?: "Mixes"
        FontUtils.applyWeight(FontUtils.FontWeight.LIGHT, toolbarTitle)
        // A TextView must be selected for marquee ellipsizing to scroll its text.
        toolbarTitle.isSelected = true
    }
}
