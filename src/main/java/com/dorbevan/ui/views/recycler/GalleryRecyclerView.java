/*
 * RecyclerView that snaps flings to whole gallery items and reports where and how the gallery
 * moves. Touch handling records the horizontal drag distance between the first MOVE and UP. On
 * release, fling turns the velocity into an item count, sets the target position and
 * smooth-scrolls so that item is centred. When the scroll state changes from dragging to settling,
 * the listener receives that target and a direction derived from the last drag, and it is told
 * about every moving/idle change.
 */
package com.dorbevan.ui.views.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorbevan.coms.R;
import com.dorbevan.ui.views.gallery.GalleryView;

public class GalleryRecyclerView extends RecyclerView {
    private int mPreviousScrollState;
    /**
     * Target adapter position computed by the last fling, read when the scroll begins settling.
     */
    private int mSettlingPosition;
    /**
     * Signed X distance of the last drag: positive when the finger moved right, zero when there
     * was none.
     */
    private float mLastDx;
    /**
     * Width of one gallery item in pixels; it stays -1 if the gallery_item style has no
     * layout_width.
     */
    private int galleryItemWidth;
    /**
     * -1 means no MOVE has been seen since the last ACTION_UP or ACTION_CANCEL.
     */
    private float mLastX = -1;

    private GalleryMovementListener mMovementListener;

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

    /**
     * The scroll listener is registered here, so direction and position reports work in every
     * constructor.
     */
    private void init(Context context) {
        addOnScrollListener(mScrollListener);
        TypedArray a = context.getTheme().obtainStyledAttributes(
            R.style.gallery_item,
            new int[]{android.R.attr.layout_width});
        galleryItemWidth = a.getDimensionPixelSize(0, -1);
        a.recycle();
    }

    public View getCurrentView() {
        return findChildViewUnder(getWidth() / 2.0f, getHeight() / 2.0f);
    }

    /**
     * Replaces the default fling with a snap. The view under the centre is the start point, and
     * the view is scrolled by whole items. If no child is under the centre, nothing scrolls and
     * false is returned.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        boolean moved = false;
        View currentView = getCurrentView();
        int curPos = getChildAdapterPosition(currentView);

        int counts = getItemCounts(curPos, velocityX);
        mSettlingPosition = curPos + counts;

        if (currentView != null) {

            // Left edge the current view needs so the item counts steps away ends up centred. For
            // example, width 1080, item 600 and counts 1 give 540 - 300 - 600 = -360.
            int targetLeft = getWidth() / 2 - galleryItemWidth / 2 - (galleryItemWidth * counts);
            int xOffset = currentView.getLeft() - targetLeft;
            if (Math.abs(xOffset) > 0) {
                smoothScrollBy(xOffset, 0);
            } else {
                // When no scroll is needed, no state change will fire, so the listener is told
                // directly that the gallery rests at curPos.
                if (mMovementListener != null) {
                    mMovementListener.onPositionChanged(curPos, GalleryView.Direction.stationary);
                    mMovementListener.onMoveStateChanged(false);
                }
            }


            moved = true;
        }

        return moved;
    }

    /**
     * Integer division truncates toward zero, so slow flings move 0 items. For example, velocity
     * 3000 with item width 300 gives 600 / 300 = 2; at curPos 3 of 5 items only 1 step remains, so
     * the result is 1. Velocity -4500 at curPos 1 gives -3, which is clamped to -1.
     */
    protected int getItemCounts(int curPos, int velocityX) {
        // Items to move, derived from the fling velocity and clamped to the adapter bounds
        int counts = velocityX / 5 / galleryItemWidth;

        if (counts < 0 && Math.abs(counts) > curPos) {
            counts = -curPos;
        } else if (counts > 0 && Math.abs(counts) > (getAdapter().getItemCount() - curPos - 1)) {
            counts = getAdapter().getItemCount() - curPos - 1;
        }
        return counts;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // mLastDx is set before super handles the UP, because RecyclerView calls fling on release
        // and the settling report that follows reads the direction.
        if (e.getAction() == MotionEvent.ACTION_MOVE && mLastX == -1) {
            mLastX = e.getX();
        }

        if (e.getAction() == MotionEvent.ACTION_UP && mLastX != -1) {
            mLastDx = e.getX() - mLastX;
            mLastX = -1;
        }

        if (e.getAction() == MotionEvent.ACTION_CANCEL) {
            mLastX = -1;
        }

        return super.onTouchEvent(e);
    }

    public void setMovementListener(GalleryMovementListener movementListener) {
        mMovementListener = movementListener;
    }

    public interface GalleryMovementListener {
        void onPositionChanged(int position, GalleryView.Direction direction);
        void onMoveStateChanged(boolean isMoving);
    }

    private final OnScrollListener mScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Direction comes from the last completed drag, which can be stale after a
            // programmatic scroll.
            GalleryView.Direction direction = mLastDx > 0 ? GalleryView.Direction.right :
                    mLastDx < 0 ? GalleryView.Direction.left : GalleryView.Direction.stationary;

            if (mMovementListener != null) {
                // A position is reported only when a drag turns into settling, which is the point
                // where fling has just set mSettlingPosition.
                if (mPreviousScrollState == RecyclerView.SCROLL_STATE_DRAGGING
                        && newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    mMovementListener.onPositionChanged(mSettlingPosition, direction);
                }
            }

            if (mMovementListener != null) {
                mMovementListener.onMoveStateChanged(newState != SCROLL_STATE_IDLE);
            }

            mPreviousScrollState = newState;
        }
    };
}
