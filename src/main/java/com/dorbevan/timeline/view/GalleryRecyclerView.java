/*
 * Turns a horizontal RecyclerView into a paging gallery that lands on whole items. fling replaces
 * the free fling with a smoothScrollBy that brings a target item to the horizontal centre, and
 * stores that target in mSettlingPosition. onTouchEvent records how far the finger travelled in
 * the last drag, which gives the direction. The scroll listener combines the target and the
 * direction and reports them to the GalleryMovementListener when a drag turns into settling. It
 * also reports every change between moving and idle.
 */
package com.dorbevan.timeline.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorbevan.R;

public class GalleryRecyclerView extends RecyclerView {

    /**
     * Marks that no drag start has been recorded since the last ACTION_UP or ACTION_CANCEL.
     */
    private static final float NO_LAST_X = -1.0f;
    private float mLastX = NO_LAST_X;
    /**
     * Horizontal travel of the last completed drag, from its first ACTION_MOVE to ACTION_UP. It is
     * not cleared afterwards, so the direction reported in the scroll listener comes from the most
     * recent finished gesture.
     */
    private float mLastDx;
    /**
     * Adapter position chosen by the last fling. The scroll listener reports it when dragging
     * turns into settling.
     */
    private int mSettlingPosition;
    /**
     * Lets the scroll listener spot the DRAGGING to SETTLING transition, which it cannot see from
     * newState alone.
     */
    private int mPreviousScrollState;
    private GalleryMovementListener mMovementListener;
    /**
     * Pixel width of one gallery item, read from the gallery_container style. It drives the fling
     * offset and the target left edge.
     */
    private int galleryItemWidth;

    public GalleryRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        addOnScrollListener(mScrollListener);

        TypedArray styledAttributes = context.getTheme()
                .obtainStyledAttributes(R.style.gallery_container, new int[]{
                        android.R.attr.layout_width
                });

        // Falls back to -1 when the style does not set layout_width.
        galleryItemWidth = styledAttributes.getDimensionPixelSize(0, -1);
        styledAttributes.recycle();
    }

    /**
     * Returns the child under the centre point of this view, or null when no child covers it.
     */
    public View getCurrentView() {
        return findChildViewUnder(getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Snaps to an item instead of flinging freely. Returning true tells RecyclerView the fling was
     * handled, so it starts no fling of its own.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        View centeredView = getCurrentView();

        int centeredPosition = getChildAdapterPosition(centeredView);
        int xOffset = getItemCounts(centeredPosition, velocityX);

        // Set before the null check, so the scroll listener can read it once the smooth scroll
        // puts the view into SETTLING.
        mSettlingPosition = centeredPosition + xOffset;
        if (centeredView == null) {
            return false;
        }

        // Where the centred view's left edge must end up so the item xOffset places away sits
        // centred. Example: width 1080, item 300, xOffset 4 gives 540 - 150 - 1200 = -810; a
        // centred view at left 390 then needs scrollDist 1200, which is four items.
        int scrollPos = (getWidth() / 2) - (galleryItemWidth / 2) - (xOffset * galleryItemWidth);
        int scrollDist = centeredView.getLeft() - scrollPos;

        if (Math.abs(scrollDist) > 0) {
            smoothScrollBy(scrollDist, 0);
        } else {
            if (mMovementListener != null) {
                mMovementListener.onPositionChanged(centeredPosition, TimelineView.STATIONARY);
                mMovementListener.onMoveStateChanged(false);
            }
        }
        return true;
    }

    /**
     * Converts fling velocity into a whole number of items to move, using truncating integer
     * division, then clamps the target to the adapter range. Example: velocity 6000 and width 300
     * give 6000 / 5 / 300 = 4. Any velocity below five item widths gives 0, which snaps back to
     * the current item.
     */
    protected int getItemCounts(int centeredPosition, int velocityX) {
        int xOffset = velocityX / 5 / galleryItemWidth;

        // Stops short of the first item: centred 2 with offset -5 becomes -2. The other branch
        // stops at the last item: 10 items, centred 7, offset 4 becomes 2.
        if (xOffset < 0 && Math.abs(xOffset) > centeredPosition) {
            xOffset = -centeredPosition;
        } else if (xOffset > 0 && Math.abs(xOffset) > getAdapter().getItemCount() - centeredPosition - 1) {
            xOffset = getAdapter().getItemCount() - centeredPosition - 1;
        }
        return xOffset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only the first move of a gesture is recorded, so mLastDx spans the whole drag.
        if (e.getAction() == MotionEvent.ACTION_MOVE && mLastX == NO_LAST_X) {
            mLastX = e.getX();
        }

        // Stored before super handles the up event, which is where RecyclerView calls fling, so
        // the direction is ready when the scroll state changes.
        if (e.getAction() == MotionEvent.ACTION_UP && mLastX != NO_LAST_X) {
            mLastDx = e.getX() - mLastX;
            mLastX = NO_LAST_X;
        }

        // A cancelled gesture leaves mLastDx as it was and only forgets the start.
        if (e.getAction() == MotionEvent.ACTION_CANCEL) {
            mLastX = NO_LAST_X;
        }

        return super.onTouchEvent(e);
    }

    private final OnScrollListener mScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Positive travel maps to RIGHT, negative to LEFT, none to STATIONARY.
            int direction = mLastDx > 0 ? ITimelineView.RIGHT : mLastDx < 0 ? ITimelineView.LEFT : ITimelineView.STATIONARY;

            // Only a user drag followed by settling counts as a position change. Programmatic
            // scrolls start from IDLE, so the owner must report those positions itself.
            if (mMovementListener != null
                    && mPreviousScrollState == RecyclerView.SCROLL_STATE_DRAGGING && newState == RecyclerView.SCROLL_STATE_SETTLING) {
                mMovementListener.onPositionChanged(mSettlingPosition, direction);
            }

            if (mMovementListener != null) {
                // Any state other than IDLE, whether dragging or settling, counts as moving.
                mMovementListener.onMoveStateChanged(newState != SCROLL_STATE_IDLE);
            }

            mPreviousScrollState = newState;
        }
    };

    public void setMovementListener(GalleryMovementListener listener) {
        this.mMovementListener = listener;
    }

    /**
     * Receiver of gallery events: the settled target position with its direction, and the start
     * and end of motion.
     */
    public interface GalleryMovementListener {
        void onPositionChanged(int position, @TimelineView.Direction int direction);

        void onMoveStateChanged(boolean moving);
    }
}
