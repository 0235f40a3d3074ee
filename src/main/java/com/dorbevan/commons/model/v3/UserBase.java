/*
 * User fields: id, avatar URLs, login, path, web path, and whether the current user follows this
 * user.
 */
package com.dorbevan.commons.model.v3;

import com.dorbevan.commons.model.APIResponseObject;
import com.dorbevan.commons.model.AvatarUrls;

public class UserBase extends APIResponseObject {

	private static final long	serialVersionUID			= 1230025306107821299L;
	

	public int id;
    // avatar url
    public AvatarUrls avatar_urls;
	public String		login;
	public String		path;
    public String       web_path;
	public boolean		followed_by_current_user;
}
