/*
 * Shows a search button followed by the selected explore filters. Adapter position 0 is always the
 * button, and filter i sits at position i + EXTRA_ITEMS_COUNT. Filters are kept newest first. The
 * mutators only change the list, so callers must send the matching notify call themselves. Clicks
 * go through replaceable listeners that do nothing by default.
 */
package com.dorbevan.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.explore.model.Filter;

import java.util.ArrayList;
import java.util.List;

public class ExploreSelectedFiltersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FILTER = 0;
    private static final int TYPE_BUTTON = 1;
    /**
     * Number of rows before the first filter; every conversion between a list index and an adapter
     * position adds or subtracts it.
     */
    public static final int EXTRA_ITEMS_COUNT = 1;

    /**
     * Set when the button row's holder is created, and needed by setSearchEnabled.
     */
    private SearchButtonViewHolder mSearchHolder;

    private final List<Filter> filters = new ArrayList<>();

    /**
     * When false, the filter at position 1 is laid out but invisible, so it still keeps its space.
     */
    private boolean mFirstIsVisible = true;
    private View.OnClickListener mOnFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            //empty listener
        }
    };
    private View.OnClickListener mOnSearchButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            //empty listener
        }
    };

    public void setFirstIsVisible(boolean firstIsVisible) {
        this.mFirstIsVisible = firstIsVisible;
    }

    public void addFilter(final Filter filter) {
        // Inserting at index 0 puts the newest filter at adapter position 1, right after the
        // button.
        filters.add(0, filter);
    }

    /**
     * The whole batch goes in front of the existing filters, keeping its own order.
     */
    public void addFilters(final List<Filter> filters) {
        this.filters.addAll(0, filters);
    }

    public int getFilterPosition(Filter filter) {
        // A filter that is not in the list gives indexOf -1, so the result is 0, which is the
        // button's position.
        return filters.indexOf(filter) + EXTRA_ITEMS_COUNT;
    }

    public void removeFilter(final int position) {
        // Takes an adapter position, so position 1 removes list index 0; it expects a position of
        // at least 1.
        filters.remove(position - EXTRA_ITEMS_COUNT);
    }

    public void removeFilter(final Filter filter) {
        filters.remove(filter);
    }

    public void clear() {
        filters.clear();
    }

    public void setOnFilterClickListener(final View.OnClickListener onFilterClickListener) {
        this.mOnFilterClickListener = onFilterClickListener;
    }

    public void setOnSearchButtonClickListener(final View.OnClickListener listener) {
        this.mOnSearchButtonClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == TYPE_FILTER) {
            final View view = inflater.inflate(R.layout.selected_explore_tag, parent, false);
            return new FilterViewHolder(view);
        } else {
            final View view = inflater.inflate(R.layout.explore_search_button, parent, false);
            mSearchHolder = new SearchButtonViewHolder(view);
            return mSearchHolder;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final int itemType = getItemViewType(position);
        if (itemType == TYPE_BUTTON) {
            // The wrapper reads the listener field at click time, so a listener set after binding
            // still applies to this row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mOnSearchButtonClickListener.onClick(v);
                }
            });
        } else {
            final Filter filter = filters.get(position - EXTRA_ITEMS_COUNT);
            final TextView filterView = (TextView) holder.itemView;
            filterView.setText(filter.getFilterValue());
            filterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mOnFilterClickListener.onClick(v);
                }
            });

            // Only the first filter row can be hidden. Other rows are always reset to visible,
            // because holders are reused.
            if (position == EXTRA_ITEMS_COUNT && !mFirstIsVisible) {
                filterView.setVisibility(View.INVISIBLE);
            } else {
                filterView.setVisibility(View.VISIBLE);
            }

            // Tagging the view with its Filter lets the filter click listener get the clicked
            // filter back from the view.
            filterView.setTag(filter);
        }
    }

    @Override
    public int getItemCount() {
        return filters.size() + EXTRA_ITEMS_COUNT;
    }

    /**
     * Must be called after the button row has been created; it switches enabled and clickable
     * together.
     */
    public void setSearchEnabled(boolean enabled) {
        final TextView searchButton = (TextView) mSearchHolder.itemView;
        searchButton.setEnabled(enabled);
        searchButton.setClickable(enabled);
    }

    /**
     * Returns the live list, with the newest filter first.
     */
    public List<Filter> getSelectedFilters() {
        return filters;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_BUTTON : TYPE_FILTER;
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder {
        public FilterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class SearchButtonViewHolder extends RecyclerView.ViewHolder {
        public SearchButtonViewHolder(final View itemView) {
            super(itemView);
        }
    }

}
