/*
 * Holds a button's title and target URL behind getters with no setters; getTestDefault returns a
 * new instance filled with fixed sample values.
 */
package com.dorbevan.commons.model;

/**
 * Call to action button
 */
public class CallToAction {

    private String title;

    private String target_url;

    public String getTargetUrl() {
        return target_url;
    }

    public String getTitle() {
        return title;
    }

    public static CallToAction getTestDefault() {
        CallToAction callToAction = new CallToAction();
        callToAction.title = "Click here for a thing";
        callToAction.target_url = "http://example.com";
        return callToAction;
    }
}
