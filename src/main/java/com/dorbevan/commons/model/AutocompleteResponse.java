/*
 * Holds suggestion items in four lists: mixes, artists, users and mtags. It extends
 * BaseModelObject directly, so it has no status fields.
 */
package com.dorbevan.commons.model;

import com.dorbevan.commons.model.v3.AutocompleteItem;

import java.util.List;

public class AutocompleteResponse extends BaseModelObject {

	private static final long serialVersionUID = -788285848196566997L;
	public List<AutocompleteItem> mixes;
	public List<AutocompleteItem> artists;
	public List<AutocompleteItem> users;
	public List<AutocompleteItem> mtags;
}
