/*
 * Keeps an engaged flag and runs a stream of float values past one optional Hook. When the hook
 * fires, the flag takes the hook's engage value, its callback runs, and triggered is set so it
 * does not fire again.
 */
package com.dorbevan.commons.ui;

public class Engager {

  private boolean isEngaged;
  private Hook hook;
  private float lastValue;

  public void checkForChange(float currentValue) {

    /** Check for engage/disengage hooks that do something else. */
    if (hook != null) {

      if (!hook.triggered) {

        boolean hooked = false;

        if (currentValue > hook.value && hook.waitCount == 0)
          hooked = true;

        // A drop that starts below the threshold also fires. lastValue starts at 0, so a first
        // negative value counts as such a drop.
        if (
            lastValue > currentValue
            && hook.waitCount == 0 && lastValue < hook.value
        )
          hooked = true;

        if (hooked) {
          hook.triggered = true;
          setEngaged(hook.engage);

          /* Fire callback to tell someone their setting changed */
          if (hook.callback != null)
            hook.callback.onEngageStateChange();

        }
        // Decremented after the trigger test, so the drop that brings waitCount to 0 cannot fire
        // in the same call.
        if (
            hook.waitCount > 0 && lastValue > currentValue
        )
          hook.waitCount--;

      }
    }
    lastValue = currentValue;

  }

  public boolean isEngaged() {
    return isEngaged;
  }

  public void setEngaged(boolean flag) {
    isEngaged = flag;
  }

  public void catchHook(Hook hook) {
    this.hook = hook;
  }

  public void removeHooks(){
    hook = null;
  }
}
