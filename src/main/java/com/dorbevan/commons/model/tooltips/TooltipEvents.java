/*
 * HashMap from string keys to TooltipEvent entries; it adds only a serial version id.
 */
package com.dorbevan.commons.model.tooltips;

import java.io.Serializable;
import java.util.HashMap;

public class TooltipEvents extends HashMap<String, TooltipEvent> implements Serializable {
    private static final long serialVersionUID = 1432569113L;

}
