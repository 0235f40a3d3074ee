/*
 * Pairs an experiment string with a variation string.
 */
package com.dorbevan.commons.model;

public class ExperimentVariation extends BaseModelObject {
    private static final long serialVersionUID = -4519778036591920670L;

    public String experiment;
    public String variation;
}
