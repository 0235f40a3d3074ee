/*
 * Mix set model that adds a short relative name, pagination and targeting parameters to
 * MixSetBase. getMixes returns an empty list instead of null, and copyMixesWithSmartId builds each
 * mix anew together with this set. The copy constructor gives the new set its own targeting map
 * and mix list, but the Pagination object and the Mix elements stay shared with the source.
 */
package com.dorbevan.commons.model.v3;

import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Pagination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MixSet extends MixSetBase {

	private static final long	serialVersionUID	= 7395453630756213695L;

	public String relative_short_name;
    public Pagination pagination;
    public HashMap<String, String> targeting_params;

    /**
     * Returns an immutable empty list when mixes is null; otherwise it returns the live list, so
     * changes to the result change this set.
     */
    public List<Mix> getMixes() {
        if (mixes == null) {
            return Collections.emptyList();
        }

        return mixes;
    }

    /**
     * Builds a new list holding, for each mix of this mix set, a mix created from it together with this mix set.
     * 
     * @return new list of mixes bound to this mix set
     */
    public List<Mix> copyMixesWithSmartId() {
        List<Mix> mixes_new = new ArrayList<Mix>(mixes.size());

        for (Mix mix : mixes) {
            mixes_new.add(new Mix(mix, this));
        }

        return mixes_new;
    }

    public MixSet() {
        super();
    }

    /**
     * A null source leaves every field at its default, just like the no-argument constructor.
     */
    public MixSet(MixSet from) {
        super();
        if (from != null) {
            this.id = from.id;
            this.smart_id = from.smart_id;
            this.name = from.name;
            this.relative_name = from.relative_name;
            this.relative_short_name = from.relative_short_name;
            this.smart_type = from.smart_type;
            this.path = from.path;
            this.mixes_count = from.mixes_count;
            this.description = from.description;
            this.length = from.length;
            this.pagination = from.pagination;
            if (from.targeting_params != null) {
                this.targeting_params = new HashMap<String, String>(from.targeting_params);
            }
            if (from.mixes != null) {
                this.mixes = new ArrayList<Mix>(from.mixes);
            }
        }
    }

}
