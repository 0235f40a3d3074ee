/*
 * API response for an event call, listing the experiment variations returned with it.
 */
package com.dorbevan.coms.model.events;

import com.dorbevan.coms.model.APIResponseObject;
import com.dorbevan.coms.model.ExperimentVariation;

import java.util.List;

public class Event extends APIResponseObject {
  private static final long serialVersionUID = 761089903038302698L;
  public List<ExperimentVariation> experiments;
}
