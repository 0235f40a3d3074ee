/*
 * Tooltip content: title, message, type, event name and its buttons.
 */
package com.dorbevan.coms.model.tooltips;

import java.util.List;

public class Tooltip {

	public List<TooltipButton> buttons;
	public String message;
	public String tip_type;
	public String title;
	public String event;
}
