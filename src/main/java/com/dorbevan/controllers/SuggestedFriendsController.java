/*
 * Caches the suggested-friends list under the current user's id and tells listeners when a fetch
 * starts and when the list is ready. retrieve replays the cached list unless forced, and otherwise
 * fetches; a successful fetch clears the whole map, stores the new list, stamps the inherited
 * purge time and notifies. hide only sends a request and leaves the cached list as it is.
 */
package com.dorbevan.controllers;

import android.content.Context;

import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.commons.model.v3.Friends;
import com.dorbevan.commons.model.v3.GetFriendsResponse;
import com.dorbevan.core.Actions;
import com.dorbevan.ui.listeners.DataChangeListener;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;

public class SuggestedFriendsController extends BaseDataController<DataChangeListener> {

    /**
     * After any successful fetch this holds one entry, since fetch clears the map before storing.
     */
    private final ConcurrentHashMap<Integer, List<Friends>> mFriends = new ConcurrentHashMap<Integer, List<Friends>>();

    public SuggestedFriendsController(Context context) {
        super(context);
    }

    /**
     * The key is the current user at call time, so after a user switch this returns null and
     * retrieve fetches again.
     */
    public List<Friends> get() {
        return mFriends.get(mApp.getAppData().currentUser.id);
    }

    public void retrieve(boolean forceFetch) {
        if (get() != null && !forceFetch) {
            notifyLoadSuccess();
        } else {
            fetch();
        }
    }

    private void notifyLoadSuccess() {
        synchronized (mListeners) {
            for (DataChangeListener listener : new CopyOnWriteArrayList<DataChangeListener>(mListeners)) {
                if (listener != null) {
                    // No bundle is sent; listeners read the list through get.
                    listener.onDataSetChanged(Actions.GET_SUGGESTED_FRIENDS, null);
                }
            }
        }
    }

    private void notifyLoading() {
        synchronized (mListeners) {
            for (DataChangeListener listener : new CopyOnWriteArrayList<DataChangeListener>(mListeners)) {
                listener.onDataSetLoading(Actions.GET_SUGGESTED_FRIENDS, null);
            }
        }
    }

    private void fetch() {
        notifyLoading();

        final DorbevanApi api = new DorbevanApi(mApp);
        api.suggestedFriends(new E8Callback<GetFriendsResponse>() {

            @Override
            public void success(final GetFriendsResponse data, int status) {
                // A null response or a missing list leaves the cache unchanged and sends no
                // success notification.
                if (data != null && data.suggested_friends != null) {
                    mFriends.clear();
                    mFriends.put(mApp.getAppData().currentUser.id, data.suggested_friends);
                    // Sets the same inherited timestamp that purge sets.
                    mLastPurge = DateTime.now();
                    notifyLoadSuccess();
                }
            }
        });
    }

    @Override
    public void reset() {
        mFriends.clear();
    }

    @Override
    public void purge() {
        // The base class's canPurge decides whether the cache may be dropped now.
        if (!canPurge()) {
            return;
        }

        mFriends.clear();
        mLastPurge = DateTime.now();
    }

    /**
     * The hidden friend stays in the cached list until the next fetch replaces it.
     */
    public void hide(Friends friend) {
        if (friend == null || friend.suggested_user == null) {
            return;
        }

        DorbevanApi api = new DorbevanApi(mApp);
        api.hideFriendRequest(friend.suggested_user.id);
    }
}
