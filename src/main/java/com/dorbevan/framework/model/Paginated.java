/*
 * Declares whether a paged result has a page after it and a page before it.
 */
package com.dorbevan.framework.model;

public interface Paginated {

    boolean hasNextPage();

    boolean hasPreviousPage();
}
