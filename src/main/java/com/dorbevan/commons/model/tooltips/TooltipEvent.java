/*
 * Serializable record for a named event; each new instance starts with count zero and shown false.
 */
package com.dorbevan.commons.model.tooltips;

import java.io.Serializable;

public class TooltipEvent implements Serializable {

    private static final long serialVersionUID = 8378461298123L;

    public String name;
    public int count = 0;
    public boolean shown = false;

}
