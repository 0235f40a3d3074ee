/*
 * Plain data holder for two paging counts: results per page and total results.
 */
package com.dorbevan.coms.model.youtube;

import com.dorbevan.coms.model.BaseModelObject;

public class PageInfo extends BaseModelObject {
    private static final long serialVersionUID = -4764257806764705791L;

    public int resultsPerPage;

    public int totalresults;
}
