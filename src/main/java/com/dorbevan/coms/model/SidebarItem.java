package com.dorbevan.coms.model;

/**
 * Navigation entry holding a section, identifiers, a name, paths, two boolean flags and a
 * SidebarItemType kind. The string constants are fixed identifiers, and the enum lists the kinds
 * an item can take. equals and hashCode cover section_id, id, smart_type, type, name, path,
 * web_path and kind, but not isMixSet or isFavTracks, so two items that differ only in those flags
 * count as equal and hash alike. toString prints every field.
 */
public class SidebarItem extends BaseModelObject {
    private static final long serialVersionUID = -992883556974147604L;

    /**
     * Lowercase string identifiers for sidebar entries; no field in this class is checked against
     * them here.
     */
    public static final String COLLECTION = "collection";
    public static final String DJ = "dj";
    public static final String EXPLORE = "explore";
    public static final String HOME = "home";
    public static final String LIKED = "liked";
    public static final String LOGOUT = "logout";
    public static final String PROFILE = "profile";
    public static final String RECOMMENDED = "recommended";
    public static final String SETTINGS = "settings";
    public static final String SHUTDOWN = "shutdown";
    public static final String SLEEP_TIMER = "sleep_timer";
    public static final String LISTENED = "listened";
    public static final String FEED = "feed";

    public String section_id;
    public String id;
    public String smart_type;
    public String type;
    public String name;
    public String path;
    public String web_path;
    public boolean isMixSet;
    public boolean isFavTracks;
    public SidebarItemType kind;

    @Override
    public String toString() {
        return "SidebarItem{" +
                "section_id='" + section_id + '\'' +
                ", id='" + id + '\'' +
                ", smart_type='" + smart_type + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", web_path='" + web_path + '\'' +
                ", isMixSet=" + isMixSet +
                ", isFavTracks=" + isFavTracks +
                ", kind=" + kind +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match is needed, so a subclass instance is never equal to a SidebarItem.
        if (o == null || getClass() != o.getClass()) return false;

        SidebarItem that = (SidebarItem) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        // Enum constants are single instances, so == is enough here and also covers a null kind.
        if (kind != that.kind) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (path != null ? !path.equals(that.path) : that.path != null) return false;
        if (section_id != null ? !section_id.equals(that.section_id) : that.section_id != null)
            return false;
        if (smart_type != null ? !smart_type.equals(that.smart_type) : that.smart_type != null)
            return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (web_path != null ? !web_path.equals(that.web_path) : that.web_path != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Covers the same eight fields as equals, using 0 for each null and 31 as multiplier, so
        // equal items always hash the same; the two booleans are left out on both sides.
        int result = section_id != null ? section_id.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (smart_type != null ? smart_type.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (web_path != null ? web_path.hashCode() : 0);
        result = 31 * result + (kind != null ? kind.hashCode() : 0);
        return result;
    }

    /**
     * Kinds an item can take; some names overlap with the string constants above, but the two sets
     * are separate values.
     */
    public enum SidebarItemType {
        HEADER,
        MIXSET,
        SETTINGS,
        PROFILE,
        FAVORITE_TRACKS,
        SLEEP_TIMER,
        EXPLORE,
        HOME,
        FEED,
        LOGOUT
    }
}
