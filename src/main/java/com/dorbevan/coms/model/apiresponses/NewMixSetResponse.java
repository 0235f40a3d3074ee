/*
 * API response wrapping a single mix set, held in mix_set.
 */
package com.dorbevan.coms.model.apiresponses;

import com.dorbevan.coms.model.APIResponseObject;
import com.dorbevan.coms.model.v3.MixSet;

public class NewMixSetResponse extends APIResponseObject {
    private static final long serialVersionUID = -5541867729771965708L;

    public MixSet mix_set;
}
