/*
 * Shared user identity fields: id, login, app and web paths, avatar URLs and whether the current
 * user follows this user; User and Friend extend it.
 */
package com.dorbevan.coms.model.v3;

import com.dorbevan.coms.model.APIResponseObject;
import com.dorbevan.coms.model.AvatarUrls;

public class UserBase extends APIResponseObject {
  private static final long serialVersionUID = 1230025306107821299L;

  public int id;
  public String login;
  public String path;
  public String web_path;
  public AvatarUrls avatar_urls;
  public boolean followed_by_current_user;
}
