/*
 * Extra data for an autocomplete item: two image URL strings and a path.
 */
package com.dorbevan.coms.model.v3;

import com.dorbevan.coms.model.BaseModelObject;

public class AutocompleteItemData extends BaseModelObject {
  private static final long serialVersionUID = 1513087206347352118L;

  public String image_url;
  public String original_imgix_url;
  public String path;
}
