/*
 * Extends RecyclerView to request the next page when scrolling nears the end of the list. It
 * requires a LinearLayoutManager to read visible positions, and an adapter implementing
 * LoadableAdapterInterface. The adapter's loading flag stops repeated requests and is set after
 * each request. A listener decides whether more can be loaded and performs the load. The view also
 * installs its own item animator and sets touch slop by reflection.
 */
package com.dorbevan.ui.views.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dorbevan.ui.animations.SlideInBottomFadeOutItemAnimator;

import java.lang.reflect.Field;

import timber.log.Timber;

public class PageableRecyclerView extends RecyclerView {
    /**
     * How many items before the last one the load check fires, 2 by default.
     */
    private int mEndOffset = 2;
    private  LinearLayoutManager mLayoutManager;
    private PageableRecyclerViewInterface listener;


    public PageableRecyclerView(Context context) {
        super(context);
        init();
    }

    public PageableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public PageableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    /**
     * Picks up any layout manager the super constructor already set, then registers the paging
     * scroll listener.
     */
    private void init() {
        if (getLayoutManager() != null) {
            if (getLayoutManager() instanceof  LinearLayoutManager) {
                mLayoutManager = (LinearLayoutManager) getLayoutManager();
            } else {
                throw new RuntimeException("The layout manager for EndlessRecyclerView must extend LinearLayoutManager");
            }
        }
        addOnScrollListener(new PageableScrollListener());
        setItemAnimator(new SlideInBottomFadeOutItemAnimator(this));
    }

    public void setEndOffset(int endOffset) {
        this.mEndOffset = endOffset;
    }

    /**
     * The argument is written straight into the touch-slop field instead of being passed to the
     * superclass method.
     */
    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        correctScrollViewSlop(slopConstant);
    }

    /**
     * Writes the given value directly into the superclass's private mTouchSlop field via reflection.
     */
    private void correctScrollViewSlop(int slopConstant) {
        // getClass().getSuperclass() is RecyclerView only when the runtime class is
        // PageableRecyclerView itself. If the field is not found or cannot be written, the stack
        // trace is printed and the slop stays as it was.
        try {
            Class<?> superClass = getClass().getSuperclass();
            Field mTouchSlop = superClass.getDeclaredField("mTouchSlop");
            mTouchSlop.setAccessible(true);
            mTouchSlop.set(this, slopConstant);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // A null layout is passed through and leaves the earlier mLayoutManager reference in
        // place.
        if (layout != null) {
            if (layout instanceof  LinearLayoutManager) {
                mLayoutManager = (LinearLayoutManager) layout;
            } else {
                throw new RuntimeException("The layout manager for PageableRecyclerView must extend LinearLayoutManager");
            }
        }
        super.setLayoutManager(layout);
    }

    public void setListener(PageableRecyclerViewInterface listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Null is accepted so the adapter can be detached.
        if (adapter == null || adapter instanceof LoadableAdapterInterface) {
            super.setAdapter(adapter);
        } else {
            throw new RuntimeException("Adapter for PageableRecyclerView must implement LoadableAdapterInterface");
        }
    }

    class PageableScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Example: 20 items, mEndOffset 2, first visible 12 and 6 children give 18 >= 18, so a
            // load is requested unless the adapter is already loading.
            int visibleItemCount = mLayoutManager.getChildCount();
            int totalItemCount = mLayoutManager.getItemCount();
            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

            if ((visibleItemCount + firstVisibleItem) >= totalItemCount - mEndOffset && !((LoadableAdapterInterface) getAdapter()).isLoading()) {
                if (listener != null && listener.canLoadMore()) {
                    Timber.v("reached last item and will load more");
                    // Loading is set right after loadMore, so later scroll events skip this branch
                    // until the adapter's flag is cleared.
                    listener.loadMore();
                    ((LoadableAdapterInterface) getAdapter()).setLoading(true);
                } else {
                    // The loading flag is cleared on each such scroll event while no more can be
                    // loaded.
                    Timber.v("reached last item but can't load more");
                    ((LoadableAdapterInterface) getAdapter()).setLoading(false);
                }
            }
        }
    }

    public interface PageableRecyclerViewInterface {
        boolean canLoadMore();

        void loadMore();
    }
}
