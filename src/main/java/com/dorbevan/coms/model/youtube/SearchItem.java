/*
 * Plain data holder for one search result: its etag, its kind string and an Id object.
 */
package com.dorbevan.coms.model.youtube;

import com.dorbevan.coms.model.BaseModelObject;

public class SearchItem extends BaseModelObject {
    private static final long serialVersionUID = -598524484617224958L;

    public String etag;

    public Id id;

    public String kind;
}
