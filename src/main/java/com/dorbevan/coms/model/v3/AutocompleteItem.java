/*
 * One autocomplete suggestion with id, type, name and path, plus a mix set and an
 * AutocompleteItemData with images and a path.
 */
package com.dorbevan.coms.model.v3;

import com.dorbevan.coms.model.BaseModelObject;

public class AutocompleteItem extends BaseModelObject {
  private static final long serialVersionUID = 5902213882502322962L;

  public int id;
  public String type;
  public String name;
  public String path;
  public MixSetBase mix_set;
  public AutocompleteItemData data;

}
