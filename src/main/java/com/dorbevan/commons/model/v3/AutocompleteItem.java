/*
 * One autocomplete result, with a type string, id, name and path plus nested AutocompleteItemData
 * and a MixSetBase.
 */
package com.dorbevan.commons.model.v3;

import com.dorbevan.commons.model.BaseModelObject;

public class AutocompleteItem extends BaseModelObject {

    private static final long serialVersionUID = 5902213882502322962L;

    public String type;
    public int id;
    public String name;
    public String path;
    public AutocompleteItemData data;
    public MixSetBase mix_set;
}
