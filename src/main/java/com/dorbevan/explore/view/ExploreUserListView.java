/*
 * A FrameLayout that lists user results from the presenter, asks for more near the end of the list
 * and switches between the list and a progress bar. There is no adapter until onUserResults first
 * runs: a non-null list builds a fresh adapter and a null list removes it. onAdditionalUserResults
 * only appends when an adapter exists. The presenter is injected after construction, so the scroll
 * listener checks it for null.
 */
package com.dorbevan.explore.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.dorbevan.R;
import com.dorbevan.commons.model.v3.AutocompleteItem;
import com.dorbevan.explore.presenter.IExplorePresenter;
import com.dorbevan.ui.adapter.AutocompletePersonAdapter;
import com.dorbevan.util.CustomViewUtil;

import java.util.List;

import javax.inject.Inject;

public class ExploreUserListView extends FrameLayout {

    @Inject
    IExplorePresenter presenter;

    @BindView(android.R.id.list)
    ListView listView;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Null until the first non-null onUserResults call, and set back to null by a null result
     * list.
     */
    private AutocompletePersonAdapter mAdapter;

    public ExploreUserListView(Context context) {
        super(context);
        init();
    }

    public ExploreUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExploreUserListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExploreUserListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    private void init() {
        // listView is only assigned once the layout is inflated and bound, so this call has to
        // come first.
        CustomViewUtil.inflateAndBindView(this, R.layout.user_list_view);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 10 items, 5 as the first visible and 3 visible, 8 > 7 and a
                // request is made. The check runs on every scroll callback, so requests can
                // repeat.
                if (presenter != null && firstVisibleItem + visibleItemCount > totalItemCount - 3) { // load more when within 3 items of the end
                    presenter.requestMoreUserSearchResults();
                }
            }
        });
    }

    public void onUserResults(List<AutocompleteItem> userList) {
        // Each call builds a new adapter instead of updating the existing one, so the adapter that
        // onAdditionalUserResults appends to is always the one from the latest call.
        if (userList != null) {
            mAdapter = new AutocompletePersonAdapter(getContext(), userList);
            listView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = null;
            listView.setAdapter(null);
        }
    }

    public void setLoadingState(boolean isLoading) {
        if (isLoading) {
            listView.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
        } else {
            listView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
        }
    }

    public boolean hasContent() {
        // False both with no adapter and with an adapter holding zero items.
        return mAdapter != null && mAdapter.getCount() > 0;
    }

    public void onAdditionalUserResults(List<AutocompleteItem> userList) {
        // Extra results arriving before any onUserResults call, or after a null one, are dropped.
        if (mAdapter != null) {
            mAdapter.addAll(userList);
            mAdapter.notifyDataSetChanged();
        }
    }
}
