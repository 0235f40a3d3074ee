/*
 * Serializable pair of a button label and an action string, used as the entries of
 * Tooltip.buttons.
 */
package com.dorbevan.model.tooltips;

import java.io.Serializable;

public class TooltipButton implements Serializable {
    private static final long serialVersionUID = 8378467189923L;

    public String text;
    public String action;
}
