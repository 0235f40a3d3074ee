/*
 * Wraps a list of data items in a RecyclerView adapter that puts header rows before the data and
 * at most one trailing row, which is either a loading indicator or an empty-state view. Positions
 * run headers first, then data, then the extra row, and getCorrectedPosition and dataStartOffset
 * convert between adapter positions and data indexes. setData swaps in a copy of the new list and
 * compares it with the old one through checkForEmptyData and calculateChange. Those methods send
 * insert, remove or change notifications for the edges that differ. The loading and empty flags
 * set the item count and view types together, so change them only through setLoading, setEmptyView
 * and setData.
 */
package com.dorbevan.ui.views.recycler;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorbevan.R;
import com.dorbevan.commons.ui.AnimatableIcon;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public abstract class DataAwareRecyclerAdapter<V, T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private static final String TAG = "adapter update";
    /**
     * Reserved view types for the progress, header and empty rows. onCreateViewHolder builds only
     * these three and throws for any other, so data view types must not reuse these values.
     */
    private static final int PROGRESS_TYPE = 13844;
    private static final int HEADER_TYPE = 14314;
    private static final int EMPTY_TYPE = 98172;

    public static class ProgressHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up by id in the inflated progress layout, and null if that layout has no such
         * view.
         */
        public  AnimatableIcon animatableIcon;

        public ProgressHolder(View itemView) {
            super(itemView);
            animatableIcon = (AnimatableIcon) itemView.findViewById(R.id.animatable_icon);
        }
    }

    /**
     * Adds the trailing progress row to the item count unless isEmpty is set, which takes
     * priority.
     */
    private boolean isLoading;
    /**
     * Set by checkForEmptyData when an empty view exists and the new data is empty. While it is
     * set, every position after the headers is the empty row.
     */
    private boolean isEmpty;

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        /**
         * The header view now attached to this holder's FrameLayout. setView compares against it
         * by reference to skip re-adding the same view.
         */
        private View theView;

        public HeaderHolder(View itemView) {
            super(itemView);
        }

        /**
         * A View can have only one parent, so it is detached from whatever container holds it
         * before it is added here. Otherwise addView would throw.
         */
        private void setView(View theView) {
            if (this.theView == theView) return;
            this.theView = theView;
            ViewGroup vg = (ViewGroup) itemView;
            if (this.theView.getParent() instanceof ViewGroup) {
                ViewGroup oldParent = (ViewGroup) this.theView.getParent();
                oldParent.removeView(this.theView);
            }
            vg.addView(this.theView);
        }

        /**
         * Empties the container when the row is recycled, so the header view is free to be
         * attached to another holder later.
         */
        private void recycle() {
            theView = null;
            ViewGroup vg = (ViewGroup) itemView;
            if (vg.getChildCount() > 0) {
                vg.removeAllViews();
            }
        }
    }

    public static class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header views in display order: the header at index i sits at adapter position i.
     */
    protected final List<View> mHeaderViews = new ArrayList<>();
    /**
     * setData always replaces this with its own copy, so later changes to the caller's list don't
     * reach the adapter.
     */
    @NonNull
    protected List<V> mData = new ArrayList<>();
    /**
     * Used as-is as the empty row's itemView. While it is null, the empty state is never entered.
     */
    protected View mEmptyView;
    /**
     * Header count captured at the start of each setData and added to data indexes in the range
     * notifications.
     */
    private int dataStartOffset;

    /**
     * Returns the new index of the item that sat at selectedPosition in the old list. It returns
     * -1 when there was no such item, when the item is gone, when the old list was empty, when the
     * empty state is entered, or when the lists share no items. Example: old [A,B,C],
     * selectedPosition 1 and new [B,C,D] share [B,C], so B is found at index 0.
     */
    public int setData(@NonNull final List<V> data, final int selectedPosition) {
        int result = -1;
        dataStartOffset = mHeaderViews.size();
        ArrayList<V> newData = new ArrayList<>(data);
        // The early return happens only when an empty view exists and the new list is empty. The
        // empty row was already signalled, so no diff is run.
        if (checkForEmptyData(mData, newData)) {
            mData = newData;
            return result;
        }

        if (!mData.isEmpty()) {
            mShouldSkipAnimation = false;
            // Read before mData is replaced, because selectedPosition refers to the old list.
            V selectedItem = null;
            if (selectedPosition >= 0 && selectedPosition < mData.size()) {
                selectedItem = mData.get(selectedPosition);
            }
            // calculateChange sends its own range notifications relative to dataStartOffset before
            // the full refresh below.
            ChangeType change = calculateChange(mData, newData);
            mData = newData;
            switch (change) {
                case NO_CHANGE:
                case MANAGEABLE_CHANGE:
                    // indexOf compares with equals and gives -1 if the item is gone or
                    // selectedItem is null.
                    result = mData.indexOf(selectedItem);
                    break;

                case UNMANAGEABLE_CHANGE:
                default:
                    mShouldSkipAnimation = true;
                    break;
            }
            notifyDataSetChanged();
            return result;

        } else {
            // With no old list there is nothing to diff, so the whole list is refreshed.
            mData = newData;
            mShouldSkipAnimation = true;
            notifyDataSetChanged();
            Timber.tag(TAG).v("cannot compute intersection as we don't have an existing list");
        }

        return result;
    }

    /**
     * Maps an adapter position to a data index, with header positions giving negative values.
     * Example: with 2 headers, position 1 gives -1 and position 5 gives 3.
     */
    protected int getCorrectedPosition(int position) {
        return position - mHeaderViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        int dataPosition = getCorrectedPosition(position);
        // Header positions have a negative dataPosition, so headers still show above the empty
        // row.
        if (isEmpty && dataPosition >= 0) {
            viewType = EMPTY_TYPE;
        } else if (position < mHeaderViews.size()) {
            viewType = HEADER_TYPE;
        } else if (dataPosition >= getDataCount()) {
            viewType = PROGRESS_TYPE;
        } else {
            // Data rows get the base Adapter's type, which is 0 by default.
            viewType = super.getItemViewType(position);
        }

        return viewType;
    }

    public int getDataCount() {
        return mData.size();
    }

    /**
     * Counts headers plus data plus one extra row when empty or loading, never two. Example: 2
     * headers, 10 items and loading give 13.
     */
    @Override
    public final int getItemCount() {
        int data = getDataCount();
        if (isEmpty) {
            data++;
        } else if (isLoading) {
            data++;
        }
        return data + mHeaderViews.size();
    }

    /**
     * getItemCount already includes the progress row here, so count - 1 is its position, e.g. 12
     * for 2 headers and 10 items. Once loading is off, getItemCount is the removed row's position.
     * The empty row stands in for the progress row, so nothing is notified while it shows.
     */
    public void setLoading(boolean loading) {
        Timber.d("%sloading", loading ? "" : "not ");
        boolean before = isLoading;
        isLoading = loading;
        if (before != loading && !isEmpty) {
            if (loading) {
                notifyItemInserted(getItemCount() - 1);
            } else {
                notifyItemRemoved(getItemCount());
            }
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Set false when setData diffs against a non-empty old list. Set true on a first fill or when
     * the lists share no items.
     */
    protected boolean mShouldSkipAnimation;

    /**
     * The unchecked casts assume T accepts these holder classes.
     */
    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case PROGRESS_TYPE:
                return (T) createProgressHolder(parent);
            case HEADER_TYPE:
                return (T) createHeaderHolder(parent);
            case EMPTY_TYPE:
                return (T) createEmptyHolder(parent);

            default:
                throw new RuntimeException("Unknown view type!");
        }
    }

    /**
     * Wraps mEmptyView itself as the row without inflating anything.
     */
    private RecyclerView.ViewHolder createEmptyHolder(ViewGroup parent) {
        return new EmptyHolder(mEmptyView);
    }

    /**
     * Binds header rows and progress rows. Empty rows and any other type pass through untouched.
     */
    @Override
    public void onBindViewHolder(T holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case PROGRESS_TYPE:
                ProgressHolder progressHolder = (ProgressHolder) holder;
                bindProgressView(progressHolder, position);
                break;
            case HEADER_TYPE:
                HeaderHolder headerHolder = (HeaderHolder) holder;
                bindHeaderView(headerHolder, position);
                break;
        }
    }

    /**
     * Detaching the header on recycle lets the same header view be attached again when its
     * position is bound later.
     */
    @Override
    public void onViewRecycled(T holder) {
        super.onViewRecycled(holder);
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.recycle();
        }
    }

    /**
     * Each header holder gets an empty FrameLayout as its container, and the real header view is
     * attached at bind time.
     */
    private RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        return new HeaderHolder(new FrameLayout(parent.getContext()));
    }

    private RecyclerView.ViewHolder createProgressHolder(ViewGroup parent) {
        // Inflated with attachToRoot false because RecyclerView adds the row itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_recycler_item, parent, false);
        return new ProgressHolder(view);
    }

    private void bindProgressView(ProgressHolder holder, int position) {

    }

    public enum ChangeType {
        NO_CHANGE, MANAGEABLE_CHANGE, UNMANAGEABLE_CHANGE;
    }

    private void bindHeaderView(HeaderHolder holder, int position) {
        // Header positions equal header indexes because headers occupy the first positions.
        holder.setView(mHeaderViews.get(position));
    }

    /**
     * Returns true only when an empty view exists and the new list is empty. When an empty view
     * exists and data arrives after an empty list, the row at dataStartOffset is treated as the
     * former empty row. That row becomes the progress row if loading, and is removed otherwise.
     */
    private boolean checkForEmptyData(List<V> oldData, List<V> newData) {
        if (mEmptyView != null) {
            if (newData.isEmpty()) {
                isEmpty = true;
                notifyDataSetChanged();
                return true;
            } else if (oldData.isEmpty()) {
                isEmpty = false;
                if (isLoading) {
                    notifyItemChanged(dataStartOffset);
                } else {
                    notifyItemRemoved(dataStartOffset);
                }
            }
        }
        return false;
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it send no
     * notifications.
     */
    @NonNull
    public List<V> getData() {
        return mData;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * Clearing the view also clears the empty state. Setting a view does not recheck the data
     * until the next setData, and neither case notifies.
     */
    public void setEmptyView(View view) {
        mEmptyView = view;
        if (mEmptyView == null) {
            isEmpty = false;
        }
    }

    public View getHeaderView(int index) {
        return mHeaderViews.get(index);
    }

    public int getHeaderViewCount() {
        return mHeaderViews.size();
    }

    /**
     * A view already present (compared with equals) is ignored. New headers go after the existing
     * ones, at the position equal to the old header count.
     */
    public void addHeaderView(View view) {
        if (!mHeaderViews.contains(view)) {
            int index = mHeaderViews.size();
            mHeaderViews.add(index, view);
            notifyItemInserted(index);
        }
    }

    /**
     * Out-of-range indexes are ignored. The row is refreshed in place, so the item count does not
     * change.
     */
    public void swapHeaderView(int index, View view) {
        if (index > -1 && index < mHeaderViews.size()) {
            removeViewsFromHeader(index);
            mHeaderViews.set(index, view);
            notifyItemChanged(index);
        }
    }

    private void removeViewsFromHeader(int index) {
    }

    /**
     * indexOf returns -1 for an absent view, and the range check in removeHeaderView turns that
     * into a no-op.
     */
    public void removeHeaderView(View view) {
        int index = mHeaderViews.indexOf(view);
        removeHeaderView(index);
        removeViewsFromHeader(index);
    }

    /**
     * Out-of-range indexes are ignored. After a removal, every later row shifts up by one
     * position.
     */
    public void removeHeaderView(int index) {
        if (index > -1 && index < mHeaderViews.size()) {
            mHeaderViews.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Classifies the change by the items both lists share, found with retainAll and equals. Order
     * is not compared, so [A,B] to [B,A] counts as NO_CHANGE, and no shared item means
     * UNMANAGEABLE_CHANGE. Otherwise the shared block is treated as contiguous: its start index
     * and the number of items after it are computed for each list, and only the two edges are
     * notified.
     */
    private ChangeType calculateChange(List<V> oldData, List<V> newData) {
        List<V> intersection = new ArrayList(newData);
        intersection.retainAll(oldData);

        if (intersection.size() == newData.size() && intersection.size() == oldData.size()) {
            Timber.tag(TAG).v("both lists are equal");
            return ChangeType.NO_CHANGE;
        }
        else if (intersection.size() == 0) {
            notifyDataSetChanged();
            Timber.tag(TAG).v("lists have no intersection");
            return ChangeType.UNMANAGEABLE_CHANGE;
        }

        Timber.tag(TAG).v("intersection size is %d", intersection.size());

        // Example: old [A,B,C,D] and new [B,C,D,E] share [B,C,D], giving oldStart 1, newStart 0,
        // oldEnd 0 and newEnd 1.
        int oldStart = oldData.indexOf(intersection.get(0));
        int newStart = newData.indexOf(intersection.get(0));

        int oldEnd = oldData.size() - (intersection.size() + oldStart);
        int newEnd = newData.size() - (intersection.size() + newStart);

        /*
        oldstart > newstart = items have been removed
        oldStart < newStart = items have been added
        oldStart == newStart = items 0-start have changed
        oldEnd > newEnd = items have been removed
        oldEnd < newEnd = items have been added
        oldEnd == newEnd = items [count - end, count] have changed
         */
        notifyItemChanges(newData, oldStart, newStart, oldEnd, newEnd);
        return ChangeType.MANAGEABLE_CHANGE;
    }

    /**
     * Continuing the example: oldStart 1 > newStart 0 removes 1 row at dataStartOffset. newEnd 1 >
     * oldEnd 0 inserts 1 row at dataStartOffset + 4 - 1, the last data row.
     */
    private void notifyItemChanges(List<V> newData, int oldStart, int newStart, int oldEnd, int newEnd) {
        if (oldStart > newStart) {
            int count = oldStart - newStart;
            notifyItemRangeRemoved(dataStartOffset, count);
            Timber.tag(TAG).v("%d items removed from start", count);
        } else if (newStart > oldStart) {
            int count = newStart - oldStart;
            notifyItemRangeInserted(dataStartOffset, count);
            Timber.tag(TAG).v("%d items added to start", count);
        } else if (newStart > 0) {
            Timber.tag(TAG).v("items 0-%d have changed", newStart);
            notifyItemRangeChanged(dataStartOffset, newStart);
        }

        if (oldEnd > newEnd) {
            int count = oldEnd - newEnd;
            // Removed rows are counted from just past the end of the new data.
            notifyItemRangeRemoved(dataStartOffset + newData.size(), count);
            Timber.tag(TAG).v("%d items removed from end", count);
        } else if (newEnd > oldEnd) {
            int count = newEnd - oldEnd;
            notifyItemRangeInserted(dataStartOffset + newData.size() - count, count);
            Timber.tag(TAG).v("%d items added to end", count);
        } else if (newEnd > 0) {
            Timber.tag(TAG).v("items %d-%d have changed", newData.size() - newEnd, newData.size());
            notifyItemRangeChanged(dataStartOffset + newData.size() - newEnd, newEnd);
        }
    }
}
