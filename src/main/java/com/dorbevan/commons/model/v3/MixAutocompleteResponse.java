/*
 * Autocomplete result whose mixes, pagination and query are private and exposed only through
 * getters, with no setters.
 */
package com.dorbevan.commons.model.v3;

import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Pagination;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MixAutocompleteResponse implements Serializable {

    private List<Mix> mixes;
    private Pagination pagination;
    private String query;

    public Pagination getPagination() {
        return pagination;
    }

    public boolean hasPagination() {
        return pagination != null;
    }

    /**
     * True only when pagination exists and has a next page path; checking hasPagination first
     * avoids reading a null pagination.
     */
    public boolean hasNextPage() {
        return hasPagination() && pagination.next_page_path != null;
    }

    public List<Mix> getMixes() {
        // Returns a fresh list, so callers can change it without touching this response's own
        // mixes.
        return new ArrayList<Mix>(mixes);
    }

    public String getQuery() {
        return query;
    }
}
