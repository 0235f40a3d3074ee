package com.dorbevan.coms.model;

import com.dorbevan.coms.model.v3.MixSet;

import java.util.List;

/**
 * Response that carries a mix set together with the list of filters that goes with it.
 */
public class Filters extends APIResponseObject {
    private static final long serialVersionUID = 6032581530300777108L;

    public MixSet mix_set;
    public List<Filter> filters;

}
