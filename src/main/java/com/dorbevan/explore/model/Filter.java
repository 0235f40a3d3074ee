package com.dorbevan.explore.model;

/**
 * Anything that can be sent as an explore filter. Only its value string is used in a request.
 */
public interface Filter {
    /**
     * Get filter value.
     *
     * @return The filter value depending on what the filter is.
     */
    String getFilterValue();
}
