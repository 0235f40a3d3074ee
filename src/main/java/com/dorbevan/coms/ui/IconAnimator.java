/*
 * Animates an icon's head and tail progress and moves it among three numbered states. One
 * ValueAnimator sweeps 0 to 2 forever. On each frame that value goes through a quintic ease curve
 * to give a head value and a lagging tail value, both Engagers check them, the engaged ends are
 * written to the icon, and the icon is repainted. transitionToState picks a Transition from a 3x3
 * matrix indexed by current and target state; each Transition chains hook callbacks that engage or
 * disengage an end at a position, update the state and finally clear the running transition. The
 * animator keeps running only in state 2, because setState ends it for any other state.
 */
package com.dorbevan.coms.ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.lang.reflect.Array;

/**
 * IconAnimator drives the head and tail progress of an {@link com.dorbevan.coms.ui.AnimatableIcon}
 * through a matrix of state transitions, using {@link Hook}s to engage and disengage each end.
 */
public class IconAnimator {

    /**
     * Shared stateless curve used for both ends; one instance serves every frame.
     */
    private static final QuintAccelerateDecelerateInterpolator ACCELERATE_DECELERATE_INTERPOLATOR = new QuintAccelerateDecelerateInterpolator();
    private Transition[][] transitionMatrix;
    /**
     * Row index into transitionMatrix; starts at 1, and setState changes it partway through a
     * transition as its hooks fire.
     */
    private int currentState = 1;
    /**
     * Animated fraction saved by pause, or -1 when the animator was not running, which tells
     * resume to restart only in state 2.
     */
    private float mPauseTime = -1f;
    private boolean mPaused;
    private ValueAnimator valueAnimator;
    private Engager headEngager = new Engager();
    private Engager tailEngager = new Engager();
    /**
     * Transition now in progress, or null once its last callback calls onTransitionEnd;
     * transitionToState compares against it so a repeated request for the running transition does
     * not restart it.
     */
    private Transition mCurrentTransition;

    /**
     * icon and pauseListener must be assigned before initTransitionMatrix runs, because it
     * registers the listener on the icon.
     */
    public IconAnimator(AnimatableIcon view) {
        icon = view;
        pauseListener = new PauseListener();
        initValueAnimator();
        initTransitionMatrix();
    }

    private void initTransitionMatrix() {
        int[] dimensions = new int[] {3, 3};
        // Builds a 3x3 array; seven of the nine cells are filled below, and [0][0] and [1][1] stay
        // null, so requesting state 0 from 0 or 1 from 1 only clears the hooks.
        transitionMatrix = (Transition[][]) Array.newInstance(Transition.class, dimensions);
        // 0 to 2: once the head engages at 0 the state becomes 2 and the tail is engaged at 0 with
        // no callback, so the transition ends without waiting for the tail.
        transitionMatrix[0][2] = new Transition() {
            @Override
            public void transition() {
                engageHead(0f, new EngageCallback() {
                    @Override
                    public void onEngageStateChange() {
                        setState(2);
                        engageTail(0f, null);
                        onTransitionEnd();
                    }
                });
            }
        };
        // 0 to 1: the head engages at 0 with the tail forced to 0, passes through state 2, and
        // disengages at 1 before settling in state 1, which ends the animator.
        transitionMatrix[0][1] = new Transition() {
            @Override
            public void transition() {
                engageHead(0f, new EngageCallback() {
                    @Override
                    public void onEngageStateChange() {
                        icon.setTailProgress(0f);
                        setState(2);
                        disengageHead(1f, new EngageCallback() {
                            public void onEngageStateChange() {
                                setState(1);
                                onTransitionEnd();
                            }
                        });
                    }
                });
            }
        };
        // 2 to 0: the tail is engaged first if needed, so both ends are under hooks before
        // disengageAll releases the head at 0 and then the tail at 1.
        transitionMatrix[2][0] = new Transition() {
            @Override
            public void transition() {
                if (!tailEngager.isEngaged()) {
                    engageTail(0f, new EngageCallback() {
                        @Override
                        public void onEngageStateChange() {
                            disengageAll();
                        }
                    });
                } else {
                    disengageAll();
                }
            }

            private void disengageAll() {
                disengageHead(0f, new EngageCallback() {
                    @Override
                    public void onEngageStateChange() {
                        disengageTail(1f, new EngageCallback() {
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
        // 2 to 2, used to restart: re-engages the head and then the tail at 0 without changing
        // state.
        transitionMatrix[2][2] = new Transition() {
            @Override
            public void transition() {
                engageHead(0f, new EngageCallback() {
                    @Override
                    public void onEngageStateChange() {
                        engageTail(0f, null);
                        onTransitionEnd();
                    }
                });
            }
        };
        // 2 to 1: the tail is released at 0, then the head at 1, and setState(1) stops the
        // animator.
        transitionMatrix[2][1] = new Transition() {
            @Override
            public void transition() {
                disengageTail(0f, new EngageCallback() {
                    @Override
                    public void onEngageStateChange() {
                        disengageHead(1f, new EngageCallback() {
                            public void onEngageStateChange() {
                                setState(1);
                                onTransitionEnd();
                            }
                        });
                    }
                });
            }
        };
        // 1 to 0: mirrors 0 to 1 with the tail; the state is 2 while the tail runs and becomes 0
        // when it disengages at 1.
        transitionMatrix[1][0] = new Transition() {
            @Override
            public void transition() {
                engageTail(0f, new EngageCallback() {
                    @Override
                    public void onEngageStateChange() {
                        setState(2);
                        disengageTail(1f, new EngageCallback() {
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
        // 1 to 2: engages the tail, then the head, and leaves the animator running in state 2.
        transitionMatrix[1][2] = new Transition() {
            @Override
            public void transition() {
                engageTail(0f, new EngageCallback() {
                    @Override
                    public void onEngageStateChange() {
                        setState(2);
                        engageHead(0f, null);
                        onTransitionEnd();
                    }
                });
            }
        };
        icon.setOnClickListener(pauseListener);
        icon.setOnLongClickListener(pauseListener);
    }

    private void initValueAnimator() {
        // One iteration covers x from 0 to 2 over 4000 ms, so each end completes two 2000 ms
        // cycles per iteration, and the INFINITE repeat set below keeps it looping.
        valueAnimator = ValueAnimator.ofFloat(0f, 2f);
        valueAnimator.setDuration(4000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (Float) animation.getAnimatedValue();
                float headValue, tailValue;
                // The head restarts its curve at x = 1: for x = 1.25 it uses
                // getInterpolation(0.25) = 0.015625.
                if (x < 1) {
                    headValue = ACCELERATE_DECELERATE_INTERPOLATOR.getInterpolation(x);
                } else {
                    headValue = ACCELERATE_DECELERATE_INTERPOLATOR.getInterpolation(x - 1);
                }

                // the tail runs half a cycle behind the head
                if (x < .5f) {
                    // At x = 0 the tail reads getInterpolation(0.5) = 0.5 while the head reads 0.
                    tailValue = ACCELERATE_DECELERATE_INTERPOLATOR.getInterpolation(x + .5f);
                } else if (x < 1.5f) {
                    tailValue = ACCELERATE_DECELERATE_INTERPOLATOR.getInterpolation(x - .5f);
                } else {
                    tailValue = ACCELERATE_DECELERATE_INTERPOLATOR.getInterpolation(x - 1.5f);
                }

                // Both engagers see the new values before any progress is written, so whatever
                // engagement change checkForChange makes on this frame applies to the writes
                // below.
                headEngager.checkForChange(headValue);
                tailEngager.checkForChange(tailValue);
                // A disengaged end keeps its last progress on the icon while the animator keeps
                // running.
                if (headEngager.isEngaged()) {
                    icon.setHeadProgress(headValue);
                }
                if (tailEngager.isEngaged()) {
                    icon.setTailProgress(tailValue);
                }
                // Repaints every frame, even when neither end is engaged.
                paint();
            }
        });
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * The finally block posts the canvas even if renderDrawing throws, so the canvas lock is
     * released on every call.
     */
    protected void paint() {
        Canvas canvas = icon.lockCanvas();
        try {
            icon.renderDrawing(canvas);
        } finally {
            icon.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Three cases: after a pause with a saved fraction it seeks back and restarts (0.75 of 4000 ms
     * gives a play time of 3000 ms); after a pause taken while stopped it restarts only in state
     * 2; without a pause in state 2 it reruns the 2 to 2 transition.
     */
    public void resume() {
        if (mPaused) {
            mPaused = false;
            if (mPauseTime != -1) {
                valueAnimator.setCurrentPlayTime((long) (valueAnimator.getDuration() * mPauseTime));
                Log.d("IconThread", "Resuming animator");
                valueAnimator.start();
            } else {
                if (currentState == 2) {
                    Log.d("IconThread", "Resuming animator");
                    valueAnimator.start();
                }
            }
        } else if (currentState == 2) {
            transitionToState(2);
        }
        // States 1 and 2 get one immediate frame; state 0 is not repainted here.
        if (currentState == 1 || currentState == 2) {
            paint();
        }
    }

    /**
     * A second pause before resume is ignored, so the first saved fraction is kept.
     */
    public void pause() {
        if (!mPaused){
            mPaused = true;
            if (valueAnimator.isStarted()) {
                // The fraction is read before cancel(), which stops the animator where it is.
                mPauseTime = valueAnimator.getAnimatedFraction();
                valueAnimator.cancel();
                Log.d("IconThread", "Pausing animator");
            } else {
                // Marks that nothing was running, so resume does not seek.
                mPauseTime = -1;
            }
        }
    }

    /**
     * Returns a correct position for a {@link Hook} when one is caught.
     *
     * @return the position, capped at 0.9999f
     */
    protected float correctPosition(float pos) {
        // A target of 1f becomes 0.9999f, which the eased progress passes just before each cycle
        // wraps back to 0.
        return Math.min(pos, 0.9999f);
    }

    /**
     * Catches a headEngager {@link Hook} in disengaged position.
     */
    private void disengageHead(float pos, EngageCallback callback) {
        pos = correctPosition(pos);
        Hook hook = new Hook(pos, false, callback);

        // waitCount becomes 1 only when the target is at or behind the head's current progress; a
        // target still ahead keeps the count Hook starts with.
        if (pos <= icon.getHeadProgress()) {
            hook.waitCount = 1;
        }
        headEngager.catchHook(hook);
    }

    /**
     * Catches a headEngager {@link Hook} in engaged position.
     */
    private void engageHead(float pos, EngageCallback callback) {
        pos = correctPosition(pos);
        Hook hook = new Hook(pos, true, callback);

        // Same test as in disengageHead, against the head's progress.
        if (pos <= icon.getHeadProgress()) {
            hook.waitCount = 1;
        }
        headEngager.catchHook(hook);
    }

    /**
     * Catches a tailEngager {@link Hook} in disengaged position.
     */
    private void disengageTail(float pos, EngageCallback callback) {
        pos = correctPosition(pos);
        Hook hook = new Hook(pos, false, callback);

        // Same test, against the tail's progress.
        if (pos <= icon.getTailProgress()) {
            hook.waitCount = 1;
        }
        tailEngager.catchHook(hook);
    }

    /**
     * Catches a tailEngager {@link Hook} in engaged position.
     */
    private void engageTail(float pos, EngageCallback callback) {
        pos = correctPosition(pos);
        Hook hook = new Hook(pos, true, callback);

        // Same test, against the tail's progress.
        if (pos <= icon.getTailProgress()) {
            hook.waitCount = 1;
        }
        tailEngager.catchHook(hook);
    }

    /**
     * Commits to a transition defined by the
     * animators supported state transition matrix.
     */
    public void transitionToState(int state) {
        // Asking for state 2 while already in it is the only same-state request that starts the
        // animator.
        boolean restarting = currentState == 2
                && state == 2;
        if (state != currentState || restarting) {
                if (!valueAnimator.isStarted()) {
                    Log.d("IconThread", "starting up animator");
                    valueAnimator.start();
                    // Seeks to 3999 of 4000 ms, x about 1.9995, so the head reads nearly 1 and the
                    // tail about 0.5, and the next frames wrap to the start of the loop.
                    valueAnimator.setCurrentPlayTime(valueAnimator.getDuration()-1);
                }
        }
        // Row is the current state and column the target; a state outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        Transition transition = transitionMatrix[currentState][state];
        // Hooks from any earlier transition are dropped before the new one places its own; a null
        // cell still clears them.
        if (mCurrentTransition != transition) {
            tailEngager.removeHooks();
            headEngager.removeHooks();
            if (transition != null ) {
                transition.transition();
            }
        }
        mCurrentTransition = transition;
    }

    /**
     * Ends the animator for every state but 2 and never starts it, which is left to
     * transitionToState and resume.
     */
    public void setState(int state) {
        currentState = state;
        if (currentState != 2 && valueAnimator.isStarted()) {
            valueAnimator.end();
            Log.d("IconThread", "shutting down animator");
        }
        Log.d("IconThread", "state changed to " + state);
    }

    private static class PauseListener implements View.OnClickListener, View.OnLongClickListener {

        private int pauses;

        @Override
        public boolean onLongClick(View view) {
            // Counts from onClick; after more than ten clicks this sets drawFlag to 1 if it was 0
            // and to 0 otherwise, below that count it always sets 0, and returning false leaves
            // the long click unconsumed.
            AnimatableIcon.drawFlag = (pauses > 10 && AnimatableIcon.drawFlag*pauses == 0) ? 1 : 0;
            return false;
        }

        @Override
        public void onClick(View view) {
            pauses++;
        }
    }

    /**
     * Inner class so each transition can call the animator's engage, disengage and setState
     * methods; onTransitionEnd has to run last so the same transition can be requested again.
     */
    abstract class Transition {

        protected void onTransitionEnd() {
            mCurrentTransition = null;
        }

        abstract void transition();
    }

    AnimatableIcon icon;
    private final PauseListener pauseListener;

    /**
     * Quintic ease-in-out on 0..1: 0.25 maps to 0.015625, 0.5 to 0.5 and 0.75 to 0.984375,
     * symmetric about the midpoint.
     */
    private static class QuintAccelerateDecelerateInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float input) {
            if ((double)input < 0.5) {
                float x = input * 2;
                return 0.5f * x * x * x * x * x;
            } else {
                // The second half mirrors the first: input*2-2 runs from -1 to 0, so 0.5 gives 1 -
                // 0.5 = 0.5 and 1 gives 1.
                return 1.0f + 0.5f * (input = input * 2 - 2.0f) * input * input * input * input;
            }
        }
    }
}
