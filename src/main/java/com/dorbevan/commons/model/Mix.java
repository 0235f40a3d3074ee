/*
 * Holds one mix as read from the API, plus a local smart set id and a lazily created track list,
 * and serves as a cache entry keyed by the mix id. Two mixes count as equal only when id, name and
 * smartSetId all match. The copy constructors build new instances so a mix can be tied to a
 * different smart set without changing the original.
 */
package com.dorbevan.commons.model;

import com.dorbevan.commons.mem.Cachable;
import com.dorbevan.commons.model.v3.FeedStory;
import com.dorbevan.commons.model.v3.MixSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Mix extends APIResponseObject implements Cachable {

	private static final long serialVersionUID = 1798394082752616475L;

	public int id;
	public String name;
	public String description;
	public String certification;
	public boolean published;
	public boolean liked_by_current_user;
	public String path;
	public String web_path;
	public FancyDate first_published_at;
	public User user;
	public CoverUrls cover_urls;
	public FeedStory feed_story;
	public int plays_count;
	public int likes_count;
	public int tracks_count;
	public String tag_list_cache;
	public String[] color_palette;
	public String[] artist_list;
	public int duration;
	public HashMap<String, String> targeting_params;

	// Not from API, but for smartsets we need both the set id and the id of
	// the mix we want to play
	public String smartSetId;

	/**
	 * Kept private so that callers go through getTracks, which never returns null.
	 */
	private List<Track> tracks;

	public Mix() {

	}

	/**
	 * Gives a shallow copy: most fields share the same object or array references (user,
	 * cover_urls, color_palette and so on). Only targeting_params and tracks get new containers,
	 * so adding to or removing from them on the copy leaves the original untouched, though their
	 * elements are still shared.
	 */
	public Mix(Mix other) {

		super(other);

		this.id = other.id;
		this.name = other.name;
		this.description = other.description;
		this.certification = other.certification;
		this.published = other.published;
		this.liked_by_current_user = other.liked_by_current_user;
		this.path = other.path;
		this.web_path = other.web_path;
		this.first_published_at = other.first_published_at;
		this.user = other.user;
		this.cover_urls = other.cover_urls;
		this.feed_story = other.feed_story;
		this.tag_list_cache = other.tag_list_cache;
		this.color_palette = other.color_palette;
		this.artist_list = other.artist_list;
		this.plays_count = other.plays_count;
		this.likes_count = other.likes_count;
		this.tracks_count = other.tracks_count;
		this.duration = other.duration;

		// A null map stays null on the copy rather than becoming an empty map.
		if (other.targeting_params != null) {
			this.targeting_params = new HashMap<>(other.targeting_params);
		}

		this.smartSetId = other.smartSetId;

		if (other.tracks != null) {
			this.tracks = new ArrayList<>(other.tracks);
		}
	}

	/**
	 * Copies the mix, then replaces the copied smartSetId with the set's smart_id. A null mixSet
	 * throws before that field is set.
	 */
	public Mix(Mix other, MixSet mixSet) {
		this(other);
		this.smartSetId = mixSet.smart_id;
	}

	/**
	 * Creates and stores an empty list on first call, so the returned live list can be appended to
	 * directly and the changes stay in this mix.
	 */
	public List<Track> getTracks() {
		if (tracks == null) {
			tracks = new ArrayList<>();
		}
		return tracks;
	}

	/**
	 * Stores the given reference as is; passing null is allowed, because the next getTracks call
	 * replaces it with an empty list.
	 */
	public void setTracks(List<Track> trackList) {
		this.tracks = trackList;
	}

	@Override
	public boolean equals(Object o) {
		if ((o == null) || !(o instanceof Mix)) {
			return false;
		} else {

			// Checks the instance itself
			if (this == o) {
				return true;
			}

			Mix other = (Mix) o;
			// Name is compared here but left out of hashCode. That still keeps the contract, since
			// equal mixes always share id and smartSetId.
			return (this.id == other.id)
					&& ((this.name != null) ? this.name.equals(other.name)
							: other.name == null)
					&& ((this.smartSetId != null) ? this.smartSetId
							.equals(other.smartSetId)
							: other.smartSetId == null);
		}
	}

	@Override
	public int hashCode() {
		// Example: id 7 with smartSetId null gives 7 * 31 = 217.
		int hash = id * 31;
		hash += (this.smartSetId != null) ? this.smartSetId.hashCode() : 0;
		return hash;
	}

	@Override
	public String toString() {
		return "Mix{" + "name='" + this.name + '\'' + ", id=" + this.id + '}';
	}

	/** CACHABLE IMPLEMENTATION **/
	@Override
	public String getCacheKey() {
		// Uses only the id, so copies of one mix made for different smart sets share a cache key.
		return String.valueOf(this.id);
	}
}
