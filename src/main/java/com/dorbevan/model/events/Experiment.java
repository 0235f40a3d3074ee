/*
 * Model for one experiment: its name and the variation assigned to it.
 */
package com.dorbevan.model.events;

import com.dorbevan.model.BaseModelObject;

public class Experiment extends BaseModelObject {
    private static final long serialVersionUID = -4519778036591920670L;

    public String name;
    public String variation;
}
