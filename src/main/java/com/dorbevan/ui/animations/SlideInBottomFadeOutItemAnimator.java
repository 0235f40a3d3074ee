/*
 * The add, remove and move callbacks end any earlier animation on the holder, set the view's
 * starting offset and queue it. runPendingAnimations then starts everything queued and records
 * each holder with its kind in mRunning. finish resets the view, drops the holder from mRunning or
 * a pending list and reports it done. Queued holders count as running, so the all-finished
 * callback comes only once every list is empty.
 */
package com.dorbevan.ui.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Added items slide up into place from the bottom edge of the list, removed items fade out where
 * they are, and items that change position slide to their new place. Adds and moves wait until
 * the removals have faded. Changed items are not animated.
 */
public class SlideInBottomFadeOutItemAnimator extends SimpleItemAnimator {

    /**
     * Kinds stored in mRunning, so finish and endAnimation know which dispatch call belongs to a
     * holder.
     */
    private static final int ADD = 0;
    private static final int REMOVE = 1;
    private static final int MOVE = 2;

    private final RecyclerView mRecyclerView;

    private final List<RecyclerView.ViewHolder> mPendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mPendingRemoves = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mPendingMoves = new ArrayList<>();
    private final Map<RecyclerView.ViewHolder, Integer> mRunning = new HashMap<>();

    public SlideInBottomFadeOutItemAnimator(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        setSupportsChangeAnimations(false);
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        View view = holder.itemView;
        // Starts the item at the list's bottom edge, or at least its own height lower: in a list
        // 1000 high, a view at top 400 starts 600 down; a 100-tall view at top 950 starts 100 down
        // rather than 50.
        float fromBottom = Math.max(mRecyclerView.getHeight() - view.getTop(), view.getHeight());
        view.setTranslationY(fromBottom);
        mPendingAdds.add(holder);
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        mPendingRemoves.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // The current translation is read before endAnimation resets it to zero, so a move that
        // interrupts another starts from where the view is drawn now.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        // The view is shifted back to its old spot and later animated to zero: moving from y 100
        // to y 300 gives deltaY 200 and translationY -200.
        view.setTranslationX(-deltaX);
        view.setTranslationY(-deltaY);
        mPendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        // The constructor turns change animations off, so only a holder that stays the same is
        // animated, as a move; otherwise both holders are finished at once and false is returned.
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Moves and adds wait one remove duration when anything is removed, and start at once
        // otherwise.
        long delay = mPendingRemoves.isEmpty() ? 0 : getRemoveDuration();
        for (RecyclerView.ViewHolder holder : mPendingRemoves) {
            start(holder, REMOVE, holder.itemView.animate().alpha(0).setDuration(getRemoveDuration()), 0);
        }
        for (RecyclerView.ViewHolder holder : mPendingMoves) {
            start(holder, MOVE, holder.itemView.animate().translationX(0).translationY(0)
                                              .setDuration(getMoveDuration()), delay);
        }
        for (RecyclerView.ViewHolder holder : mPendingAdds) {
            start(holder, ADD, holder.itemView.animate().translationY(0).setDuration(getAddDuration()), delay);
        }
        // Each started holder is now in mRunning, so clearing the lists keeps it in one place
        // only, which finish relies on.
        mPendingRemoves.clear();
        mPendingMoves.clear();
        mPendingAdds.clear();
    }

    private void start(final RecyclerView.ViewHolder holder, final int kind, final ViewPropertyAnimator animator, long delay) {
        mRunning.put(holder, kind);
        animator.setStartDelay(delay).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (kind == ADD) {
                    dispatchAddStarting(holder);
                } else if (kind == REMOVE) {
                    dispatchRemoveStarting(holder);
                } else {
                    dispatchMoveStarting(holder);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view's property animator is reused for its next animation, so the listener
                // is dropped to keep it from firing there.
                animator.setListener(null);
                finish(holder, kind);
            }
        }).start();
    }

    private void finish(RecyclerView.ViewHolder holder, int kind) {
        resetView(holder.itemView);
        // A holder found in neither mRunning nor any list was already finished, for example by the
        // listener after endAnimation cancels it; returning stops a second finished dispatch.
        if (mRunning.remove(holder) == null && !mPendingAdds.remove(holder)
                && !mPendingRemoves.remove(holder) && !mPendingMoves.remove(holder)) {
            return;
        }
        if (kind == ADD) {
            dispatchAddFinished(holder);
        } else if (kind == REMOVE) {
            dispatchRemoveFinished(holder);
        } else {
            dispatchMoveFinished(holder);
        }
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    private static void resetView(View view) {
        // Alpha is restored because removed views fade to zero and their holders may be reused.
        view.setAlpha(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // Cancelling a started animation ends it through its listener.
        holder.itemView.animate().cancel();
        Integer running = mRunning.get(holder);
        if (running != null) {
            finish(holder, running);
        } else if (mPendingAdds.contains(holder)) {
            finish(holder, ADD);
        } else if (mPendingRemoves.contains(holder)) {
            finish(holder, REMOVE);
        } else if (mPendingMoves.contains(holder)) {
            finish(holder, MOVE);
        }
    }

    @Override
    public void endAnimations() {
        // Holders are copied first because endAnimation removes them from these collections during
        // the loop.
        List<RecyclerView.ViewHolder> all = new ArrayList<>(mRunning.keySet());
        all.addAll(mPendingAdds);
        all.addAll(mPendingRemoves);
        all.addAll(mPendingMoves);
        for (RecyclerView.ViewHolder holder : all) {
            endAnimation(holder);
        }
    }

    @Override
    public boolean isRunning() {
        return !mRunning.isEmpty() || !mPendingAdds.isEmpty() || !mPendingRemoves.isEmpty() || !mPendingMoves.isEmpty();
    }
}
