package com.dorbevan.coms.model;

/**
 * Response wrapper that carries a TagCloud.
 */
public class TagCloudResponse extends APIResponseObject {
    private static final long serialVersionUID = 2570339695556024609L;

    public TagCloud tag_cloud;
}
