package com.dorbevan.framework.model;

import java.io.Serializable;

public class Pagination2 extends Model implements Serializable {


    /**
     * Keep this value fixed so earlier serialized instances still deserialize.
     */
    private static final long serialVersionUID = 7755537498800685963L;
    private Integer current_page;
    private Integer per_page;
    private Integer previous_page;
    private Integer next_page;
    private Integer total_pages;

    /**
     * @return the currentPage
     */
    public Integer getCurrentPage() {
        return current_page;
    }

    /**
     * @return the perPage
     */
    public Integer getPerPage() {
        return per_page;
    }

    /**
     * @return the previousPage
     */
    public Integer getPreviousPage() {
        return previous_page;
    }

    /**
     * @return the nextPage
     */
    public Integer getNextPage() {
        return next_page;
    }

    /**
     * @return the totalPages
     */
    public Integer getTotalPages() {
        return total_pages;
    }

    /**
     * Calculates the current offset for the page as returned from the API.
     * If any parameters are missing the offset will be 0.
     * @return the offset
     */
    public int getCurrentPageOffset()
    {
        // Offset counts the items on earlier pages, e.g. previous_page 2 and per_page 25 give 50.
        // The null checks stop unboxing from throwing.
        if (previous_page == null || per_page == null) return 0;
        return previous_page * per_page;
    }
}
