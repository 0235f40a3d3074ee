/*
 * Keeps, per mix id, the tracks seen while that mix is active and tells MixTrackChangeListeners
 * when tracks are added. Each write path looks up the active mix through the mix-sets controller
 * and does nothing without one. addTrack appends single tracks as they arrive, setCurrentMixTracks
 * replaces the active mix's list as a whole, and purge drops every list except the active mix's.
 */
package com.dorbevan.controllers;

import android.content.Context;

import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Track;
import com.dorbevan.ui.listeners.MixTrackChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;

/**
 * 
 * Responsible for keeping track of the tracks of each mix
 * 
 */
public class MixTracksController extends BaseDataController<MixTrackChangeListener> {

	/**
	 * Lists are created lazily per mix id and reused afterwards.
	 */
	private final ConcurrentHashMap<Integer, List<Track>> mMixTrackList;

	public MixTracksController(Context context) {
		super(context);

		mMixTrackList = new ConcurrentHashMap<Integer, List<Track>>();
	}

	/**
	 * Notifying stamps mLastPurge, the same timestamp purge sets, before looping over a snapshot
	 * of the listeners.
	 */
	private void notifyAllTracksAdded() {
		synchronized (mListeners) {
			mLastPurge = DateTime.now();
			List<MixTrackChangeListener> safeListenersCopy = new CopyOnWriteArrayList<MixTrackChangeListener>(
					mListeners);
			for (MixTrackChangeListener tController : safeListenersCopy) {
				if (tController != null)
					tController.onNewTracks();
			}
		}
	}

	private void notifyTrackAdded(final Track track) {
		synchronized (mListeners) {
			mLastPurge = DateTime.now();
			List<MixTrackChangeListener> safeListenersCopy = new CopyOnWriteArrayList<MixTrackChangeListener>(
					mListeners);
			for (MixTrackChangeListener tController : safeListenersCopy) {
				if (tController != null)
					tController.onNewTrack(track);
			}

		}
	}

	private List<Track> getTrackListForMix(int mixId) {
		List<Track> tracks = mMixTrackList.get(mixId);
		return tracks;
	}

	public void addTrack(Track track) {
		if (track == null) {
			return;
		}

		if (mApp.getMixSetsController().getActiveMix() != null) {
			Mix currentMix = mApp.getMixSetsController().getActiveMix();
			List<Track> list = getTrackListForMix(currentMix.id);
			// Duplicates are skipped through contains, which uses Track.equals, and listeners hear
			// only about tracks actually added.
			if (list == null) {
				list = new ArrayList<Track>();
				list.add(track);
				mMixTrackList.put(currentMix.id, list);
				notifyTrackAdded(track);
			} else if (!list.contains(track)) {
				/** New track for this mix, add it and update */
				list.add(track);
				notifyTrackAdded(track);
			}
		}
	}

	public void setCurrentMixTracks(List<Track> tracks) {
		Mix currentMix = mApp.getMixSetsController().getActiveMix();

		if (currentMix != null && tracks != null) {
			// Reverses the caller's list in place before copying it, so the caller sees the
			// reversed order too. Example: [a, b, c] is stored as [c, b, a].
			Collections.reverse(tracks);
			List<Track> list = getTrackListForMix(currentMix.id);
			// The stored list is a copy, so later changes to the argument do not reach the cache.
			if (list == null) {
				list = new ArrayList<Track>();
				list.addAll(tracks);
				mMixTrackList.put(currentMix.id, list);
			} else {
				list.clear();
				list.addAll(tracks);
			}
			notifyAllTracksAdded();
		}
	}

	public List<Track> getCurrentPlayingMixListOfTracks() {
		Mix currentMix = mApp.getMixSetsController().getActiveMix();
		return currentMix != null ? getTrackListForMix(currentMix.id) : null;
	}

	public void clearCurrentMixTrackList() {
		Mix currentMix = mApp.getMixSetsController().getActiveMix();
		if (currentMix != null) {
			List<Track> list = getTrackListForMix(currentMix.id);
			// Leaves an empty list registered for the mix and notifies no listeners.
			if (list == null) {
				list = new ArrayList<Track>();
				mMixTrackList.put(currentMix.id, list);
			} else {
				list.clear();
			}
		}
	}

	@Override
	public void reset() {
		mMixTrackList.clear();
		// Unlike the reset methods of the other controllers, this one also removes every listener.
		mListeners.clear();
	}
	
	@Override
	public void purge() {
		if(!canPurge()){
			return;
		}
		
		Mix currentStation = mApp.getMixSetsController().getActiveMix();
		// With no active mix nothing is removed, but the timestamp still moves.
		if (currentStation != null) {
			for (Iterator<Map.Entry<Integer, List<Track>>> it = mMixTrackList.entrySet().iterator(); it.hasNext();) {
				Map.Entry<Integer, List<Track>> pair = it.next();
				
				/** Remove every other than currently playing station */
				if (currentStation.id != pair.getKey().intValue()) {
					it.remove();
				}
			}
		}
		mLastPurge = DateTime.now();
	}
}
