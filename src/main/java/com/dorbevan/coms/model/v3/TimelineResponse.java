/*
 * API response wrapping one Timeline of feed activities.
 */
package com.dorbevan.coms.model.v3;

import com.dorbevan.coms.model.APIResponseObject;

public class TimelineResponse extends APIResponseObject {
  private static final long serialVersionUID = 3663703814395825217L;

  public Timeline timeline;
}
