/*
 * Container that exposes a single MixCluster in the most_listened field.
 */
package com.dorbevan.model.v3;

import com.dorbevan.model.BaseModelObject;

public class MixClusters extends BaseModelObject {

    private static final long serialVersionUID = 8155273140297636161L;
    public MixCluster most_listened;

}
