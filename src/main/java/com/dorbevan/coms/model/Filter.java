package com.dorbevan.coms.model;

/**
 * A named filter together with the name of its category.
 */
public class Filter extends BaseModelObject {
    private static final long serialVersionUID = -3114121773760571105L;

    public String category_name;
    public String name;
}
