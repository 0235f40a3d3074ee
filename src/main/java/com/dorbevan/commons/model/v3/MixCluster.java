/*
 * Named group of mix sets, with a string id and a path.
 */
package com.dorbevan.commons.model.v3;

import com.dorbevan.commons.model.BaseModelObject;

import java.util.List;

public class MixCluster extends BaseModelObject {

	private static final long	serialVersionUID	= 4892760498182426680L;
	public String id;
	public String name;
	public String path;
	public List<MixSet> mix_sets;
}
