/*
 * Serializable tooltip button holding its label text and an action string.
 */
package com.dorbevan.coms.model.tooltips;

import java.io.Serializable;

public class TooltipButton implements Serializable{
	private static final long serialVersionUID = 8378467189923L;

	public String text;
	public String action;
}
