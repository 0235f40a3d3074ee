/*
 * API response carrying the current user and a user token in public fields.
 */
package com.dorbevan.model;

public class LoginResponse extends APIResponseObject
{
  private static final long serialVersionUID = 2490208701020765191L;
  
  public User current_user;
  public String user_token;
}
