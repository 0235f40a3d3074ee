/*
 * Shows one horizontal row of mix results with a title area and an empty-state animator. The init
 * block inflates the layout, binds the views and sets fonts. It then gives the RecyclerView a mix
 * adapter wrapped with a load-state footer, plus an item tracker that reports visibility once
 * scrolling settles. As a lifecycle observer the view joins the event bus on ON_RESUME and leaves
 * it on ON_PAUSE, so the initial-load handler runs only while resumed; that handler binds the
 * first mix's name and tag list into the title texts. The companion showNoResults switches the
 * animator to its no-results child and hides the title texts.
 */
package com.dorbevan.ui.search.v2.pages.tags.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.R
import com.dorbevan.model.v2.Mix
import com.dorbevan.view.VisibilityNotifier
import helpers.ViewModelScopeUtils
import searchstate.SearchV2ViewModel
import mixlist.MixListAdapter
import loadstate.LoadStateFooterAdapter
import eventbus.EventBusHelper
import mixresults.MixResultsLoadListener
import mixresults.MixResultsVisibilityListener
import oh.a_2
import v2.FontUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import loadevents.InitialLoadEvent
import listeners.HorizontalMixResultsActionListener
import tracking.ItemTracker

class SearchHorizontalMixResultsView(context: Context, attrs: AttributeSet?) :
    CoordinatorLayout(context, attrs, 0), LifecycleObserver {
    lateinit var lifecycleRegistry: Lifecycle
    private lateinit var headerTitleTV: TextView
    private lateinit var recyclerView: RecyclerView
    lateinit var titleTV: TextView
    lateinit var subtitleTV: TextView
    lateinit var noResultsTV: TextView
    lateinit var noResultsIV: ImageView
    lateinit var emptyViewAnimator: ViewAnimator
    var actionListener: HorizontalMixResultsActionListener? = null
    val eventListener = a_2()
    lateinit var mixAdapter: MixListAdapter
    lateinit var viewModel: SearchV2ViewModel
    /**
     * This keeps the view's listener and the adapter's listener in step. Assigning actionListener
     * directly does not update the adapter.
     */
    fun setHorizontalMixResultsActionListener(listener: HorizontalMixResultsActionListener?) {
        actionListener = listener
        mixAdapter.actionListener = listener
    }

    /**
     * The layout must be inflated before any findViewById call below can find its views.
     */
    init {
        // todo don't do the inflate here
        LayoutInflater.from(context)
            .inflate(R.layout.search_recyclerview_horizontal_mix_item, this, true)
        headerTitleTV = findViewById(R.id.mixHeaderHorizontalTitleTV)
        recyclerView = findViewById(R.id.headerHorizontalMixRecyclerView)
        titleTV = findViewById(R.id.mixTitleTV)
        subtitleTV = findViewById(R.id.mixSubtitleTV)
        noResultsTV = findViewById(R.id.no_results_tv)
        noResultsIV = findViewById(R.id.no_results_iv)
        emptyViewAnimator = findViewById(R.id.mix_list_empty_view_animator)
        emptyViewAnimator.apply {
            visibility = View.VISIBLE
            // The animator starts on child 0. showNoResults later switches it to child 1.
            displayedChild = DEFAULT_RESULTS_STATE
        }

        FontUtils.applyFont(FontUtils.FontWeight.BLACK, titleTV)
        FontUtils.applyFont(FontUtils.FontWeight.REGULAR, subtitleTV)
        FontUtils.applyFont(FontUtils.FontWeight.BOLD, headerTitleTV)

        mixAdapter = MixListAdapter().apply {
            // The listener gets this view so that load state changes can update it.
            addLoadStateListener(MixResultsLoadListener(this@SearchHorizontalMixResultsView))
        }
        recyclerView.apply {
            adapter = mixAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            setHasFixedSize(true)
            // wrap the mix adapter with a load state footer
            adapter = mixAdapter.withLoadStateFooter(LoadStateFooterAdapter())

            // The tracker reports through the listener only when scrolling goes idle, not on every
            // scroll frame.
            @Suppress("LeakingThis") val itemTracker = ItemTracker()
            ViewModelScopeUtils.attachItemTracker(
                this,
                itemTracker,
                VisibilityNotifier.NotifyMode.NOTIFY_ON_SCROLL_STATE_IDLE,
                MixResultsVisibilityListener(this@SearchHorizontalMixResultsView, itemTracker)
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInitialLoadAndPullToRefresh(event: InitialLoadEvent) {
        recyclerView.g0(0)
        // Reads position 0 when the list has items. bindMix ignores a null item.
        if (mixAdapter.itemCount > 0) mixAdapter.peek(0).let {
            bindMix(it)
        }
    }

    private val noResultsImageResource: Int
        get() {
            return R.drawable.playlists_empty
        }

    private val noResultsTextResource: Int
        get() {
            return R.string.no_results_found
        }

    /**
     * A null mix leaves the previous title and subtitle unchanged.
     */
    fun bindMix(mix: Mix?) {
        mix?.let {
            titleTV.text = it.name
            subtitleTV.text = it.tag_list_cache
        }
    }

    val adapter: MixListAdapter
        get() = mixAdapter

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun register() {
        EventBusHelper.register(this)
    }

    fun setHeaderTitle(title: String) {
        headerTitleTV.apply {
            visibility = View.GONE
            text = title
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun unRegister() {
        EventBusHelper.unregister(this)
    }

    companion object {
        const val DEFAULT_RESULTS_STATE = 0

        @JvmStatic
        fun showNoResults(view: SearchHorizontalMixResultsView) {
            view.noResultsTV.text = view.resources.getString(view.noResultsTextResource)
            view.noResultsIV.setImageResource(view.noResultsImageResource)
            view.emptyViewAnimator.apply {
                this.visibility = View.VISIBLE
                displayedChild = 1
            }
            // INVISIBLE keeps the titles' layout space, so the row does not shift.
            view.titleTV.visibility = View.INVISIBLE
            view.subtitleTV.visibility = View.INVISIBLE
        }
    }
}
