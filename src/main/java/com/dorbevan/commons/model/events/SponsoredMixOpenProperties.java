/*
 * Property holder whose only constructor takes a mix id and always sets developer_id to the fixed
 * value 157.
 */
package com.dorbevan.commons.model.events;

/**
 * Event properties of SPONSORED_MIX_OPEN.
 */
public class SponsoredMixOpenProperties {

    public int developer_id;
    public int mix_id;

    public SponsoredMixOpenProperties(int mixId) {
        this.developer_id = 157;
        this.mix_id = mixId;
    }
}
