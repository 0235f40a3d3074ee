/*
 * Nested data for an autocomplete item, holding two image URL strings and a path.
 */
package com.dorbevan.commons.model.v3;

import com.dorbevan.commons.model.BaseModelObject;

public class AutocompleteItemData extends BaseModelObject {

    private static final long serialVersionUID = 1513087206347352118L;

    public String original_imgix_url;
    public String image_url;
    public String path;
}
