/*
 * API response pairing the mix set a search found with the Search details of that query.
 */
package com.dorbevan.coms.model.nlp;

import com.dorbevan.coms.model.APIResponseObject;
import com.dorbevan.coms.model.v3.MixSet;

public class SearchMixSetResponse extends APIResponseObject {
  private static final long serialVersionUID = -3728301518066138615L;

  public MixSet mix_set;
  public Search search;

}
