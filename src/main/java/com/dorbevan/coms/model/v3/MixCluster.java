/*
 * Named cluster of mix sets with an id and path; MixClusters holds one as most_listened.
 */
package com.dorbevan.coms.model.v3;

import com.dorbevan.coms.model.BaseModelObject;

import java.util.List;

public class MixCluster extends BaseModelObject {
  private static final long serialVersionUID = 4892760498182426680L;
  public String id;
  public String path;
  public String name;
  public List<MixSet> mix_sets;
}
