/*
 * Routes to the feed, home or explore screens from a bucket number carried in an Intent extra. The
 * number can come from the launching Intent or from a new Intent delivered to a running instance.
 */
package com.dorbevan.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dorbevan.ui.adapter.DrawerBuilder;

import timber.log.Timber;

public abstract class RootActivity extends MainActivity {
	
	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new Intent without the extra yields -1, which openBucket turns into home.
		openBucket(intent != null ? intent.getIntExtra("com.dorbevan.bucketToOpen", -1) : 1, null, false);
	}
	
	protected void handleRootIntent(Bundle savedInstanceState) {
		// Skipped when restoring from saved state, so a recreated activity is not routed again.
		if (savedInstanceState == null) {
			Intent i = getIntent();
			int bucketToOpen =  (i != null ? i.getIntExtra("com.dorbevan.bucketToOpen", -1) : 1);
			// Home (1) is the default bucket, -1 means none was requested
			if (bucketToOpen != 1 && bucketToOpen != -1) {
				openBucket(bucketToOpen, null, true);
			}	
		}
	}	
	
	
	/**
	 * Values other than -1, 0, 1 and 2 match no case and do nothing.
	 */
	public final void openBucket(int route, Bundle extras, boolean clearTop) {
		/*
		 * An invalid bucket simply defaults to home view
		 */
		if (route == -1) {
			route = 1;
		}

		// 0: feed, 1: home, 2: explore
		switch(route) {
		case 0:
			openFeed(clearTop);
			break;
		case 1:
			openHome(clearTop);
			break;
		case 2:
			openExplore(extras, clearTop);
			break;
		}
	
	}
	
	public void openHome(boolean clearTop) {
		Intent intent = DorbevanIntentFactory.homeIntent(this); 
		// Home is started only when this activity is not already the home activity, so home never
		// relaunches itself.
		if (!intent.getComponent().getClassName().equals(this.getClass().getName())) {
			startActivity(intent);
			Timber.v("Routing to home because %s != %s", intent.getComponent().getClassName(), this.getClass().getName());
		}
    }
	
	public void openExplore() {
		openExplore(null, true);
	}

	public void openExplore(Bundle extras, boolean clearTop) {
		Intent intent = DorbevanIntentFactory.searchIntent(this);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		Timber.v("Routing to explore");
	}

	public void openFeed(boolean clearTop) {
		// The feed item is marked in the drawer before the feed's mix list is started.
		setSelectedDrawerItem(DrawerBuilder.buildFeedItem(this));
		startActivity(DorbevanIntentFactory.mixListIntent(this, getMixSetsController().getFeedSmartId(), 0, "TEST"));
		Timber.v("Routing to feed");
    }
	
    
}
