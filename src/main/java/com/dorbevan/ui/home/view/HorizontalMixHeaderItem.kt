/*
 * Shows a horizontal, snapping list of mixes under a header title, with the name and tags of one
 * mix shown above the list. The constructor inflates the layout, finds every view, sets fonts and
 * builds the list, so all view fields are set before any method can run. The load state listener
 * and the snap position listener are both given this view. The companion functions take the view
 * as an argument and can still reach its private views. bindMix fills the mix text, and the event
 * bus handler rebinds the first mix after a refresh.
 */
package com.dorbevan.ui.home.view

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewAnimator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import b3.OnMixClickListener
import com.dorbevan.R
import com.dorbevan.model.v2.Mix
import com.dorbevan.view.SnapOnScrollListener
import f.ViewModelScopeUtils
import k4.MixListAdapter
import l2.EventBusHelper
import oh.CompositeDisposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rj.Logger
import v2.FontUtils
import v2.FontUtils.FontWeight

class HorizontalMixHeaderItem(context: Context) : CoordinatorLayout(context, null, 0), LifecycleObserver {

    private val disposables = CompositeDisposable()

    private var viewModel: ViewModel? = null
    private var recyclerView:RecyclerView
    lateinit var adapter:MixListAdapter
        private set
    private var headerTitleView: TextView
    private var mixTitleView: TextView
    private var mixSubtitleView: TextView
    private var noResultsImageView: ImageView
    private var noResultsTextView: TextView
    private var emptyViewAnimator: ViewAnimator


    init {
        LayoutInflater.from(context).inflate(R.layout.header_recyclerview_horizontal_mix_item, this, true)

        headerTitleView = findViewById(R.id.mixHeaderHorizontalTitleTV)
        recyclerView = findViewById(R.id.headerHorizontalMixRecyclerView)
        mixTitleView = findViewById(R.id.mixTitleTV)
        mixSubtitleView = findViewById(R.id.mixSubtitleTV)
        noResultsTextView = findViewById(R.id.no_results_tv)
        noResultsImageView = findViewById(R.id.no_results_iv)

        emptyViewAnimator = findViewById(R.id.mix_list_empty_view_animator)
        emptyViewAnimator.visibility = View.VISIBLE
        // Child 0 of the animator is the default state. showNoResults switches it to child 1.
        emptyViewAnimator.displayedChild = DEFAULT_STATE

        FontUtils.applyFont(FontWeight.BLACK, mixTitleView)
        FontUtils.applyFont(FontWeight.REGULAR, mixSubtitleView)
        FontUtils.applyFont(FontWeight.BOLD, headerTitleView)

        // Runs after the views are found because it pads recyclerView and is the only place the
        // lateinit adapter is assigned.
        initRecyclerView()
    }

    private fun initRecyclerView() {
        adapter = MixListAdapter()
        adapter.addLoadStateListener(u4.HeaderLoadStateListener(this))
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        recyclerView.setHasFixedSize(true)

        val displayMetrics = context.resources.displayMetrics
        // Holds the screen width in pixels, the same unit that itemWidth is converted to below.
        val dpWidth = displayMetrics.widthPixels

        // Converts the 150 dp item width to pixels for this screen's density, for example 450 px
        // at density 3.
        val itemWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                150f,
                context.resources.displayMetrics
        ).toInt()

        // centers the first and last item horizontally
        val sidePadding =  dpWidth / 2 - itemWidth / 2

        // Worked example: a 1080 px wide screen with 450 px items gives 540 - 225 = 315 px on each
        // side. The existing top and bottom padding is kept.
        recyclerView.setPadding(sidePadding, recyclerView.paddingTop, sidePadding, recyclerView.paddingBottom)

        // Replaces the adapter set above with the one returned by withLoadStateFooter, which puts
        // LoadingFooterAdapter after the mix items. The load state listener stays on adapter
        // itself.
        recyclerView.adapter = adapter.withLoadStateFooter(l4.LoadingFooterAdapter())

        val snapHelper = e7.MixSnapHelper()

        // Snap positions are reported only once scrolling goes idle. The position listener gets
        // both this view and the same snap helper instance.
        ViewModelScopeUtils.attachSnapHelper(recyclerView, snapHelper, SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL_STATE_IDLE, u4.HeaderSnapPositionListener(this, snapHelper))
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInitialLoadAndPullToRefresh(event: q2.InitialLoadAndPullToRefreshEvent) {
        // Scrolls back to the first item and binds it, so the header text matches what is
        // centered. There is no mix when nothing is loaded, and then bindMix changes nothing.
        recyclerView.scrollToPosition(0)
        val mix = if (adapter.itemCount > 0) adapter.peek(0) else null
        bindMix(mix)
    }

    companion object {
        const val DEFAULT_STATE = 0

        /**
         * Shows the no results image and text on animator child 1. It hides the mix title and
         * subtitle with INVISIBLE, so they keep their space in the layout.
         */
        @JvmStatic
        fun showNoResults(item: HorizontalMixHeaderItem) {
            item.noResultsTextView.text = item.resources.getString(item.getNoResultsTextResource())
            item.noResultsImageView.setImageResource(item.getNoResultsImageResource())
            item.emptyViewAnimator.visibility = View.VISIBLE
            item.emptyViewAnimator.displayedChild = 1
            item.mixTitleView.visibility = View.INVISIBLE
            item.mixSubtitleView.visibility = View.INVISIBLE
        }

        /**
         * Logs the throwable's toString after a fixed prefix.
         */
        @JvmStatic
        fun logSubmitError(e: Throwable) {
            val message = "ON_SUBMIT_DATA_HORIZONTAL: error $e"
            Logger.forest.log(message)
        }
    }

    /**
     * The listener, which may be null, is stored on the adapter, so it applies to the mix items
     * the adapter shows.
     */
    fun setListener(listener:OnMixClickListener?)
    {
        adapter?.let {
            it.listener = listener
        }
    }

    private fun getNoResultsImageResource(): Int {
        return R.drawable.playlists_empty
    }

    private fun getNoResultsTextResource(): Int {
        return R.string.no_results_found
    }

    /**
     * A null mix leaves both texts as they were. The comma-separated tag cache is rejoined with
     * two spaces, so "house,techno" shows as "house  techno", and an empty cache gives an empty
     * subtitle.
     */
    fun bindMix(mix: Mix?) {
        mix?.let {
            mixTitleView.text = mix.name
            val tags = TextUtils.split(mix.tag_list_cache, ",")
            mixSubtitleView.text = TextUtils.join("  ", tags)
        }
    }

    /**
     * Once this view is added as a lifecycle observer, its event bus registration follows resume
     * and pause, so the refresh handler only runs while resumed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun register() {
        EventBusHelper.register(this)
    }

    fun setHeaderTitle(title: String) {
        headerTitleView.text = title
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun unRegister() {
        EventBusHelper.unregister(this)
    }
}
