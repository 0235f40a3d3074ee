/*
 * Holds one track's metadata and stream details. Identity rests only on the numeric id, so tracks
 * with the same id are interchangeable in sets and maps. It also works out how long to wait before
 * a play is reported.
 */
package com.dorbevan.commons.model;

public class Track extends BaseModelObject {

	private static final long serialVersionUID = 9103908275372507068L;

	public int id;
	public String name;
	public String performer;
	public String release_name;
	public String year;
	public String track_file_stream_url;
	public String url;
	public boolean faved_by_current_user;
	public int duration;
	public String buy_link;
	public String you_tube_id;
	public String stream_source;
	public ArtistDetails artist_details;
	public Integer report_delay_s;
	public String uid;
	public String track_annotation;
	public boolean reported;

	/**
	 * Consistent with equals, since both use only id.
	 */
	@Override
	public int hashCode() {
		return this.id;
	}

	/**
	 * Uses instanceof rather than exact class, so a subclass instance with the same id is equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj != null && (obj instanceof Track) && this.id == ((Track) obj).id;
	}

	/**
	 * Leaves out id, uid, annotation and report fields.
	 */
	@Override
	public String toString() {
		return "Track{" +
				"name='" + name + '\'' +
				", performer='" + performer + '\'' +
				", release_name='" + release_name + '\'' +
				", year='" + year + '\'' +
				", track_file_stream_url='" + track_file_stream_url + '\'' +
				", url='" + url + '\'' +
				", faved_by_current_user=" + faved_by_current_user +
				", duration=" + duration +
				", buy_link='" + buy_link + '\'' +
				", you_tube_id='" + you_tube_id + '\'' +
				", stream_source='" + stream_source + '\'' +
				'}';
	}

	/**
	 * Converts seconds to milliseconds; for example, 45 becomes 45000. A null, zero or negative
	 * value falls back to 30000, which is 30 seconds.
	 */
	public int getReportDelayMillis() {
		if (report_delay_s != null && report_delay_s > 0) {
			return report_delay_s * 1000;
		} else {
			return 30000;
		}
	}
	
}
