/*
 * Plain data holder for one page of search results: the SearchItem list, the PageInfo counts, an
 * etag, a kind string and the token string for the next page.
 */
package com.dorbevan.coms.model.youtube;

import com.dorbevan.coms.model.BaseModelObject;

import java.util.List;

public class SearchResponse extends BaseModelObject {
    private static final long serialVersionUID = 1090839446144943179L;

    public String etag;

    public List<SearchItem> items;

    public String kind;

    public String nextPageToken;

    public PageInfo pageInfo;

}
