/*
 * User who performed a feed activity: id, login and app and web paths.
 */
package com.dorbevan.coms.model.v3;

import com.dorbevan.coms.model.BaseModelObject;

public class Actor extends BaseModelObject {
  private static final long serialVersionUID = -7820980178641370469L;

  public int id;
  public String login;
  public String path;
  public String web_path;
}
