/*
 * Holds one page of tag results from a browse or search request, together with filter strings,
 * pagination and an optional mix set. ExplorePresenter appends the results to its tag list and
 * uses the pagination to decide whether another page can be fetched.
 */
package com.dorbevan.explore.model.response;

import com.dorbevan.commons.model.Pagination2;
import com.dorbevan.commons.model.v3.MixSet;
import com.dorbevan.explore.model.AlgoliaTag;
import com.dorbevan.framework.model.Paginated;

import java.io.Serializable;

public final class AlgoliaResponse implements Serializable, Paginated {

    private static final long serialVersionUID = 7477700352058053351L;

    private String status;
    private AlgoliaTag[] results;
    private String[] filters;
    private Pagination2 pagination;
    private MixSet mix_set;
    private boolean logged_in;
    private String[] errors;
    private String[] notices;

    public AlgoliaTag[] getResults() {
        return results;
    }

    public boolean hasResults() {
        // False for both a null and an empty array, so callers can skip Arrays.asList on a null
        // array.
        return results != null && results.length > 0;
    }

    @Override
    public boolean hasPreviousPage() {
        return pagination != null && pagination.getPreviousPage() != null;
    }

    @Override
    public boolean hasNextPage() {
        // A next page exists only when pagination is present and carries a non-null next page;
        // ExplorePresenter unboxes that value as the page it requests next.
        return pagination != null && pagination.getNextPage() != null;
    }

    public String[] getFilters() {
        return filters;
    }

    public MixSet getMixSet() {
        return mix_set;
    }

    public Pagination2 getPagination() {
        return pagination;
    }

}
