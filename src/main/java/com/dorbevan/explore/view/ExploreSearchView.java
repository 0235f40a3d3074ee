/*
 * A FrameLayout that switches between a text search box and a horizontal strip of selected
 * filters, forwarding the query to the presenter. The presenter's selected-filter count decides
 * which one is shown: with at least one filter the strip is shown, and with none the search box
 * is. Search box events go to presenter.search and presenter.clearSearch, and tapping a filter
 * chip removes it and deselects it through the presenter. The close button is visible whenever a
 * filter is selected or text has been typed. The presenter is injected after construction, and the
 * listeners set in init only use it when they fire.
 */
package com.dorbevan.explore.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorbevan.R;
import com.dorbevan.explore.model.Filter;
import com.dorbevan.explore.presenter.IExplorePresenter;
import com.dorbevan.ui.adapter.ExploreSelectedFiltersAdapter;
import com.dorbevan.ui.views.SearchView;
import com.dorbevan.util.CustomViewUtil;

import java.util.List;

import javax.inject.Inject;

import jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter;

public class ExploreSearchView extends FrameLayout {

    /**
     * Fade length in milliseconds, the unit ObjectAnimator.setDuration takes.
     */
    private static final int TOP_VIEW_FADE_DURATION = 300;

    @Inject
    InputMethodManager inputMethodManager;

    @Inject
    IExplorePresenter presenter;

    @BindView(R.id.explore_filter_input_layout)
    ViewGroup filterInputLayout;

    @BindView(R.id.explore_filter_input)
    SearchView filterInput;

    @BindView(R.id.explore_search_close_button)
    View searchCancelButton;

    @BindView(R.id.selected_filters_grid)
    RecyclerView recyclerView;

    private ExploreSelectedFiltersAdapter mSelectedFiltersAdapter;
    private ObjectAnimator mInAnimator;
    private ObjectAnimator mOutAnimator;
    private final Handler mHandler = new Handler();

    public ExploreSearchView(Context context) {
        super(context);
        init();
    }

    public ExploreSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExploreSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public ExploreSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        CustomViewUtil.inflateAndBindView(this, R.layout.explore_search_view);

        initSelectedFilterAdapter();

        // These callbacks read presenter only when an event fires, which happens after injection
        // rather than during init.
        filterInput.setSearchListener(new SearchView.SearchListener() {
            @Override
            public void onSearch(String query) {
                presenter.search(query);
            }

            @Override
            public void onTextDeleted() {
                presenter.clearSearch();
            }

            @Override
            public void onTextChanged(SearchView searchView) {
                toggleCloseButton();
            }
        });

        filterInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The keyboard is opened whenever the input gains focus, including the
                    // requestFocus call in showSearch.
                    inputMethodManager.showSoftInput(view, 0);
                }
            }
        });
    }

    private void initSelectedFilterAdapter() {
        mSelectedFiltersAdapter = new ExploreSelectedFiltersAdapter();
        mSelectedFiltersAdapter.setOnSearchButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearch();
            }
        });
        // mOnTagDeselectedListener is declared at the end of the class, but its field initializer
        // runs before the constructor body that calls init, so it is already non-null here.
        mSelectedFiltersAdapter.setOnFilterClickListener(mOnTagDeselectedListener);

        // The RecyclerView holds this slide-in wrapper, not mSelectedFiltersAdapter, so change
        // notifications elsewhere go through recyclerView.getAdapter().
        final RecyclerView.Adapter adapter = new SlideInLeftAnimationAdapter(mSelectedFiltersAdapter);

        recyclerView.setAdapter(adapter);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * With selected filters, cancel goes back to the strip. The text and the presenter's search
     * are always cleared. Example: with zero filters the search box stays open and empty, and the
     * close button then hides.
     */
    @OnClick(R.id.explore_search_close_button)
    void cancelSearch() {
        if (presenter.getSelectedFilterCount() > 0) {
            hideSearch();
        }

        clearSearch();
        toggleCloseButton();
    }

    private void clearSearch() {
        filterInput.clearSearch();
        presenter.clearSearch();
    }

    private void toggleCloseButton() {
        // Example: 0 filters and empty text gives GONE; 2 filters and empty text, or 0 filters and
        // some text, gives VISIBLE.
        if (presenter.getSelectedFilterCount() > 0 || filterInput.getText().length() > 0) {
            searchCancelButton.setVisibility(View.VISIBLE);
        } else {
            searchCancelButton.setVisibility(View.GONE);
        }
    }

    public void showSearch() {
        recyclerView.setVisibility(View.GONE);
        filterInputLayout.setVisibility(VISIBLE);

        filterInput.requestFocus();

        // The button is updated before the text is cleared, so it reflects the text that was there
        // on entry.
        toggleCloseButton();
        clearSearch();
    }

    public void hideSearch() {
        filterInputLayout.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);

        // The keyboard is closed through the input's window token, so this has effect only while
        // the input is attached to a window.
        inputMethodManager.hideSoftInputFromWindow(filterInput.getWindowToken(), 0);

        clearSearch();
    }

    public void onExplore(List<Filter> filterList) {
        // The selected filters are replaced, the whole strip is redrawn, and then the count picks
        // the mode.
        clearSearch();

        mSelectedFiltersAdapter.clear();
        mSelectedFiltersAdapter.addFilters(filterList);
        recyclerView.getAdapter().notifyDataSetChanged();

        onSelectedTagsChange();
    }

    public void onFilterSelected(Filter filter) {
        mSelectedFiltersAdapter.addFilter(filter);
        // The insertion is announced at position 1; the deselect handler below likewise only
        // handles positions of 1 or more.
        recyclerView.getAdapter().notifyItemInserted(1);

        onSelectedTagsChange();
    }

    public void search(String text) {
        filterInput.setText(text);
    }

    private void enableSearch() {
        mSelectedFiltersAdapter.setSearchEnabled(true);
    }

    private void disableSearch() {
        mSelectedFiltersAdapter.setSearchEnabled(false);
    }

    private void animateIn(final View view) {
        view.setVisibility(VISIBLE);

        if (mInAnimator != null) {
            mInAnimator.cancel();
        }

        mInAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f);
        mInAnimator.setDuration(TOP_VIEW_FADE_DURATION);
        mInAnimator.setStartDelay(150);
        mInAnimator.start();
    }

    private void animateOut(final View view) {
        if (mOutAnimator != null) {
            mOutAnimator.cancel();
        }

        mOutAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f);
        mOutAnimator.setDuration(TOP_VIEW_FADE_DURATION);
        mOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        mOutAnimator.start();
    }

    private void onSelectedTagsChange() {
        // showSearch and hideSearch both clear the query, so every mode switch here also resets
        // the presenter's search.
        updateSearchVisibility();
        toggleCloseButton();
    }

    private void updateSearchVisibility() {
        if (presenter.getSelectedFilterCount() > 0) {
            hideSearch();
        } else {
            showSearch();
        }
    }
    private final OnClickListener mOnTagDeselectedListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tapped view's tag holds its Filter; a view without a tag is ignored.
            Filter filter = (Filter) view.getTag();

            if (filter != null) {
                int position = mSelectedFiltersAdapter.getFilterPosition(filter);
                // Positions below 1 are skipped. The filter is removed from the adapter and
                // deselected in the presenter before updateSearchVisibility reads the count, so
                // removing the last filter can bring back the search box.
                if (position >= 1) {
                    mSelectedFiltersAdapter.removeFilter(position);
                    recyclerView.getAdapter().notifyItemRemoved(position);
                    presenter.deselectFilter(filter);

                    updateSearchVisibility();
                }
            }
        }
    };
}
