package com.dorbevan.coms.model;

import java.util.List;

/**
 * Holds a list of tags.
 */
public class TagCloud extends BaseModelObject {
    private static final long serialVersionUID = -2994911472307432096L;
    public List<Tag> tags;
}
