package com.dorbevan.ui.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that records each item's top offset and the total content height, so the scroll
 * position can be given in pixels.
 */
public class QuickReturnListView extends ListView {
    private int mHeight;
    private int mItemOffsetY[];
    private int mItemCount;

    private boolean scrollIsComputed = false;

    public QuickReturnListView(Context context) {
        super(context);
    }

    public QuickReturnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getListHeight() {
        return mHeight;
    }

    /**
     * Computes height and scrolling y offsets for bounding purposes if the underlying adapter
     * supports it. Offsets already computed are kept unless forEverything is set, in which case
     * all items are measured again.
     */
    public void computeScrollY(boolean forEverything) {
        // With no adapter, all computed state is cleared and marked as not computed.
        if (getAdapter() == null) {
            mHeight = 0;
            mItemCount = 0;
            mItemOffsetY = null;
            scrollIsComputed = false;
            return;
        }
        mItemCount = getAdapter().getCount();

        int startingPosition = 0;
        // Offsets are rebuilt when none exist yet or when forEverything is set. If the adapter has
        // grown, the array grows and the existing offsets are copied over.
        if (mItemOffsetY == null || forEverything) {
            mItemOffsetY = new int[mItemCount];
        } else if (mItemOffsetY != null && mItemOffsetY.length < mItemCount) {
            startingPosition = mItemOffsetY.length;
            int tempOffsetY[] = mItemOffsetY.clone();
            mItemOffsetY = new int[mItemCount];
            System.arraycopy(tempOffsetY, 0, mItemOffsetY, 0, tempOffsetY.length);
        }
        // Only a grown list continues from the earlier total; every other pass measures from 0.
        if (startingPosition == 0) {
            mHeight = 0;
        }

        for (int i = startingPosition; i < mItemCount; ++i) {
            // Each item view is created without a convertView and measured unconstrained, so its
            // natural height is used.
            View view = getAdapter().getView(i, null, this);
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            // Each offset is the sum of the heights before it. For example, heights 50 and 80 give
            // offsets 0 and 50, and a total of 130.
            mItemOffsetY[i] = mHeight;
            mHeight += view.getMeasuredHeight();

            System.out.println(mHeight);
        }

        scrollIsComputed = true;
    }

    /**
     * Tells the caller whether the scrolling values are up-to-date or not.
     *
     * @return true if the value returned by getComputedScrollY() is valid, false if it hasn't been
     * computed yet or is invalid for any reason.
     */
    public boolean scrollYIsComputed() {
        return scrollIsComputed;
    }

    /**
     * Returns the scrolling point of the list, in pixels. When returned value is 0, it is at the
     * top, there is no scrolled items.
     * @return the list scrolling height in pixels
     */
    public int getComputedScrollY() {
        // There must be at least one child, and the offsets must cover the first visible position.
        final int pos = getFirstVisiblePosition();
        final int nScrollY = getChildAt(0).getTop();

        // The child's top is negative when the item is partly scrolled off. For example, offset
        // 200 with top -30 gives 230.
        return mItemOffsetY[pos] - nScrollY;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The computed sizes are saved so that a restore does not have to measure every item
        // again.
        Parcelable superState = super.onSaveInstanceState();

        SavedState ss = new SavedState(superState);
        ss.listHeight = this.mHeight;
        ss.mItemCount = this.mItemCount;
        ss.scrollIsComputed = this.scrollIsComputed;
        ss.mItemOffsetY = this.mItemOffsetY;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State that is not ours is handed to super as it is.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        // restore listHeight and itemCount to avoid recalculating
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());

        this.mHeight = ss.listHeight;
        this.mItemCount = ss.mItemCount;
        this.scrollIsComputed = ss.scrollIsComputed;
        this.mItemOffsetY = ss.mItemOffsetY;
    }

    static class SavedState extends BaseSavedState {

        int listHeight;
        int mItemCount;
        int mItemOffsetY[];
        boolean scrollIsComputed;

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            // The fields are read in the same order writeToParcel writes them.
            super(in);
            listHeight = in.readInt();
            mItemCount = in.readInt();
            scrollIsComputed = in.readByte() == 1;
            mItemOffsetY = in.createIntArray();
        }

        @Override
        public void writeToParcel(@NonNull Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(listHeight);
            out.writeInt(mItemCount);
            out.writeByte((byte) (scrollIsComputed ? 1 : 0));
            out.writeIntArray(mItemOffsetY);
        }
    }
}
