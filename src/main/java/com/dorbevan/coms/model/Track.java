package com.dorbevan.coms.model;

/**
 * Track metadata and streaming details, plus reporting fields. Identity is the numeric id: equals
 * and hashCode use only id, so tracks with the same id match even when their other fields differ.
 */
public class Track extends BaseModelObject {
	private static final long serialVersionUID = 9103908275372507068L;
	
	public int id;
	public String name;
	public String performer;
	public String release_name;
	public String year;
	public String track_file_stream_url;
    public String uid;
    public String url;
    public boolean faved_by_current_user;
    public int duration;
    public String buy_link;
    public String you_tube_id;
    public String stream_source;

    public boolean reported;
    public String track_annotation;
    public Integer report_delay_s;
    public ArtistDetails artist_details;

    @Override
    public int hashCode() {
        // Returns id unchanged, which is consistent with equals.
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // The null check is already covered by instanceof. Subclass instances with the same id are
        // equal too.
        return o != null && o instanceof Track && id == ((Track) o).id;
    }

    public int getReportDelayMillis() {
        // Converts seconds to milliseconds when the value is set and positive, for example 5 gives
        // 5000. Null, 0 or a negative value all give the fixed 30000.
        return (report_delay_s != null && report_delay_s > 0) ? report_delay_s * 1000 : 30000;
    }

    @Override
    public String toString() {
        // Leaves out id, uid, reported, track_annotation, report_delay_s and artist_details.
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
}
