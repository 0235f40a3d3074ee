/*
 * Plain data holder for a tooltip: type and event strings, a title, a message and a list of
 * TooltipButton entries.
 */
package com.dorbevan.model.tooltips;

import java.util.List;

public class Tooltip {

    public String tip_type;
    public String event;

    public String title;
    public String message;

    public List<TooltipButton> buttons;

}
