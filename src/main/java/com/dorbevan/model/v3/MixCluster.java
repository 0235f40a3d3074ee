/*
 * Named group of MixSet objects, identified by a string id and a path; MixClusters holds one of
 * these.
 */
package com.dorbevan.model.v3;

import com.dorbevan.model.BaseModelObject;

import java.util.List;

public class MixCluster extends BaseModelObject {

    private static final long serialVersionUID = 4892760498182426680L;

    public String path;
    public String id;
    public String name;

    public List<MixSet> mix_sets;

}
