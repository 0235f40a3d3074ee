/*
 * API response holding a list of tags plus next and previous page numbers.
 */
package com.dorbevan.model;

import java.util.List;

public class Tags extends APIResponseObject
{
  private static final long serialVersionUID = -2994911472307432096L;

  public List<Tag> tags;
  
  public int next_page;
  public int previous_page;
}
