/*
 * A named sidebar group with an id and a path, holding its list of link items.
 */
package com.dorbevan.model;

import java.util.List;

public class SidebarSection extends BaseModelObject {
	
	private static final long serialVersionUID = -8908870152126013859L;
	
	public String path;
	public List<SidebarItemBase> links;
	public String name;
	public String id;
	
}
