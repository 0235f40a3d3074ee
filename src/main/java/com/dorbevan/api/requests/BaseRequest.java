package com.dorbevan.api.requests;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.dorbevan.DorbevanApp;
import com.dorbevan.api.DorbevanAPIConstants;
import com.dorbevan.core.ActionController;
import com.dorbevan.core.ActionListener;
import com.dorbevan.core.Actions;
import com.dorbevan.util.Logger;

import java.util.Map;
import java.util.Random;

/**
 * One request per action, driven by ActionController status changes: START runs exec, errors
 * schedule retries with growing delays, DONE unregisters. Subclasses must set mAction and build
 * uriBuilder before startRequest.
 */
public abstract class BaseRequest implements ActionListener {
	protected static final int SILENT_DELAY = 2000; //2secs
	protected static final int THIRTY_SECS = 30000; //30 secs
	protected static final int TWO_MIN = 120000; //2min
	protected static final int FIVE_MIN = 300000; //5min
	/**
	 * Shared by all requests; subclasses copy it with build().buildUpon() rather than editing it.
	 */
	protected static Uri.Builder baseUriBuilder = new Uri.Builder()
	 .scheme("https")
	 .authority(DorbevanAPIConstants.REQUEST_HOST)
	 .appendQueryParameter("api_version", "2.1");
	
	protected Uri.Builder uriBuilder;
	protected ActionController.Action mAction = Actions.NO_ACTION;
	protected boolean running = true;
	
	// retry on fail
	protected int retries = 0; //nr of retries, initially 0
	protected int postDelayTime; // delay before the next retry
	
	// Guards concurrent status changes
	private final Object lock = new Object();
	
	// Post delayed runnable
	protected Handler futureRequestHandler = new Handler();
	protected FutureRequestRunnable futureRequestRunnable = new FutureRequestRunnable();
	
	protected final Context originalContext;
	
	abstract protected void constructUri();
	abstract protected void exec();
	
	public BaseRequest( Context context ) {
		originalContext = context;
		
		DorbevanApp.getInstance().getActionController().register(this);
	}
	
	protected static Uri.Builder addUserTokenToUri( Uri.Builder builder ) {
		if ( DorbevanApp.getInstance().getAppData().currentUser != null ) {
			builder.appendQueryParameter("user_token", DorbevanApp.getInstance().getAppData().currentUser.user_token);
		}
		
		return builder;
	}
	
	protected static Map<String, Object> addUserTokenToPost( Map<String, Object> postParams ) {
		if ( DorbevanApp.getInstance().getAppData().currentUser != null && postParams != null ) {
			postParams.put("user_token", DorbevanApp.getInstance().getAppData().currentUser.user_token);
		}
		
		return postParams;
	}
	
	protected void stopHandlerCallbacks() {
		if (futureRequestRunnable != null && futureRequestHandler != null) {
			Logger.i("Removing PostDelayed callbacks");
			futureRequestHandler.removeCallbacks(futureRequestRunnable);
			futureRequestRunnable = null;
			futureRequestHandler = null;
		}
	}

	@Override
	public void actionStatusChanged(ActionController.Action action, ActionController.State newState) {
		if ( action != mAction) { return; } // ignore actions that are not our class
		
		synchronized(lock) { // Synchronized to avoid conflicts btw multiple actionStatusChanged
			if (newState == ActionController.State.STATE_START) {
				Logger.i("STARTING ACTION: " + action.getName());
				
				stopHandlerCallbacks();
				
				// exec checks for STATE_START, so it has to run before requestInProgress changes
				// the state.
				exec();
				
				// Notify request started. This is used to avoid dupe starts of same action.
				DorbevanApp.getInstance().getActionController().requestInProgress(mAction);
				
			} else if ( newState == ActionController.State.STATE_FORCE_START ) {
				DorbevanApp.getInstance().getActionController().requestStart(mAction);
				
			} else if (newState == ActionController.State.STATE_ERROR) {
				Logger.i("ACTION STATE_ERROR (not 5xx errors): " + action.getName());
				
				retries++;
				
				// Failures 1 and 2 retry silently after 2 s, failures 3 and 4 after 30 s with a
				// retrying dialog, and the 5th gives up and shows the gave-up dialog.
				if (retries < 3) { // silently retry 2 times
					Logger.i("Posting silent retry…" );
					postDelayTime = SILENT_DELAY;
					postFutureJob(postDelayTime);
				} else { // show dialog after this
					if (retries >= 3 && retries < 5) {
						Logger.i("Posting 30 sec retry" );
						postDelayTime = THIRTY_SECS;
					} else if (retries >= 5) {
						giveUp();
						
						DorbevanApp.getInstance().getNetworkErrorDialogHelper().showGaveUpDialog(originalContext, action);
						return;
					}
					
					//Post another attempt + show that we are retrying
					DorbevanApp.getInstance().getNetworkErrorDialogHelper().showRetryingDialog(originalContext, mAction, postDelayTime);
					postFutureJob(postDelayTime);
				}
					
			} else if (newState == ActionController.State.STATE_ERROR_5xx) { // do not bother the user with these errors
				Logger.i("ACTION STATE_ERROR 5xx: " + action.getName());
				
				// The counter is shared with the plain error branch: two plain errors followed by
				// a 5xx give retries 3, which gives up at once.
				retries++;
					
					if (retries < 2) { // retry 1 time
						Logger.i("Posting silent retry…" );
						postDelayTime = SILENT_DELAY; // silent retry
						postFutureJob(postDelayTime);
					} else if (retries == 2) { // and see if it works
						Logger.i("Posting random sec retry, no dialog shown, this is internal." );
						
						// Retry after random time between 5 and 7 minutes (no dialogs)
						postDelayTime = FIVE_MIN + new Random().nextInt(TWO_MIN);
						postFutureJob(postDelayTime);
					} else { // give up
						giveUp();
						
						// Show contact us dialog
						DorbevanApp.getInstance().getNetworkErrorDialogHelper().showGaveUp500Dialog(originalContext, action);
					}
			} else if ( newState == ActionController.State.STATE_REMOVE ) {
				// Destroy handler and runnable to get rid of that last request
				stopHandlerCallbacks();
				
			} else if ( newState == ActionController.State.STATE_DONE ) {
				retries = 0;
					
				DorbevanApp.getInstance().getNetworkErrorDialogHelper().hideDialog();
				
				postDelayTime = SILENT_DELAY;
				
				DorbevanApp.getInstance().getActionController().unregister(this);
			}
		}
	}
	
	private void giveUp() {
		Logger.i("giving up");
		
		stopHandlerCallbacks();
		
		// Remove action from the queue
		DorbevanApp.getInstance().getActionController().requestRemove(mAction);
				
		// Give a chance in case next request succeeded by resetting state
		retries = 0;
		postDelayTime = SILENT_DELAY; // reset to the silent delay
	}

	// Post a future job where it has been delayed for some seconds
	private void postFutureJob(int millisecods) {
		// Clears any pending retry first, so at most one FutureRequestRunnable is queued per
		// request.
		stopHandlerCallbacks();
		
		// Do not post retry if request is starting, running or already pending to be posted
		if ( 	DorbevanApp.getInstance().getActionController().getActionStatus(mAction) == ActionController.State.STATE_START
			 ||
				DorbevanApp.getInstance().getActionController().getActionStatus(mAction) == ActionController.State.STATE_INPROGRESS
			 ||
				DorbevanApp.getInstance().getActionController().getActionStatus(mAction) == ActionController.State.STATE_FUTURE_POST ) {
		
		
			// Skipping here leaves retries incremented but nothing scheduled.
			return;
		}
		
		if ( futureRequestRunnable == null ) {
			futureRequestRunnable = new FutureRequestRunnable();
		}
		
		if ( futureRequestHandler == null ) {
			// new Handler() binds to the calling thread's Looper, so the retry runs on the thread
			// that delivered this status change.
			futureRequestHandler = new Handler();
		}
		
		futureRequestHandler.postDelayed(futureRequestRunnable, millisecods);
	}
	
	protected void startRequest() {
		ActionController.State requestState = DorbevanApp.getInstance().getActionController().getActionStatus(mAction);
		// Any state other than in-progress, including a pending future post, simply requests a
		// start.
		if ( requestState != ActionController.State.STATE_INPROGRESS ) { // action not started so start
			DorbevanApp.getInstance().getActionController().requestStart(mAction);
		} else {
			// Already in progress, let's cancel it and start the new request
			DorbevanApp.getInstance().getActionController().cancelAction(mAction);
			
			DorbevanApp.getInstance().getActionController().requestStart(mAction);
		}
	}
	
	protected class FutureRequestRunnable implements Runnable {
		@Override
		public void run() {
			DorbevanApp.getInstance().getActionController().requestFuturePost(mAction);
			// Marks the action as a future post, then restarts through startRequest like a fresh
			// call.
			startRequest();
		}
	}
}
