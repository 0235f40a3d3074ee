/*
 * Response payload that carries one MixSet in mix_set, on top of the shared APIResponseObject
 * fields.
 */
package com.dorbevan.model.apiresponses;

import com.dorbevan.model.APIResponseObject;
import com.dorbevan.model.v3.MixSet;

public class NewMixSetResponse extends APIResponseObject {

    private static final long serialVersionUID = -5541867729771965708L;

    public MixSet mix_set;
}
