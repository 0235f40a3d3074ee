/*
 * One search result entry with its kind, etag and nested Id, held as plain public fields with no
 * behaviour.
 */
package com.dorbevan.commons.model.youtube;

import com.dorbevan.commons.model.BaseModelObject;

public class SearchItem extends BaseModelObject {

	private static final long serialVersionUID = -598524484617224958L;
	
	public String kind;//": "youtube#searchResult",
	public String etag;//": "\"\/H6rNJ-bKyvncSbgkOxKjaHkUIw\/-5xE2wnTb6Lb0NNQPisUnSM5U06U\"",
	public Id id;

}
