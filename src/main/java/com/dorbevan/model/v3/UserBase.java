/*
 * Common user fields, extended by Friend: numeric id, login, path and web path strings, avatar
 * URLs, and whether the current user follows this user.
 */
package com.dorbevan.model.v3;

import com.dorbevan.model.APIResponseObject;
import com.dorbevan.model.AvatarUrls;

public class UserBase extends APIResponseObject {

    private static final long serialVersionUID = 1230025306107821299L;

    public String path;
    public String web_path;

    public int id;
    public String login;
    public AvatarUrls avatar_urls;
    public boolean followed_by_current_user;

}
