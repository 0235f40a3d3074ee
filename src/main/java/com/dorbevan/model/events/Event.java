/*
 * Response model carrying a list of experiments, each with a name and variation.
 */
package com.dorbevan.model.events;

import com.dorbevan.model.APIResponseObject;

import java.util.List;

public class Event extends APIResponseObject {
    private static final long serialVersionUID = 761089903038302698L;

    public List<Experiment> experiments;
}
