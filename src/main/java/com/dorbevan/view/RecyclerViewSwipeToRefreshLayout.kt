/*
 * Subclass of e_2 that overrides a() to answer from an attached RecyclerView's scroll position.
 * setRecyclerView must be called first, and it accepts only Linear or Grid layout managers.
 */
package com.dorbevan.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import k1.e_2

class RecyclerViewSwipeToRefreshLayout(context: Context, attrs: AttributeSet) :
    e_2(context, attrs) {
    lateinit var recycler: RecyclerView

    // true while the list is not scrolled to its top
    override fun a(): Boolean {
        if (recycler == null) {
            throw Throwable("recycler not set!")
        }
        // An adapter with zero items falls back to the superclass answer. A null adapter goes on
        // to the layout manager checks.
        if (recycler.adapter != null && recycler.adapter?.itemCount == 0) {
            return super.a()
        }
        if (recycler.layoutManager is LinearLayoutManager) {
            // Example: e1() returning 3 gives true. Returning 0 with the first child at y = -12
            // (partly above the top) also gives true. Returning 0 with y = 0 falls through to
            // false.
            if ((recycler.layoutManager as LinearLayoutManager).e1() != 0) {
                return true
            } else if ((recycler.layoutManager as LinearLayoutManager).e1() == 0
                && recycler.getChildAt(0) != null && recycler.getChildAt(0).y < 0
            ) {
                return true
            }
        } else {
            if ((recycler.layoutManager as GridLayoutManager).e1() != 0) {
                return true
            } else if ((recycler.layoutManager as GridLayoutManager).e1() == 0
                && recycler.getChildAt(0) != null && recycler.getChildAt(0).y < 0
            ) {
                return true

            }
        }

        return false
    }

    fun setRecyclerView(recycler: RecyclerView) {
        // Rejecting other layout managers here is what lets a() cast the layout manager without a
        // type check failing.
        if (recycler.layoutManager !is LinearLayoutManager && recycler.layoutManager !is GridLayoutManager) {
            throw IllegalArgumentException("layout manager is not either LinearLayoutManager or GridLayoutManager")
        }
        this.recycler = recycler
    }
}
