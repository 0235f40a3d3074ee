/*
 * Holds the most_listened mix cluster; Trunk keeps it in a deprecated field.
 */
package com.dorbevan.coms.model.v3;

import com.dorbevan.coms.model.BaseModelObject;

public class MixClusters extends BaseModelObject {
  private static final long serialVersionUID = 8155273140297636161L;

  public MixCluster most_listened;
}
