/*
 * Loads the signed-in user's friends from one social network and tells listeners how it went.
 * retrieve serves the cached list or calls fetch, whose reply reaches mReloadCallback; a connected
 * account triggers poll, whose reply reaches mGetCallback, which re-polls on a delay while
 * contacts are still updating and caches the list once they are updated. Subclasses set mType and
 * supply fetch and poll, while the two callbacks and the attempt counter are shared across that
 * chain.
 */
package com.dorbevan.controllers.social;

import android.content.Context;
import android.os.Handler;

import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.commons.model.v3.Friends;
import com.dorbevan.commons.model.v3.GetFriendsResponse;
import com.dorbevan.controllers.BaseDataController;
import com.dorbevan.core.Actions;
import com.dorbevan.ui.listeners.FriendsListener;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;

public abstract class SocialFriendsController extends BaseDataController<FriendsListener> implements SocialFriends {

    private static final String UPDATING = "updating";
    private static final String UPDATED = "updated";
    private static final String CONNECTED = "connected";
    private static final int DELAY_BETWEEN_POLLS = 4000; // in milliseconds
    /**
     * Ten re-polls spaced DELAY_BETWEEN_POLLS apart give about 40 seconds before a load failure is
     * reported.
     */
    private static final int GET_WHEN_LOADED_MAX_ATTEMPTS = 10; // after 40 seconds

    protected static final String FACEBOOK = "facebook";
    protected static final String GOOGLEPLUS = "google_plus";

    private final Actions mActions;
    protected String mType;
    protected final E8Callback<GetFriendsResponse> mReloadCallback;
    protected final E8Callback<GetFriendsResponse> mGetCallback;
    /**
     * Counts "updating" replies in the current poll chain; it is reset to 0 each time a reload
     * confirms the connection.
     */
    private int mAttempts;

    /**
     * Keyed by the current user id, so a different signed-in user finds no entry and retrieve
     * fetches again. A stored reply clears the map first, so at most one user's list is kept.
     */
    private final ConcurrentHashMap<Integer, List<Friends>> mFriends = new ConcurrentHashMap<Integer, List<Friends>>();

    protected SocialFriendsController(Context context, Actions actions) {
        super(context);
        mActions = actions;

        mReloadCallback = new E8Callback<GetFriendsResponse>() {

            @Override
            public boolean softFailure(GetFriendsResponse object,
                                       int httpStatusCode) {
                // A soft failure is handled exactly like a hard one, using only the status code.
                return hardFailure(httpStatusCode);
            }

            @Override
            public boolean hardFailure(int httpStatusCode) {
                // Only 400 tells listeners the account is not connected; other statuses report a
                // load failure.
                switch (httpStatusCode) {
                    case 400:
                        notifyNotConnected();
                        break;
                    default:
                        notifyLoadFail();
                }

                return true;
            }

            @Override
            public void success(GetFriendsResponse object, int httpStatusCode) {
                // Polling starts only when the reply is for this controller's network and its
                // status is "connected"; anything else, including a null reply, is reported as not
                // connected.
                if (object != null && object.partner != null && object.partner.equals(mType) && object.state != null && object.state.status != null && object.state.status.equals(CONNECTED)) {
                    mAttempts = 0;
                    poll();
                } else {
                    notifyNotConnected();
                }
            }
        };

        mGetCallback = new E8Callback<GetFriendsResponse>() {

            @Override
            public boolean softFailure(GetFriendsResponse object,
                                       int httpStatusCode) {
                return hardFailure(httpStatusCode);
            }

            @Override
            public boolean hardFailure(int httpStatusCode) {
                switch (httpStatusCode) {
                    case 400:
                        notifyNotConnected();
                        break;
                    default:
                        notifyLoadFail();
                }

                return true;
            }

            @Override
            public void success(GetFriendsResponse object, int httpStatusCode) {
                if (object != null && object.partner != null && object.partner.equals(mType) && object.state != null && object.state.status != null && object.state.contacts_status != null) {
                    if (object.state.contacts_status.equals(UPDATING)) {
                        mAttempts++;
                        // Trace: "updating" replies 1 to 10 each schedule another poll 4000 ms
                        // later, and the 11th makes mAttempts 11 and reports a load failure
                        // instead.
                        if (mAttempts <= GET_WHEN_LOADED_MAX_ATTEMPTS) {
                            // A Handler built without a Looper posts to the calling thread's
                            // Looper, so this thread must have one.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    poll();
                                }
                            }, DELAY_BETWEEN_POLLS);
                        } else {
                            notifyLoadFail();
                        }
                    } else if (object.state.contacts_status.equals(UPDATED)) {
                        mFriends.clear();
                        // The list is stored under the id of whoever is signed in when the reply
                        // arrives, and the purge clock restarts.
                        mFriends.put(mApp.getAppData().currentUser.id, object.suggested_friends);
                        mLastPurge = DateTime.now();
                        notifyLoadSucess();
                    }
                } else {
                    // A reply for another network or with missing state still reports success,
                    // leaving the stored list unchanged.
                    notifyLoadSucess();
                }
            }
        };
    }

    @Override
    public List<Friends> getFriends() {
        // Returns null when nothing is cached for the current user, which retrieve treats as
        // needing a fetch.
        return mFriends.get(mApp.getAppData().currentUser.id);
    }

    public void retrieve(boolean forceRefresh) {
        if (getFriends() == null || forceRefresh) {
            fetch();
        } else {
            // With cached data, listeners are told at once and no request is made.
            notifyLoadSucess();
        }
    }

    protected abstract void fetch();

    protected abstract void poll();

    private void notifyNotConnected() {
        synchronized(mListeners) {
            // Iterates a snapshot, so a listener that adds or removes listeners during its
            // callback does not disturb the loop; null entries are skipped.
            for (FriendsListener listener: new CopyOnWriteArrayList<FriendsListener>(mListeners)) {
                if (listener != null) {
                    listener.onNotConnected(mActions);
                }
            }
        }
    }

    private void notifyLoadSucess() {
        synchronized(mListeners) {
            for (FriendsListener listener : new CopyOnWriteArrayList<FriendsListener>(mListeners)) {
                if (listener != null) {
                    listener.onDataSetChanged(mActions, null);
                }
            }
        }
    }


    private void notifyLoadFail() {
        synchronized(mListeners) {
            for (FriendsListener listener: new CopyOnWriteArrayList<FriendsListener>(mListeners)) {
                if (listener != null) {
                    // Reports failure with code 0 and no payload, and unlike the other notifiers
                    // passes no Actions value.
                    listener.onDataFetchFailed(0, null);
                }
            }
        }
    }

    public void reset() {
        mFriends.clear();
    }

    public void purge() {
        // canPurge decides whether to clear, whereas reset clears unconditionally and leaves
        // mLastPurge unchanged.
        if (!canPurge()) {
            return;
        }

        mFriends.clear();
        mLastPurge = DateTime.now();
    }


}
