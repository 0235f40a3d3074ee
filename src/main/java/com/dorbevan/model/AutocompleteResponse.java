/*
 * Groups autocomplete suggestions by category (artists, mtags, users and mixes), each held as its
 * own list of AutocompleteItem entries.
 */
package com.dorbevan.model;

import com.dorbevan.model.v3.AutocompleteItem;

import java.util.List;

public class AutocompleteResponse extends BaseModelObject {

	private static final long serialVersionUID = -788285848196566997L;

	public List<AutocompleteItem> artists;
	public List<AutocompleteItem> mtags;
	public List<AutocompleteItem> users;
	public List<AutocompleteItem> mixes;
	
	public AutocompleteResponse() {
		
	}
}
