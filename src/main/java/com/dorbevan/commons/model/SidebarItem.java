/*
 * Holds one sidebar entry: the string fields sent by the API plus local flags and a kind that the
 * client sets itself. The string constants name the item types.
 */
package com.dorbevan.commons.model;

public class SidebarItem extends BaseModelObject {

	private static final long serialVersionUID = -992883556974147604L;

	/**
	 * Local category used to decide how an entry is shown; it is not among the API fields.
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

	/**
	 * Type names as plain strings, kept separate from the SidebarItemType enum values.
	 */
	public static final String LISTENED = "listened";
	public static final String RECOMMENDED = "recommended";
	public static final String COLLECTION = "collection";
	public static final String LIKED = "liked";
	public static final String DJ = "dj";
	public static final String SETTINGS = "settings";
	public static final String LOGOUT = "logout";
	public static final String SLEEP_TIMER = "sleep_timer";
	public static final String SHUTDOWN = "shutdown";
    public static final String HOME = "home";
	public static final String EXPLORE = "explore";
    public static final String FEED = "feed";
    public static final String PROFILE = "profile";

    public String section_id;
    public String id;
    public String smart_type;
    public String type;
    public String name;
    public String path;
    public String web_path;

    // Local attributes
	public boolean isMixSet;
	/**
	 * Like isMixSet, this local flag plays no part in equals or hashCode.
	 */
	public boolean isFavTracks;
	public SidebarItemType kind;

	/**
	 * Lists every field, including the local flags.
	 */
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
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		SidebarItem that = (SidebarItem) o;

		if (id != null ? !id.equals(that.id) : that.id != null) {
			return false;
		}
		// Enum constants are singletons, so comparing references is correct, and two null kinds
		// are equal.
		if (kind != that.kind) {
			return false;
		}
		if (name != null ? !name.equals(that.name) : that.name != null) {
			return false;
		}
		if (path != null ? !path.equals(that.path) : that.path != null) {
			return false;
		}
		if (section_id != null ? !section_id.equals(that.section_id) : that.section_id != null) {
			return false;
		}
		if (smart_type != null ? !smart_type.equals(that.smart_type) : that.smart_type != null) {
			return false;
		}
		if (type != null ? !type.equals(that.type) : that.type != null) {
			return false;
		}
		if (web_path != null ? !web_path.equals(that.web_path) : that.web_path != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Combines the same eight fields that equals compares, in a different order, which keeps
		// equal items at equal hashes. All null fields give 0.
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
}
