/*
 * Sets up three tabs, each a MixSetFragment that gets a different query-type extra, and a mini
 * player that opens MixActivity when tapped. The tab shown comes from saved state or, failing
 * that, from an EXTRA_TAB in the launch or a later intent. In onStart the player is filled from
 * DorbevanService's static getters, and the broadcast receiver is registered so that progress,
 * duration and track events keep it current until onStop unregisters it. A login snapshot taken in
 * onCreate is compared again in each onStart, and if the state or the user has changed, the
 * activity restarts itself with its latest intent.
 */
package com.dorbevan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.adapter.MainTabAdapter;
import com.dorbevan.fragment.MixSetFragment;
import com.dorbevan.model.Track;
import com.dorbevan.service.DorbevanService;

/**
 * Hosts the three mix tabs in a ViewPager and a mini player fed by DorbevanService broadcasts.
 */
public class MainTabActivity extends BaseFragmentActivity {
	
	private MainTabAdapter mTabAdapter;
	private ViewPager mViewPager;
	/**
	 * The most recent intent, replaced in onNewIntent; it is the one reused when the activity
	 * restarts after a login change.
	 */
	private Intent mCurrentIntent;
	private TabHost mTabHost;
	/**
	 * Snapshot of login state and user id; the id is assigned only while logged in, so it is
	 * compared only in that case.
	 */
	private boolean mLoggedIn;
	private int mCurrentUserID;
	
	private View player;
	private TextView trackName;
	private TextView trackArtist;
	private ProgressBar progressBar;
	
	private ServiceReceiver mServiceReceiver;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mServiceReceiver = new ServiceReceiver();
        mLoggedIn = DorbevanApp.getAppData().loggedIn;
        if (mLoggedIn)
        	mCurrentUserID = DorbevanApp.getAppData().currentUser.id;
        mCurrentIntent = getIntent();
        
        setContentView(R.layout.main_tab_fragment_pager);
        
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mViewPager = (ViewPager)findViewById(R.id.pager);
        
        mTabAdapter = new MainTabAdapter(this, mTabHost, mViewPager);
        setupTabs();
        
        // Saved state takes priority, so after recreation the last viewed tab wins over any
        // EXTRA_TAB still in the intent.
        if (savedInstanceState != null) {
        	mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        else {
        	if (mCurrentIntent.hasExtra("EXTRA_TAB"))
        		gotoTab(mCurrentIntent.getStringExtra("EXTRA_TAB"));
        }
        
        initPlayer();        
    }
    
    @Override
    public void onNewIntent(Intent intent) {
    	mCurrentIntent = intent;
    	super.onNewIntent(intent);
    	
    	if (intent.hasExtra("EXTRA_TAB")) {
    		gotoTab(intent.getStringExtra("EXTRA_TAB"));
    	}
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    		// From API 33 a receiver can be given an export flag; RECEIVER_NOT_EXPORTED keeps
    		// broadcasts from other apps out. The Handler built here belongs to the main thread,
    		// so onReceive runs there.
    		registerReceiver(mServiceReceiver, mServiceReceiver.intentFilter, null, new Handler(), Context.RECEIVER_NOT_EXPORTED);
    	} else {
    		registerReceiver(mServiceReceiver, mServiceReceiver.intentFilter, null, new Handler());
    	}
    	
    	// The player stays hidden unless a mix is active and a set exists; the bar's max is set
    	// before the progress so the progress falls inside the new range.
    	if (DorbevanApp.getAppData().activeMix && DorbevanApp.getAppData().currentSet != null) {
			setTrackDurationBar(DorbevanService.getCurrentTrackDuration());
			updateTrackProgressBar(DorbevanService.getCurrentTrackProgress());
			showPlayer();
			updateTrackInfo(DorbevanApp.getAppData().currentSet.track);
		}    	
    	
    	// Restart cases: logged out before and logged in now, logged in before and out now, or
    	// logged in both times but the id changed, for example from 5 to 7.
    	if (mLoggedIn != DorbevanApp.getAppData().loggedIn || (DorbevanApp.getAppData().loggedIn && mCurrentUserID != DorbevanApp.getAppData().currentUser.id)) {
    		onLoginStateChanged();
    	}
    	
    	DorbevanApp.GAtracker.trackPageView("/android/main-tabs");
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// Paired with the registration in onStart, so each unregister matches exactly one earlier
    	// register.
    	unregisterReceiver(mServiceReceiver);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tab", mTabHost.getCurrentTabTag());
    }
    
    private void setupTabs() {
    	// The order of these calls is the order in which the tabs are added.
    	setupTab("TAB_MAIN_ALL");
    	setupTab("TAB_MAIN_HOME");
    	setupTab("TAB_MAIN_LIKED");
    }
    
    public void gotoTab(final String tag) {
    	// The tab change runs on a later pass of the main thread's message loop, about 1 ms later,
    	// not during the caller's own call.
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mTabHost.setCurrentTabByTag(tag);
			}
    	}, 1);
    }

	private void onLoginStateChanged() {
		// The snapshot is refreshed before restarting, and NEW_TASK is added to the stored intent,
		// which is then handed to restartActivity.
		mLoggedIn = DorbevanApp.getAppData().loggedIn;
        if (mLoggedIn)
        	mCurrentUserID = DorbevanApp.getAppData().currentUser.id;
    	mCurrentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        restartActivity(mCurrentIntent);
    }
    
    private void setupTab(String tag) {
    	View tab = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.tab_main, null);
    	ImageView icon = (ImageView) tab.findViewById(R.id.tab_icon);
    	TextView tv = (TextView) tab.findViewById(R.id.tab_text);
    	tab.setBackgroundResource(R.drawable.tab_main);
    	
    	Bundle extras = new Bundle();
    	
    	// Picks the icon, label and query-type extra for the tag; only the "all" tab also sets
    	// EXTRA_FIRST_TIME_FLOW. A tag matching none of these keeps the layout's default icon and
    	// text, and its fragment gets an empty bundle.
    	if (tag == "TAB_MAIN_ALL") {
    		icon.setImageResource(R.drawable.tab_all);
    		tv.setText(R.string.all);
    		extras.putString("EXTRA_MIX_QUERY_TYPE", "MIX_QUERY_TYPE_ALL");
    		extras.putBoolean("EXTRA_FIRST_TIME_FLOW", true);
    	}
    	else if (tag == "TAB_MAIN_HOME") {
    		icon.setImageResource(R.drawable.tab_home);
    		tv.setText(R.string.home);
    		extras.putString("EXTRA_MIX_QUERY_TYPE", "mix_feed");
    	}
    	else if (tag == "TAB_MAIN_LIKED") {
    		icon.setImageResource(R.drawable.tab_liked);
    		tv.setText(R.string.liked);
    		extras.putString("EXTRA_MIX_QUERY_TYPE", "liked");
    	}
    	
    	TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tab);
    	mTabAdapter.addTab(tabSpec, MixSetFragment.class, extras);
	}
    
    private void initPlayer() {
    	player = findViewById(R.id.now_playing_player);
    	player.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mixIntent = new Intent(getApplicationContext(), MixActivity.class);
	    		// Opens MixActivity on whatever mix the app data holds when the player is tapped.
	    		mixIntent.putExtra("EXTRA_MIX", DorbevanApp.getAppData().currentMix);
	    		startActivity(mixIntent);			
			}
    	});
    	trackName = (TextView) findViewById(R.id.player_track_name);
    	trackArtist = (TextView) findViewById(R.id.player_track_artist);
    	progressBar = (ProgressBar) findViewById(R.id.player_progress_bar);
    }
    
    private void showPlayer() {
    	player.setVisibility(View.VISIBLE);
	}
    
    private void updateTrackProgressBar(int progress) {
    	progressBar.setProgress(progress);
	}

    private void setTrackDurationBar(int duration) {
    	// The bar's maximum is the track duration, so progress is read against it: duration 240000
    	// with progress 60000 fills a quarter of the bar.
    	progressBar.setMax(duration);
	}

	private void updateTrackInfo(Track track) {
		// A null track leaves the previous name and artist on screen.
		if (track != null) {
	    	trackName.setText(track.name);
	    	trackArtist.setText(track.performer);
		}
	}
	
	private final class ServiceReceiver extends BroadcastReceiver {
		
		/**
		 * Lists the six service actions this receiver accepts; onStart registers the receiver with
		 * this filter.
		 */
		public IntentFilter intentFilter;
		
		public ServiceReceiver() {
			
			intentFilter = new IntentFilter();
			intentFilter.addAction("DorbevanService.event.AUDIO_STOP");
			intentFilter.addAction("DorbevanService.event.TRACK_INFO_LOADED");
			intentFilter.addAction("DorbevanService.event.TRACK_AUDIO_LOADED");
	    	intentFilter.addAction("DorbevanService.event.TRACK_ONPROGRESS");
	    	intentFilter.addAction("DorbevanService.event.TRACK_COMPLETE");
	    	intentFilter.addAction("DorbevanService.event.NEW_MIX_LOADED");
		}
		
		@Override
	    public void onReceive(Context context, Intent intent) {
		    
			if ("DorbevanService.event.TRACK_ONPROGRESS".equals(intent.getAction())) {
		    
				// A missing extra reads as 0, which empties the bar.
				updateTrackProgressBar(intent.getIntExtra("EXTRA_TRACK_PROGRESS", 0));
			}
			else if ("DorbevanService.event.AUDIO_STOP".equals(intent.getAction())) {
				
				// Stopping audio and finishing a track both reset the bar to empty but leave the
				// track text as it was.
				updateTrackProgressBar(0);
			}
			else if ("DorbevanService.event.TRACK_COMPLETE".equals(intent.getAction())) {
			    
				updateTrackProgressBar(0);
			}
			else if ("DorbevanService.event.TRACK_INFO_LOADED".equals(intent.getAction())) {
			    
				updateTrackInfo((Track) intent.getSerializableExtra("EXTRA_TRACK"));
			}
			else if ("DorbevanService.event.TRACK_AUDIO_LOADED".equals(intent.getAction())) {
			    
				setTrackDurationBar(intent.getIntExtra("EXTRA_TRACK_DURATION", 0));
			}
			else if ("DorbevanService.event.NEW_MIX_LOADED".equals(intent.getAction())) {
				// This event carries no track extra; the current track is read from
				// DorbevanService directly.
				updateTrackInfo(DorbevanService.getCurrentTrack());
			}
		}
	}
}
