/*
 * API response that wraps a single Set in a public field.
 */
package com.dorbevan.model;

public class SetResponse extends APIResponseObject
{
  private static final long serialVersionUID = 2274372045067717375L;

  public Set set;

}
