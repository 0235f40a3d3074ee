/*
 * Wrapper that exposes one cluster in the public most_listened field.
 */
package com.dorbevan.commons.model.v3;

import com.dorbevan.commons.model.BaseModelObject;

public class MixClusters extends BaseModelObject {

	private static final long	serialVersionUID	= 8155273140297636161L;
	
	public MixCluster most_listened;

}
