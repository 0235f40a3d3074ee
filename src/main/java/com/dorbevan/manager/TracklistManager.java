/*
 * Looks up tracks by id in the shared current tracklist to flip or read the favourite flag; only
 * the first matching track is used, and an unknown id changes nothing or reads as false.
 */
package com.dorbevan.manager;

import com.dorbevan.DorbevanApp;
import com.dorbevan.model.Track;

public class TracklistManager {

	public static void toggleFavTrack(int trackID) {
		for (Track track : DorbevanApp.getInstance().getAppData().currentTracklist) {
			if (track.id == trackID) {
				track.faved_by_current_user = !track.faved_by_current_user;
				break;
			}
		}
	}

	public static boolean isFaved(int trackID) {
		for (Track track : DorbevanApp.getInstance().getAppData().currentTracklist) {
			if (track.id == trackID) {
				return track.faved_by_current_user;
			}
		}

		return false;
	}



}
