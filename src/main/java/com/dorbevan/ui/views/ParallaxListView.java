package com.dorbevan.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView whose parallaxed header moves at half the speed of the list: while the header is on
 * screen its content is pushed down by half of the distance it has scrolled away. The header keeps
 * the layout params the list gave it. A listener set with setOnScrollListener still gets every
 * scroll callback.
 */
public class ParallaxListView extends ListView {

    private static final float PARALLAX_FACTOR = 0.5f;

    private View mParallaxedHeader;
    private OnScrollListener mClientScrollListener;

    private final OnScrollListener mParallaxScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mClientScrollListener != null) {
                mClientScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            applyParallax();
            if (mClientScrollListener != null) {
                mClientScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    public ParallaxListView(Context context) {
        super(context);
        init();
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParallaxListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnScrollListener(mParallaxScrollListener);
    }

    public void addParallaxedHeaderView(View header) {
        addHeaderView(header);
        mParallaxedHeader = header;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mClientScrollListener = listener;
    }

    private void applyParallax() {
        if (mParallaxedHeader == null || mParallaxedHeader.getParent() != this) {
            return;
        }
        float offset = Math.max(0, -mParallaxedHeader.getTop()) * PARALLAX_FACTOR;
        if (mParallaxedHeader instanceof ViewGroup && ((ViewGroup) mParallaxedHeader).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) mParallaxedHeader;
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setTranslationY(offset);
            }
        } else {
            mParallaxedHeader.setTranslationY(offset);
        }
    }
}
