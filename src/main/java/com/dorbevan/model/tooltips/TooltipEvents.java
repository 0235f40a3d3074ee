/*
 * Serializable HashMap from String keys to TooltipEvent records; it adds no behaviour of its own.
 */
package com.dorbevan.model.tooltips;

import java.io.Serializable;
import java.util.HashMap;

public class TooltipEvents extends HashMap<String, TooltipEvent> implements Serializable {

    private static final long serialVersionUID = 1432569113L;

}
