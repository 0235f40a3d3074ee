/*
 * One sidebar entry: an enum kind, server-supplied type and path strings, a display name, and
 * booleans marking mix-set and favorite-track items.
 */
package com.dorbevan.model;

public class SidebarItem extends BaseModelObject {
	public static enum SidebarItemType {
		MIXSET,
        SETTINGS,
		PROFILE,
		FAVORITETRACKS,
		SLEEPTIMER,
		EXPLORE,
		HOME,
		FEED,
		LOGOUT;
	}
	
	private static final long serialVersionUID = -992883556974147604L;
	
	public String id;

	public SidebarItemType kind;
	public String type;
	public String section_id;
	public String smart_type;
	public String web_path;
	
	public String path;
	
	public boolean isMixSet;
	
	public String name;
	
	public boolean isFavTracks;
	
}
