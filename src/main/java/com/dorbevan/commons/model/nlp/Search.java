/*
 * Search description holding the query text, a smart id, detected tags, a verb and a flag for
 * whether it has mixes.
 */
package com.dorbevan.commons.model.nlp;

import com.dorbevan.commons.model.BaseModelObject;

import java.util.List;

public class Search extends BaseModelObject {

    public boolean has_mixes;

    public String search_query;

    public String smart_id;

    public List<String> detected_tags;

    public String verb;

}
