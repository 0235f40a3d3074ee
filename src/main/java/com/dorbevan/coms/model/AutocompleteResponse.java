/*
 * Groups autocomplete results into four lists by kind: artists, tags, users and mixes. It extends
 * BaseModelObject, not APIResponseObject, so it has none of the shared status or error fields.
 */
package com.dorbevan.coms.model;

import com.dorbevan.coms.model.v3.AutocompleteItem;

import java.util.List;

public class AutocompleteResponse extends BaseModelObject {
    private static final long serialVersionUID = -788285848196566997L;

    public List<AutocompleteItem> artists;
    public List<AutocompleteItem> mtags;
    public List<AutocompleteItem> users;
    public List<AutocompleteItem> mixes;
}
