/*
 * Timeline model with a numeric id, a list of feed activities and pagination data.
 */
package com.dorbevan.commons.model.v3;

import com.dorbevan.commons.model.BaseModelObject;
import com.dorbevan.commons.model.Pagination;

import java.util.List;

public class Timeline extends BaseModelObject {

    private static final long serialVersionUID = -8428782760315207644L;

    public int id;

    public List<FeedActivity> activities;

    public Pagination pagination;

}
