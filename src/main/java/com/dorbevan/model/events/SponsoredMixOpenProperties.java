/*
 * Event properties holding a mix id, with developer_id set by default.
 */
package com.dorbevan.model.events;

public class SponsoredMixOpenProperties {
    public int developer_id = 157,
    mix_id;

    public SponsoredMixOpenProperties(int mixId) {
        this.mix_id = mixId;
    }
}
