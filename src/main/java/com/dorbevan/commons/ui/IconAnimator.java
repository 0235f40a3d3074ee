/*
 * Drives an AnimatableIcon through three numbered states with one ValueAnimator that repeats
 * forever. Each animator frame turns its value into head and tail positions half a cycle apart,
 * lets the head and tail Engagers see those positions, writes the progress of whichever part is
 * engaged to the icon, and repaints. A state request looks up a Transition in a 3x3 [from][to]
 * table. Each Transition chains engage and disengage hooks whose callbacks start the next step,
 * and it ends with onTransitionEnd. setState stops the animator for any state other than 2, and
 * pause and resume cancel the animator and restart it at the saved fraction.
 */
package com.dorbevan.commons.ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.lang.reflect.Array;

/**
 * Manages animation states for an <code>AnimatableIcon</code>. {@link #resume()} and {@link #pause()} methods are
 * provided, and {@link #setState(int)} updates the state of the icon.
 */
public class IconAnimator {

    /**
     * Transitions read the icon's head and tail progress from here, and each frame writes to it
     * and draws it.
     */
    AnimatableIcon icon;

    /**
     * Runs 0 to 2 linearly over ANIM_DURATION and repeats; one run carries the head through two
     * full cycles.
     */
    private ValueAnimator animator;

    /**
     * Keeps pause() from saving the position twice, and tells resume() whether to restore a saved
     * position.
     */
    private boolean mPaused;

    /**
     * The current state of the icon: 0, 1 or 2. Only state 2 keeps the animator running.
     */
    private int currentState = 1;

    /**
     * Transitions indexed as [from][to].
     */
    private Transition[][] transitionMatrix;

    /**
     * Length in milliseconds of one 0-to-2 run, so each head or tail cycle takes 2000 ms.
     */
    private static final long ANIM_DURATION = 4000;

    /**
     * -1 when the animator was not started at pause time; otherwise the fraction 0..1 of the
     * current repeat, e.g. 0.25 resumes at 1000 ms.
     */
    private float mPauseTime = -1;
    private final PauseListener pauseListener;

    /**
     * Holds no state, so one static instance serves every IconAnimator.
     */
    private static final QuintAccelerateDecelerateInterpolator ACCELERATE_DECELERATE_INTERPOLATOR
            = new QuintAccelerateDecelerateInterpolator();

    /**
     * The Head engager
     */
    private Engager headEngager = new Engager();

    /**
     * The Tail Engager
     */
    private Engager tailEngager = new Engager();

    /**
     * Constructor
     *
     * @param icon the icon
     */
    public IconAnimator(AnimatableIcon icon) {
        this.icon = icon;


        // Must exist before initTransitionMatrix runs, because that method registers it on the
        // icon.
        pauseListener = new PauseListener();

        initValueAnimator();
        initTransitionMatrix();
    }

    private void initTransitionMatrix() {
        int[] dimensions = {3, 3};
        // Cells not filled below (0 to 0 and 1 to 1) stay null, and transitionToState then runs
        // nothing for them.
        transitionMatrix = (Transition[][])Array.newInstance(Transition.class, dimensions);

        // 2 to 1
        transitionMatrix[2][1] = new Transition() {

            @Override
            public void transition() {
                // The tail disengages at 0 first; only then is the head disengaged at 1 (0.9999
                // after correctPosition), and state 1 is set after both.
                disengageTail(0, new EngageCallback() {
                    @Override
                    public void onEngageStateChange() {
                        disengageHead(1, new EngageCallback() {
                            @Override
                            public void onEngageStateChange() {
                                setState(1);
                                onTransitionEnd();
                            }
                        });
                    }
                });
            }
        };

        transitionMatrix[2][2] = new Transition() {

            @Override
            public void transition() {
                // Restarts the cycle: when the head engages at 0, the tail's engage at 0 is queued
                // without a callback and the transition ends without waiting for it.
                engageHead(0, new EngageCallback() {
                    @Override
                    public void onEngageStateChange() {
                        engageTail(0, null);
                        onTransitionEnd();
                    }
                });
            }
        };
        transitionMatrix[2][0] = new Transition() {

            @Override
            public void transition() {
                if (!tailEngager.isEngaged()) {
                    // engage the tail first, then close head and tail together
                    engageTail(0, new EngageCallback() {
                        @Override
                        public void onEngageStateChange() {
                            disengageAll();
                        }
                    });
                } else {
                    // standard case: just close
                    disengageAll();
                }
            }

            private void disengageAll() {
                // The head stops at 0 first; the tail is stopped at 1 only after that, and state 0
                // is set last.
                disengageHead(0, new EngageCallback() {
                    @Override
                    public void onEngageStateChange() {
                        disengageTail(1, new EngageCallback() {
                            @Override
                            public void onEngageStateChange() {
                                setState(0);
                                onTransitionEnd();
                            }
                        });
                    }
                });
            }
        };

        // 1 to 2
        transitionMatrix[1][2] = new Transition() {

            @Override
            public void transition() {
                // State 2 is set as soon as the tail engages, and the head's engage at 0 is still
                // pending when the transition ends.
                engageTail(0, new EngageCallback() {
                    @Override
                    public void onEngageStateChange() {
                        setState(2);
                        engageHead(0, null);
                        onTransitionEnd();
                    }
                });
            }
        };

        transitionMatrix[1][0] = new Transition() {

            @Override
            public void transition() {
                // Runs the tail through one pass from 0 to 1. State is 2 in between, which
                // resume() treats as animating, and setState(0) then ends the animator.
                engageTail(0, new EngageCallback() {
                    @Override
                    public void onEngageStateChange() {
                        setState(2);
                        disengageTail(1, new EngageCallback() {
                            @Override
                            public void onEngageStateChange() {
                                setState(0);
                                onTransitionEnd();
                            }
                        });
                    }
                });
            }
        };

        // 0 to 2
        transitionMatrix[0][2] = new Transition() {

            @Override
            public void transition() {
                // Mirrors 1 to 2 with the head leading and the tail's engage left pending.
                engageHead(0, new EngageCallback() {
                    @Override
                    public void onEngageStateChange() {
                        setState(2);
                        engageTail(0, null);
                        onTransitionEnd();
                    }
                });
            }
        };

        transitionMatrix[0][1] = new Transition() {

            @Override
            public void transition() {
                engageHead(0, new EngageCallback() {
                    @Override
                    public void onEngageStateChange() {
                        // Sets the tail's progress to 0 before the head's single pass up to 1.
                        icon.setTailProgress(0);
                        setState(2);
                        disengageHead(1, new EngageCallback() {
                            @Override
                            public void onEngageStateChange() {
                                setState(1);
                                onTransitionEnd();
                            }
                        });
                    }
                });
            }
        };

        icon.setOnClickListener(pauseListener);
        icon.setOnLongClickListener(pauseListener);

    }

    /**
     * <p>Initialize the ValueAnimator that drives the head and tail progress.</p>
     */
    private void initValueAnimator() {
        // ofFloat yields Float values, which are unboxed below.
        animator = ValueAnimator.ofFloat(0, 2);
        animator.setDuration(ANIM_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (Float) valueAnimator.getAnimatedValue();
                final float headPos;
                final float tailPos;
                // The head uses the fractional part of the value, so it cycles twice per run; e.g.
                // 1.25 gives interp(0.25) = 0.015625.
                if (animatedValue < 1) {
                    headPos = ACCELERATE_DECELERATE_INTERPOLATOR.getInterpolation(animatedValue);
                } else {
                    headPos = ACCELERATE_DECELERATE_INTERPOLATOR.getInterpolation(animatedValue - 1);
                }

                // the tail runs half a cycle apart from the head
                if (animatedValue < 0.5f) {
                    // E.g. value 0.25 puts the tail at interp(0.75) = 0.984375 while the head is
                    // at 0.015625; at value 0 the tail is at interp(0.5) = 0.5.
                    tailPos = ACCELERATE_DECELERATE_INTERPOLATOR.getInterpolation(animatedValue + 0.5f);
                } else if (animatedValue < 1.5f) {
                    tailPos = ACCELERATE_DECELERATE_INTERPOLATOR.getInterpolation(animatedValue - 0.5f);
                } else {
                    tailPos = ACCELERATE_DECELERATE_INTERPOLATOR.getInterpolation(animatedValue - 1.5f);
                }

                // Both engagers see this frame's positions before the isEngaged checks below, so
                // any change they make decides whether this frame's progress is written.
                headEngager.checkForChange(headPos);
                tailEngager.checkForChange(tailPos);

                if (headEngager.isEngaged()) {
                    icon.setHeadProgress(headPos);
                }

                if (tailEngager.isEngaged()) {
                    icon.setTailProgress(tailPos);
                }

                // Repaints every frame, whether or not either part is engaged.
                paint();


            }
        });
        // Because of the infinite repeat, only pause() (cancel) or setState with a state other
        // than 2 (end) stops the animator.
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * update drawing
     */
    protected void paint() {
        // The finally block posts the canvas even when renderDrawing throws, so the lock taken
        // here is released.
        Canvas c = icon.lockCanvas();
        try {
            icon.renderDrawing(c);
        } finally {
            icon.unlockCanvasAndPost(c);
        }


    }

    /**
     * Resume
     */
    public void resume() {

        if (mPaused) {
            mPaused = false;

            // The animator was running at pause: seek to the saved fraction, e.g. 0.25 × 4000 =
            // 1000 ms, then start.
            if (mPauseTime != -1) {
                animator.setCurrentPlayTime((long) (mPauseTime * ANIM_DURATION));
                Log.d("IconThread", "Resuming animator");
                animator.start();
            } else if (currentState == 2) {
                Log.d("IconThread", "Resuming animator");
                animator.start();
            }
        } else if (currentState == 2) {
            // Not paused: requesting 2 again runs the 2-to-2 transition, which also starts the
            // animator if needed.
            transitionToState(2);
        }

        // States 1 and 2 get one redraw here; state 0 gets none.
        if (currentState == 1 || currentState == 2) {
            paint();
        }

    }

    /**
     * Pause
     */
    public void pause() {
        if (!mPaused) {
            mPaused = true;
            if (animator.isStarted()) {
                // The fraction covers the current repeat only, not the total play time.
                mPauseTime = animator.getAnimatedFraction();
                animator.cancel();
                Log.d("IconThread", "Pausing animator");
            } else {
                mPauseTime = -1;
            }
        }
    }

    /**
     * Keeps the position below 1.
     *
     * @param position the position to check
     * @return the checked position
     */
    protected float correctPosition(float position) {
        // Targets are capped at 0.9999, so a target of 1 becomes a value just below the top of the
        // interpolated range.
        return Math.min(position, 0.9999f);
    }

    /**
     * Disenengage Head
     * @param position the position to disengage at
     * @param callback the callback
     */
    private void disengageHead(float position, EngageCallback callback) {
        position = correctPosition(position);
        Hook hook = new Hook(position, false, callback);
        // The hook gets waitCount 1 when its target is at or below the current progress, e.g.
        // target 0 with progress 0.3; otherwise it keeps Hook's default.
        if (position <= icon.getHeadProgress()) {
            hook.waitCount = 1;
        }
        headEngager.catchHook(hook);
    }

    /**
     * Engage Head
     * @param position the position to engage at
     * @param callback the callback
     */
    private void engageHead(float position, EngageCallback callback) {
        position = correctPosition(position);
        // Same as disengageHead, but the hook is built with engage set to true.
        Hook hook = new Hook(position, true, callback);
        if (position <= icon.getHeadProgress()) {
            hook.waitCount = 1;
        }
        headEngager.catchHook(hook);
    }

    /**
     * Disengage Tail
     * @param position the position to disengage at
     * @param callback the callback
     */
    private void disengageTail(float position, EngageCallback callback) {
        position = correctPosition(position);
        // Same rule as the head, checked against the tail's progress.
        Hook hook = new Hook(position, false, callback);
        if (position <= icon.getTailProgress()) {
            hook.waitCount = 1;
        }
        tailEngager.catchHook(hook);
    }

    /**
     * Engage Tail
     * @param position the position to engage at
     * @param callback the callback
     */
    private void engageTail(float position, EngageCallback callback) {
        position = correctPosition(position);
        // Engaging counterpart of disengageTail.
        Hook hook = new Hook(position, true, callback);
        if (position <= icon.getTailProgress()) {
            hook.waitCount = 1;
        }
        tailEngager.catchHook(hook);
    }

    /**
     * Set up a transition to the state
     *
     * @param newState the state to go to
     */
    public void transitionToState(int newState) {
        // stayingInState2 is true when state 2 is requested while already in it; the animator must
        // still run for the 2-to-2 transition.
        final boolean stayingInState2 = currentState == 2 && newState == 2;

        // start the animator when the state changes, or when staying in state 2
        if (newState != currentState || stayingInState2) {
            // start() then a seek to 3999 ms sets the value to 1.9995, with the head at about 1,
            // so the head wraps to 0 almost at once instead of after a full cycle.
            if (!animator.isStarted()) {
                Log.d("IconThread", "starting up animator");
                animator.start();
                animator.setCurrentPlayTime(ANIM_DURATION - 1);
            }
        }

        // Both states must be 0..2, or the lookup throws ArrayIndexOutOfBoundsException.
        Transition transition = transitionMatrix[currentState][newState];
        // Requesting the transition already in progress does nothing; any other request first
        // drops every pending hook, so callbacks of an interrupted transition never run.
        if (mCurrentTransition != transition) {
            tailEngager.removeHooks();
            headEngager.removeHooks();
            if (transition != null) {
                transition.transition();
            }
        }
        // Stored even when null, so a later request for a real transition always starts it.
        mCurrentTransition = transition;
    }

    /**
     * Set the current state: head/tail position.
     *
     * @param state the new state
     */
    public void setState(int state) {
        currentState = state;
        // Setting 2 does not start the animator; transitionToState and resume do.
        if (currentState != 2 && animator.isStarted()) {
            animator.end();
            Log.d("IconThread", "shutting down animator");

        }
        Log.d("IconThread", "state changed to " + state);
    }

    /**
     * Counts clicks, and a long click uses the count to set AnimatableIcon.drawFlag.
     */
    private static class PauseListener implements View.OnClickListener,  View.OnLongClickListener {
        private int pauses;

        @Override
        public void onClick(View v) {
            pauses++;
        }

        @Override
        public boolean onLongClick(View v) {
            // With more than 10 clicks, a flag of 0 becomes 1 and any other value becomes 0; with
            // 10 or fewer it becomes 0. Returning false leaves the long click unconsumed.
            AnimatableIcon.drawFlag = pauses > 10 && AnimatableIcon.drawFlag * pauses == 0 ? 1 : 0;
            return false;
        }
    }

    /**
     * QuintAccelerateDecelerateInterpolator
     */
    private static class QuintAccelerateDecelerateInterpolator implements Interpolator {

        public QuintAccelerateDecelerateInterpolator() {
        }

        @Override
        public float getInterpolation(float input) {
            // Quintic ease-in-out: 0.25 gives 0.5 × 0.5⁵ = 0.015625, 0.5 gives 0.5, and 0.75 gives
            // 0.984375.
            if (input < 0.5f) {
                final float x = (input * 2);
                return 0.5f * x * x * x * x * x;
            } else {
                final float x = (input * 2) - 2;
                return 0.5f * x * x * x * x * x + 1;
            }
        }
    }

    /**
     * The transition whose hooks are pending, or null when none is.
     */
    private Transition mCurrentTransition;

    /**
     * An inner class, so each Transition can call this animator's engage methods and setState.
     */
    abstract class Transition {

        abstract void transition();

        protected void onTransitionEnd() {
            // Clearing this lets the same transition be started again by a later request.
            mCurrentTransition = null;
        }
    }

}
