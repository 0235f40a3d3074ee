/*
 * A search bar that shows either a text search field or a horizontal list of selected tags, never
 * both at once. The layout is inflated in init and the two children are looked up there. While
 * registered on the event bus (between ON_RESUME and ON_PAUSE), each TagAddedEvent puts the new
 * tag at the front of the adapter's tag list and posts a TagsUpdatedEvent. It then picks the
 * visible child from the view model's tag count. Both searchViewModel and adapter are lateinit, so
 * they must be assigned before the first tag event arrives.
 */
package com.dorbevan.ui.search.v2.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.ComboSearchAdapter
import com.dorbevan.R
import com.dorbevan.model.v2.explore.AlgoliaTag
import fj.b_2
import viewmodels.SearchV2ViewModel
import busutils.EventBusHelper
import contracts.DisposableContainer
import tagevents.TagAddedEvent
import tagevents.TagsUpdatedEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import listeners.DrawerUserClickListener
import searchevents.ExpandSearchEvent

class ComboSearchView(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs, 0), DisposableContainer, LifecycleObserver {

    private val selectedTagsRecyclerView: RecyclerView
    private val searchFilterView: SearchView
    /**
     * Must be set by the owner before any TagAddedEvent is handled, because onAddedTag reads its
     * tags to choose the state.
     */
    lateinit var searchViewModel: SearchV2ViewModel
    private lateinit var adapter: ComboSearchAdapter

    init {
        LayoutInflater.from(context).inflate(R.layout.view_combo_search, this, true)
        selectedTagsRecyclerView = findViewById(R.id.selectedTagsRecyclerView)
        // The last argument sets reverseLayout, so items are laid out starting from the end edge
        // rather than the start edge.
        selectedTagsRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, true)

        searchFilterView = findViewById(R.id.searchFilterView)

        // The close button sits inside the SearchView's own layout, so it is found by the
        // appcompat id. The safe call skips the listener if that lookup returns null.
        val closeButton =
            searchFilterView.findViewById<View>(R.id.search_close_btn)
        closeButton?.setOnClickListener(DrawerUserClickListener(this))
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Each state makes exactly one of the two children VISIBLE and the other GONE.
     */
    enum class SearchViewState {
        DEFAULT_STATE,
        TAGS_STATE
    }

    /**
     * Forces the text field back into view even if tags are selected. Setting isIconified to false
     * opens the field, and then an ExpandSearchEvent is handed to b_2.b().f.
     */
    override fun expandSearch() {
        setSearchViewState(SearchViewState.DEFAULT_STATE)
        searchFilterView.isIconified = false
        b_2.b().f(ExpandSearchEvent())
    }

    /**
     * Example: vm.tags with 0 entries gives DEFAULT_STATE, and 3 entries gives TAGS_STATE.
     */
    private fun updateViewState(vm: SearchV2ViewModel) {
        val content = vm.tags
        var state = SearchViewState.DEFAULT_STATE
        if (content.size > 0) {
            state = SearchViewState.TAGS_STATE
        }
        setSearchViewState(state)
    }

    /**
     * It is delivered on the main thread, which the adapter and visibility changes require. It
     * only arrives while register has run and unregister has not.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddedTag(event: TagAddedEvent) {
        // copy selected and default tags
        val list: java.util.ArrayList<AlgoliaTag> = ArrayList()
        list.addAll(ComboSearchAdapter.DEFAULT_TAGS)
        list.addAll(adapter.tagState.tags)

        // insert new tag at index 1
        val tagsPlusAddedList: java.util.ArrayList<AlgoliaTag> = java.util.ArrayList()
        tagsPlusAddedList.addAll(list)
        if (tagsPlusAddedList.size > 1) {
            tagsPlusAddedList.add(1, event.tag)
        } else {
            tagsPlusAddedList.add(event.tag)
        }

        val tagsAll = adapter.tagState.tags
        // insert at beginning of the adapter's tags
        tagsAll.add(0, event.tag)
        // This rebinds every item rather than announcing a single insertion.
        adapter.notifyDataSetChanged()

        b_2.b().f(TagsUpdatedEvent())

        // The state comes from the view model's tags, not the adapter list that was just changed.
        updateViewState(searchViewModel)
    }


    /**
     * GONE takes the hidden child out of the layout, so the visible one gets all the space.
     */
    private fun setSearchViewState(state: SearchViewState) {
        when (state) {
            SearchViewState.DEFAULT_STATE -> {
                searchFilterView.visibility = View.VISIBLE
                selectedTagsRecyclerView.visibility = View.GONE
            }
            SearchViewState.TAGS_STATE -> {
                searchFilterView.visibility = View.GONE
                selectedTagsRecyclerView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * This runs only if the view has been added as an observer to a Lifecycle. Pairing it with
     * unregister on ON_PAUSE keeps registrations balanced across resume/pause cycles.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun register() {
        EventBusHelper.register(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun unregister() {
        EventBusHelper.unregister(this)
    }
}
