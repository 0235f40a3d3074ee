/*
 * One autocomplete result: type, name, id and path, plus a nested AutocompleteItemData with image
 * URLs and a path, and a MixSetBase.
 */
package com.dorbevan.model.v3;

import com.dorbevan.model.BaseModelObject;

public class AutocompleteItem extends BaseModelObject {

	private static final long serialVersionUID = 5902213882502322962L;

    public String path;

    public String type;

    public AutocompleteItemData data;

    public MixSetBase mix_set;

    public String name;

    public int id;
}
