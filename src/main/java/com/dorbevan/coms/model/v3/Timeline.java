/*
 * One page of feed activities, with its Pagination and a numeric id.
 */
package com.dorbevan.coms.model.v3;

import com.dorbevan.coms.model.BaseModelObject;
import com.dorbevan.coms.model.Pagination;

import java.util.List;

public class Timeline extends BaseModelObject {
    private static final long serialVersionUID = -8428782760315207644L;

    public List<FeedActivity> activities;
    public Pagination pagination;
    public int id;
}
