/*
 * Top-level search result holding kind, etag, the token for the next page, PageInfo counts and the
 * list of SearchItem entries.
 */
package com.dorbevan.commons.model.youtube;

import com.dorbevan.commons.model.BaseModelObject;

import java.util.List;

public class SearchResponse extends BaseModelObject{

	private static final long serialVersionUID = 1090839446144943179L;

	public String kind;
	public String etag;
	public String nextPageToken;
	public PageInfo pageInfo;
	public List<SearchItem> items;

}
