/*
 * One page of users from an API response, with its pagination details.
 */
package com.dorbevan.coms.model;

import java.util.List;

public class Users extends APIResponseObject {
  private static final long serialVersionUID = -4481150101497802071L;

  public Pagination pagination;
  public List<User> users;
}
