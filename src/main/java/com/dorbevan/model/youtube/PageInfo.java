/*
 * Paging counts for a search response: a total result count and the number of results per page.
 */
package com.dorbevan.model.youtube;

import com.dorbevan.model.BaseModelObject;

public class PageInfo extends BaseModelObject {
    private static final long serialVersionUID = -4764257806764705791L;

    public int totalresults;
    public int resultsPerPage;
	
}
