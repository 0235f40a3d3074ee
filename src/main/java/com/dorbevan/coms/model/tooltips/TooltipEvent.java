/*
 * Serializable counter for a named tooltip event, starting at count 0 and not shown.
 */
package com.dorbevan.coms.model.tooltips;

import java.io.Serializable;

public class TooltipEvent implements Serializable{
	private static final long serialVersionUID = 8378461298123L;

	public String name;
	public int count = 0;
	public boolean shown = false;
}
