/*
 * One search result with an etag, a kind string and an Id object.
 */
package com.dorbevan.model.youtube;

import com.dorbevan.model.BaseModelObject;

public class SearchItem extends BaseModelObject {
    private static final long serialVersionUID = -598524484617224958L;

    public String etag;

    public Id id;

    public String kind;

}
