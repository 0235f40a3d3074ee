/*
 * One threshold rule for Engager: the value to compare against, the engaged state to set, and the
 * callback to run. triggered latches after firing, and waitCount, which starts at 0, holds off
 * firing for that many falling steps.
 */
package com.dorbevan.coms.ui;

public class Hook{
    float value;
    boolean engage;
    public boolean triggered;
    EngageCallback callback;
    public int waitCount;

    public Hook(float value, boolean engage, EngageCallback callback){
        this.value = value;
        this.engage = engage;
        this.callback = callback;
    }
}
