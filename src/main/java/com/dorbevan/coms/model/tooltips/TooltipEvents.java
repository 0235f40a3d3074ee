/*
 * Serializable map from a string key to its TooltipEvent, adding nothing beyond HashMap.
 */
package com.dorbevan.coms.model.tooltips;

import java.io.Serializable;
import java.util.HashMap;

public class TooltipEvents extends HashMap<String, TooltipEvent> implements Serializable{
	private static final long serialVersionUID = 1432569113L;
}
