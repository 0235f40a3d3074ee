/*
 * Groups sidebar links under a section id, name and path.
 */
package com.dorbevan.commons.model;

import java.util.List;

public class SidebarSection extends BaseModelObject {

	private static final long serialVersionUID = -8908870152126013859L;

	public String id;
	public String name;
	public String path;
	public List<SidebarItemBase> links;
}
