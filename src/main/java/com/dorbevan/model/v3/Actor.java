/*
 * Model held by FeedActivity.actor, with a numeric id, a login, and web_path and path strings.
 */
package com.dorbevan.model.v3;

import com.dorbevan.model.BaseModelObject;

public class Actor extends BaseModelObject {
    private static final long serialVersionUID = -7820980178641370469L;

    public int id;
    public String login;
    public String web_path;
    public String path;

}
