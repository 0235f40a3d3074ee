/*
 * Shows the signed-in user's favorite tracks in a paged, swipe-to-refresh list, and lets the user
 * favorite or unfavorite tracks and run searches. onCreateView binds the views and gets the
 * ViewModel, onViewCreated wires the adapter, and onResume then calls loadTracks(false), which
 * reuses the ViewModel's cached paging stream. A swipe calls onRefresh, which builds a new one.
 * The adapter's load-state listener switches a ViewAnimator between a loading child, an
 * empty-results child and hiding it. Paging, search, favorite and unfavorite results are all
 * passed to FavoriteTracksCallback with this fragment and a different integer code.
 */
package com.dorbevan.ui.favoritetracks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.rxjava3.cachedIn
import androidx.paging.rxjava3.flowable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorbevan.DorbevanApp
import com.dorbevan.MainActivity
import com.dorbevan.R
import com.dorbevan.model.v2.Track
import com.dorbevan.view.RecyclerViewSwipeToRefreshLayout
import io.reactivex.rxjava3.disposables.CompositeDisposable
import adapters.FavoriteTracksAdapter
import analytics.ScreenViewEvent
import api.E8tracksApi2
import datasources.FavoriteTracksPagingSourceFactory
import dialogs.AlertHelper
import errors.FavoriteErrorHandler
import favorites.FavoriteTracksCallback
import favorites.FavoriteTracksView
import favorites.FavoriteTracksViewModel
import fonts.FontUtils
import handlers.DefaultErrorHandler
import handlers.SearchSuccess
import handlers.UnfavoriteErrorHandler
import search.SearchApi

class FavoriteTracksFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, FavoriteTracksView {

    lateinit var viewModel: FavoriteTracksViewModel
    lateinit var toolbar: Toolbar
    lateinit var toolbarTitle: TextView
    lateinit var swipeLayout: RecyclerViewSwipeToRefreshLayout
    lateinit var recyclerView: RecyclerView
    lateinit var mNoResultsTV: TextView
    lateinit var mNoResultsIV: ImageView
    lateinit var mListViewEmptyViewAnimator: ViewAnimator
    lateinit var adapter: FavoriteTracksAdapter

    /**
     * Holds only the paging subscription added in loadTracks.
     */
    val disposables = CompositeDisposable()


    /**
     * An empty query makes no search call at all.
     */
    override fun search(query: String) {
        if (query.isNotEmpty()) {
            SearchApi.api.search(query)
                .subscribe(
                    SearchSuccess(query, this),
                    FavoriteTracksCallback(this, 3)
                )
        }
    }

    /**
     * Clearing before super stops the paging subscription from calling back into the fragment
     * after its views are gone.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // onResume runs after onViewCreated, so adapter and viewModel are already set here.
        // Passing false reuses a cached stream, so returning to the screen does not restart paging
        // from the first page.
        loadTracks(false)
        val currentUser = DorbevanApp.getInstance().userSession.currentUser
        // The screen-view event is sent only when a user is signed in.
        if (currentUser != null) {
            val id = currentUser.id
            val screenTracker = ScreenViewEvent("favorite tracks")
            screenTracker.setUserId(id)
            screenTracker.send(DorbevanApp.getInstance())
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_favorite_tracks, container, false)

        toolbar = view.findViewById(R.id.toolbar)
        toolbarTitle = view.findViewById(R.id.toolbar_title)
        swipeLayout = view.findViewById(R.id.swipeLayout)
        recyclerView = view.findViewById(R.id.favorite_tracks_recycler_view)
        mNoResultsTV = view.findViewById(R.id.no_results_tv)
        mNoResultsIV = view.findViewById(R.id.no_results_iv)
        mListViewEmptyViewAnimator = view.findViewById(R.id.mix_list_empty_view_animator)

        mListViewEmptyViewAnimator.visibility = View.VISIBLE
        // Stays on child 0 until the adapter reports its first load state.
        mListViewEmptyViewAnimator.displayedChild = DEFAULT_STATE
        // Scoped to this fragment, so tracksFlowable outlives view recreation.
        viewModel = ViewModelProvider(this).get(FavoriteTracksViewModel::class.java)
        DorbevanApp.getInstance().notifyScreenChanged()

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The cast throws unless the host activity is a MainActivity.
        val activity = this.activity as MainActivity

        activity.setSupportActionBar(toolbar)

        val navController = NavHostFragment.findNavController(this)
        NavigationUI.setupActionBarWithNavController(activity, navController, activity.appBarConfiguration)

        // Cleared after the navigation setup, so the visible title comes only from toolbarTitle.
        toolbar.title = ""
        toolbarTitle.text = "Favorite Tracks"
        FontUtils.apply(FontUtils.FontWeight.LIGHT, toolbarTitle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = FavoriteTracksAdapter(this)
        // A Loading refresh shows child 0. Any other refresh state, error included, stops the
        // swipe spinner and then hides the animator if items exist, or otherwise shows child 1.
        // For example, a refresh that returns zero favorites leaves itemCount at 0, so the empty
        // image and text are shown.
        adapter.addLoadStateListener { loadStates ->
            if (loadStates.refresh is LoadState.Loading) {
                mListViewEmptyViewAnimator.visibility = View.VISIBLE
                mListViewEmptyViewAnimator.displayedChild = DEFAULT_STATE
            } else {
                swipeLayout.isRefreshing = false
                if (adapter.itemCount > 0) {
                    mListViewEmptyViewAnimator.visibility = View.GONE
                } else {
                    // Second child of the animator is the empty-results view
                    mNoResultsIV.setImageResource(R.drawable.favorites_empty)
                    mNoResultsTV.text = getString(R.string.no_results_found)
                    mListViewEmptyViewAnimator.visibility = View.VISIBLE
                    mListViewEmptyViewAnimator.displayedChild = 1
                }
            }
        }

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        swipeLayout.setRecyclerView(recyclerView)
        swipeLayout.setOnRefreshListener(this)

        swipeLayout.setColorSchemeColors(
                resources.getColor(R.color.black_2, null),
                resources.getColor(android.R.color.white, null),
                resources.getColor(android.R.color.holo_green_light, null)
        )

    }

    /**
     * With no signed-in user nothing is subscribed, and the animator keeps whatever child it last
     * showed.
     */
    fun loadTracks(reloadAll: Boolean) {
        disposables.clear()
        if (disposables.size() == 0) {
            val currentUser = DorbevanApp.getInstance().userSession.currentUser
            if (currentUser != null) {
                val id = currentUser.id
                // Reuse the cached paging stream unless a full reload is requested
                var tracks = viewModel.tracksFlowable
                // With a cached stream, false reuses it. true, as from onRefresh, builds a new
                // Pager with pages of 10 items. cachedIn ties the stream to viewModelScope, so it
                // lasts until the ViewModel is cleared.
                if (tracks == null || reloadAll) {
                    tracks = Pager(
                            PagingConfig(pageSize = 10, enablePlaceholders = false),
                            pagingSourceFactory = FavoriteTracksPagingSourceFactory(id)
                    ).flowable.cachedIn(viewModel.viewModelScope)
                    viewModel.tracksFlowable = tracks
                }
                // The subscription is disposed on the next loadTracks call or in onDestroyView.
                // Paging errors go to DefaultErrorHandler.
                disposables.add(
                        tracks.subscribe(
                                FavoriteTracksCallback(this, 0),
                                DefaultErrorHandler
                        )
                )
            }
        }
    }

    override fun toggleFavorite(track: Track) {
        // The branch is chosen from the track's current flag, and the track object itself is not
        // changed here. A faved track is unfavorited with code 1, and any other track is favorited
        // with code 2.
        if (track.faved_by_current_user) {
            E8tracksApi2.unfavorite(track.id)
                .subscribe(
                    FavoriteTracksCallback(this, 1),
                    UnfavoriteErrorHandler
                )
        } else {
            E8tracksApi2.favorite(track.id)
                .subscribe(
                    FavoriteTracksCallback(this, 2),
                    FavoriteErrorHandler
                )
        }
    }

    override fun onRefresh() {
        // The spinner started by the swipe is turned off by the load-state listener once the
        // refresh leaves Loading.
        loadTracks(true)
    }

    override fun showMessage(title: String?, message: String?) {
        AlertHelper.showAlert(title, message, activity)
        // Called after each alert is shown.
        DorbevanApp.getInstance().notifyScreenChanged()
    }

    companion object {
        /**
         * Index of the animator's loading child. The empty-results child is hard-coded as 1 in the
         * load-state listener.
         */
        const val DEFAULT_STATE = 0
    }
}
