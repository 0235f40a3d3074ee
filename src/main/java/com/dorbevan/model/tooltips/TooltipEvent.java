/*
 * Serializable per-event record with a name, a count that starts at 0 and a shown flag that starts
 * false.
 */
package com.dorbevan.model.tooltips;

import java.io.Serializable;

public class TooltipEvent implements Serializable {
    private static final long serialVersionUID = 8378461298123L;

    public String name;
    public int count = 0;
    public boolean shown = false;

}
