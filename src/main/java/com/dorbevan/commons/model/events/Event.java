/*
 * Event model that extends the API response type and adds a public list of experiment variations,
 * which is null until assigned.
 */
package com.dorbevan.commons.model.events;

import com.dorbevan.commons.model.APIResponseObject;
import com.dorbevan.commons.model.ExperimentVariation;

import java.util.List;

public class Event extends APIResponseObject {

    private static final long serialVersionUID = 761089903038302698L;

    public List<ExperimentVariation> experiments;

}
