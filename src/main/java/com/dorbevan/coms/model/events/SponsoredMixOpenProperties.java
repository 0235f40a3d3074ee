/*
 * Event properties for opening a sponsored mix; the constructor sets developer_id to 157 and takes
 * only the mix id.
 */
package com.dorbevan.coms.model.events;

public class SponsoredMixOpenProperties {
  public int developer_id;
  public int mix_id;

  public SponsoredMixOpenProperties(int mix_id) {
    this.developer_id = 157;
    this.mix_id = mix_id;
  }
}
