/*
 * Holds paging counts for a search response: total results and results per page.
 */
package com.dorbevan.commons.model.youtube;

import com.dorbevan.commons.model.BaseModelObject;

public class PageInfo extends BaseModelObject{

	private static final long serialVersionUID = -4764257806764705791L;
	
	public int totalresults;
	public int resultsPerPage;

}
