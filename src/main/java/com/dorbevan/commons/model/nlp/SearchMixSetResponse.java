/*
 * Response model that returns a mix set together with the Search record describing the query.
 */
package com.dorbevan.commons.model.nlp;

import com.dorbevan.commons.model.APIResponseObject;
import com.dorbevan.commons.model.v3.MixSet;

public class SearchMixSetResponse extends APIResponseObject {

    private static final long serialVersionUID = -3728301518066138615L;

    public MixSet mix_set;

    public Search search;
}
