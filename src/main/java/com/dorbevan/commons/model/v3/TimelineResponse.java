/*
 * Response model that wraps one Timeline in the public timeline field.
 */
package com.dorbevan.commons.model.v3;

import com.dorbevan.commons.model.APIResponseObject;

public class TimelineResponse extends APIResponseObject {

    private static final long serialVersionUID = 3663703814395825217L;

    public Timeline timeline;

}
