package com.dorbevan.coms.model;

import java.util.List;

/**
 * Named sidebar section that holds its list of links.
 */
public class SidebarSection extends BaseModelObject {
    private static final long serialVersionUID = -8908870152126013859L;

    public String id;
    public String name;
    public String path;
    public List<SidebarItemBase> links;
}
