/*
 * One page of search results: the item list, PageInfo counts, a nextPageToken string, and etag and
 * kind strings.
 */
package com.dorbevan.model.youtube;

import com.dorbevan.model.BaseModelObject;

import java.util.List;

public class SearchResponse extends BaseModelObject {
    private static final long serialVersionUID = 1090839446144943179L;

    public String nextPageToken;
    public String etag;
    public List<SearchItem> items;
    public PageInfo pageInfo;

    public String kind;
}
