/*
 * Model that pairs an experiment name string with a variation string.
 */
package com.dorbevan.commons.model.events;

import com.dorbevan.commons.model.BaseModelObject;

public class Experiment extends BaseModelObject {

    private static final long serialVersionUID = -4519778036591920670L;

    public String name;
    public String variation;

}
