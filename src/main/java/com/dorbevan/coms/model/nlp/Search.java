/*
 * Search metadata: query text, verb, smart id, detected tags and whether any mixes were found.
 */
package com.dorbevan.coms.model.nlp;

import com.dorbevan.coms.model.BaseModelObject;

import java.util.List;

public class Search extends BaseModelObject {
  public boolean has_mixes;
  public String search_query;
  public String verb;
  public String smart_id;
  public List<String> detected_tags;
}
