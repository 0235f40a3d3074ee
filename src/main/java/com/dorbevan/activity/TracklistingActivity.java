/*
 * Shows the tracklist of the app's current mix and keeps it current from service broadcasts.
 * onCreate binds the views and, if a current mix exists, shows its cover and name. onStart
 * registers the receiver and rebuilds the list from shared app data, and onStop unregisters it, so
 * broadcasts are handled only while the activity is started. A TRACK_INFO_LOADED broadcast
 * rebuilds the tracklist adapter; NEW_MIX_LOADED carrying a Mix updates cover and title and clears
 * the list until track info arrives.
 */
package com.dorbevan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.adapter.TracklistAdapter;
import com.dorbevan.model.Mix;
import com.dorbevan.util.ImageUtil;
import com.google.android.imageloader.ImageLoader;

public class TracklistingActivity extends BaseActivity {
	
	private View header;
	private ImageView closeButton;
	private ListView trackList;
	private TextView title;
	private TracklistAdapter tracklistAdapter;
	private ImageLoader mImageLoader;
	private ServiceReceiver mServiceReceiver;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
        setContentView(R.layout.tracklisting_view);
		    mImageLoader = ImageLoader.get(getApplicationContext());
		    mServiceReceiver = new ServiceReceiver();
        header = findViewById(R.id.tracklisting_header);
        trackList = (ListView) findViewById(R.id.tracklisting_listview);
        closeButton = (ImageView) findViewById(R.id.tracklisting_close_button);
        title = (TextView) findViewById(R.id.tracklisting_title);
        header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { finish(); }
        });
        if (DorbevanApp.getAppData().currentMix != null) updateMix(DorbevanApp.getAppData().currentMix);
    }
    
    @Override
    public void onStart() {
    		super.onStart();
        overridePendingTransition(R.anim.push_up_in, R.anim.activity_hold_in);
        // Android 13 and later take an export flag; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out, and the Handler created here delivers onReceive on this thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mServiceReceiver, mServiceReceiver.intentFilter, null, new Handler(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mServiceReceiver, mServiceReceiver.intentFilter, null, new Handler());
        }
        DorbevanApp.GAtracker.trackPageView("/android/tracklist");
        updateTracklist();
    }
    
	@Override
	public void onPause() {
	  		super.onPause();
	  		overridePendingTransition(R.anim.activity_hold_out, R.anim.push_down_out);
	}

	@Override
	protected void onStop() {
	  		super.onStop();
	  		// Pairs with the registration in onStart; unregistering a receiver that is not
	  		// registered throws, so both calls must stay in these matching callbacks.
	  		unregisterReceiver(mServiceReceiver);
	}
    
    private void updateMix(Mix mix) {
      // The cover is loaded into the close button; an invalid URL unbinds it so the previous mix's
      // image is not left showing.
      if (ImageUtil.validImageURL(mix.cover_urls.sq100)) {
		    mImageLoader.bind(closeButton, mix.cover_urls.sq100, null);
      } else {
      	  mImageLoader.unbind(closeButton);
      }
		// Clears the old tracks so they do not appear under the new mix's title before
		// TRACK_INFO_LOADED triggers updateTracklist.
		trackList.setAdapter(null);
		title.setText(mix.name);
    }
	
	private void updateTracklist() {
		// A fresh adapter is built from currentTracklist on every call rather than updating the
		// existing one.
		tracklistAdapter = new TracklistAdapter(this, DorbevanApp.getAppData().currentTracklist);
		trackList.setAdapter(tracklistAdapter);
	}
	
	private final class ServiceReceiver extends BroadcastReceiver {

		  public IntentFilter intentFilter;

		  public ServiceReceiver() {
  				intentFilter = new IntentFilter();
  				intentFilter.addAction("DorbevanService.event.TRACK_INFO_LOADED");
  				intentFilter.addAction("DorbevanService.event.NEW_MIX_LOADED");
		  }

		  @Override
		  public void onReceive(Context context, Intent intent) {		
  				if ("DorbevanService.event.TRACK_INFO_LOADED".equals(intent.getAction())) {
  					updateTracklist();
  				} else if ("DorbevanService.event.NEW_MIX_LOADED".equals(intent.getAction())) {
  					Object extra = intent.getSerializableExtra("EXTRA_MIX");
  					// The instanceof check ignores a missing or differently typed extra, since
  					// null fails it.
  					if (extra instanceof Mix) updateMix((Mix) extra);
  				}
		  }
	}

}
