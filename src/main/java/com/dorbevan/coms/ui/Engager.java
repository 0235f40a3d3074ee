/*
 * Keeps an engaged flag that is flipped once when a stream of values passed to checkForChange
 * meets the current Hook's threshold. On firing, the hook is marked triggered, the flag takes the
 * hook's engage value and its callback runs; later values do nothing until catchHook supplies a
 * new hook.
 */
package com.dorbevan.coms.ui;

public class Engager {
    private boolean isEngaged;
    private Hook hook;
    /**
     * Starts at 0 and is updated on every call, even when no hook is set.
     */
    private float lastValue;

    public void checkForChange(float value){
        if(hook != null && !hook.triggered){
            // Example with threshold 0.5 and waitCount 0: the value 0.6 fires; the values 0.3 then
            // 0.2 also fire, since any drop while the previous value is below the threshold
            // counts.
            boolean isPastPoint = value > hook.value && hook.waitCount == 0;
            boolean crossedDown = (lastValue > value && hook.waitCount == 0 && lastValue < hook.value);
            if(isPastPoint || crossedDown){
                hook.triggered = true;
                setEngaged(hook.engage);
                if(hook.callback != null)
                    hook.callback.onEngageStateChange();
            }
            // Only falling steps use up the wait, and only after the trigger check, so the step
            // that brings waitCount to 0 cannot itself fire.
            if(hook.waitCount > 0 && lastValue > value)
                hook.waitCount--;
        }
        lastValue = value;
    }

    public boolean isEngaged() {
        return isEngaged;
    }

    public void setEngaged(boolean isEngaged) {
        this.isEngaged = isEngaged;
    }

    public void catchHook(Hook hook){
        this.hook = hook;
    }

    public void removeHooks(){
        hook = null;
    }
}
