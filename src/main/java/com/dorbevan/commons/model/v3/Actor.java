/*
 * Actor model with a numeric id, a login, and separate path and web path strings.
 */
package com.dorbevan.commons.model.v3;

import com.dorbevan.commons.model.BaseModelObject;

public class Actor extends BaseModelObject {

    private static final long serialVersionUID = -7820980178641370469L;

    public int id;
    public String login;
    public String path;
    public String web_path;

}
