/*
 * API response that carries one Timeline in its timeline field.
 */
package com.dorbevan.model.v3;

import com.dorbevan.model.APIResponseObject;

public class TimelineResponse extends APIResponseObject {
    private static final long serialVersionUID = 3663703814395825217L;

    public Timeline timeline;
}
