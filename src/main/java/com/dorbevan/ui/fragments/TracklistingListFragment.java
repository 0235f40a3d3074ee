/*
 * Shows the current mix's tracklist in a ListView and refreshes it when the playback service
 * broadcasts that track info or a new mix has loaded. The adapter wraps the app data's
 * currentTracklist directly, so a refresh is only notifyDataSetChanged. The receiver is registered
 * in onResume and unregistered in onPause, so broadcasts arrive only while resumed; onStart also
 * refreshes to pick up changes made in between. onDestroyView drops the adapter so the next view
 * builds its own.
 */
package com.dorbevan.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.adapter.TracklistAdapter;

import java.util.ArrayList;

public class TracklistingListFragment extends Fragment {

	private ListView trackList;
	/**
	 * Null until the first updateTracklist after a view is created, and reset to null in
	 * onDestroyView.
	 */
	private TracklistAdapter mTracklistAdapter;
	
	/** The receiver used to listen for incoming broadcasts */
	private ServiceReceiver mServiceReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment so the same instance is registered and unregistered on each
		// resume/pause cycle.
		mServiceReceiver = new ServiceReceiver();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is the ListView itself, so it is kept and returned as the fragment's
		// view.
		trackList = (ListView) inflater.inflate(R.layout.tracklisting_listview, container, false);
		return trackList;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		((DorbevanApp) getActivity().getApplication()).getTracker().openTrackListingScreen();
		
		updateTracklist();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On API 33 and later an export flag is passed; RECEIVER_NOT_EXPORTED stops other apps
			// from delivering these actions, and the Handler makes onReceive run on this thread's
			// looper.
			getActivity().registerReceiver(mServiceReceiver, mServiceReceiver.intentFilter, null, new Handler(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mServiceReceiver, mServiceReceiver.intentFilter, null, new Handler());
		}
		
		// onStart runs before onResume and normally creates the adapter; this check avoids a
		// NullPointerException if it has not.
		if(mTracklistAdapter != null) {
			mTracklistAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Must stay paired with the register in onResume, since unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(mServiceReceiver);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	private void updateTracklist() {
		if(mTracklistAdapter == null) {
			// Created on the first start of each view. Later calls only notify the existing adapter.
			mTracklistAdapter = new TracklistAdapter(getActivity(), (ArrayList) DorbevanApp.getInstance().getAppData().currentTracklist);
			trackList.setAdapter(mTracklistAdapter);
		}
		
		mTracklistAdapter.notifyDataSetChanged();
	}
	
	public void clear() {
		// mTracklistAdapter is kept, so updateTracklist will only notify the detached adapter
		// until onDestroyView resets it.
		trackList.setAdapter(null);
	}
	
	public void onDestroyView() {
		super.onDestroyView();
		
		if(trackList != null) {
			trackList.setAdapter(null);
		}
		// Forces updateTracklist to build and attach a new adapter for the next view.
		mTracklistAdapter = null;
	}
	
	private final class ServiceReceiver extends BroadcastReceiver {
		public IntentFilter intentFilter = new IntentFilter();

		public ServiceReceiver() {
			intentFilter.addAction("com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOADED");
			intentFilter.addAction("com.dorbevan.service.DorbevanService.event.NEW_MIX_LOADED");
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions lead to the same refresh of the shared tracklist.
			if("com.dorbevan.service.DorbevanService.event.TRACK_INFO_LOADED".equals(intent.getAction())) {
				updateTracklist();
			} else if("com.dorbevan.service.DorbevanService.event.NEW_MIX_LOADED".equals(intent.getAction())) {
				updateTracklist();
			}
		}
	}
}
