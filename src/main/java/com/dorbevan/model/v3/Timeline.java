/*
 * Timeline model: a numeric id, the list of FeedActivity entries and a Pagination object.
 */
package com.dorbevan.model.v3;

import com.dorbevan.model.BaseModelObject;
import com.dorbevan.model.Pagination;

import java.util.List;

public class Timeline extends BaseModelObject {
    private static final long serialVersionUID = -8428782760315207644L;

    public int id;

    public List<FeedActivity> activities;
    public Pagination pagination;
}
