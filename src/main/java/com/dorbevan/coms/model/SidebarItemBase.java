package com.dorbevan.coms.model;

/**
 * Sidebar link data carrying ids, types, name and paths next to the shared response fields. It has
 * no section_id, kind or flags, unlike SidebarItem.
 */
public class SidebarItemBase extends APIResponseObject {
    private static final long serialVersionUID = -7560318045880526725L;

    public String id;
    public String smart_type;
    public String type;
    public String name;
    public String path;
    public String web_path;
}
