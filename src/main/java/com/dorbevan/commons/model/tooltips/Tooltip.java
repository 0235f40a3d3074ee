/*
 * Tooltip model with an event string, tip type, title, message and a list of buttons.
 */
package com.dorbevan.commons.model.tooltips;

import java.util.List;

public class Tooltip {
    public String  event;
    public String tip_type;
    public String      title;
    public String    message;
    public List<TooltipButton> buttons;

}
