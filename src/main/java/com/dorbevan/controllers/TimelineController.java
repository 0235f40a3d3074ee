/*
 * Builds one scrollable list of mixes from two mix sets held by the mix-sets controller: a past
 * set and a future set, both taken from the home trunk. refresh drops the sets tracked so far,
 * registers the trunk's new ones, records their smart ids and notifies listeners. getTimeline puts
 * the past mixes in reverse order and appends the future ones, so getCenteredPosition marks where
 * they meet. Paging goes through the mix-sets controller, and the GET_MIX_SET callback updates the
 * have-more flags before notifying again.
 */
package com.dorbevan.controllers;

import android.os.Bundle;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.coms.model.Mix;
import com.dorbevan.coms.model.Trunk;
import com.dorbevan.coms.model.v3.MixSet;
import com.dorbevan.core.Actions;
import com.dorbevan.ui.listeners.DataChangeListener;
import com.dorbevan.ui.listeners.TimelineListener;
import com.dorbevan.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public class TimelineController extends BaseDataController<TimelineListener> implements DataChangeListener {

    // fields
    private String futureSmartId, pastSmartId;
    /**
     * Both flags start true so paging is allowed before any data arrives; reset restores them.
     */
    private boolean haveFuture = true;
    private boolean havePast = true;
    /**
     * When set, this single listener is notified instead of the inherited listener list.
     */
    private TimelineListener mListener;
    private final MixSetsController mixSetsController = mApp.getMixSetsController();

    /**
     * listen to home updates
     */
    public TimelineController() {
        // Registers for updates first, then builds the timeline at once from whatever trunk the
        // home controller holds now.
        mApp.getHomeController().addDataChangeListener(this);
        mixSetsController.addDataChangeListener(this);
        refresh(mApp.getHomeController().getTrunk());
    }

    private void overrideSmartId(String smartId, List<Mix> mixes) {
        for (Mix m : mixes) {
            m.smartSetId = smartId;
        }
    }

    /**
     * Refresh the whole timeline
     */
    public void refresh(Trunk trunk) {
        if (trunk != null) {
            Trunk clone = Utils.deepCopy(trunk);
            // Must run before the ids are nulled, because clearMixSets looks up the sets by the
            // old ids.
            clearMixSets();
            futureSmartId = null;
            pastSmartId = null;
            if (clone.listened_mix_set != null) {
                pastSmartId = clone.listened_mix_set.smart_id;
                havePast = clone.hasPast();
                mixSetsController.setMixSet(clone.listened_mix_set);
            }
            if (clone.player_mix_set != null) {
                futureSmartId = clone.player_mix_set.smart_id;
                haveFuture = clone.hasFuture();
                mixSetsController.setMixSet(clone.player_mix_set);
            }
            // Overwrites the future flag set above with the original trunk's value; havePast keeps
            // its previous value when there is no listened set.
            haveFuture = trunk.hasFuture();
            notifyTimeLineChange();
        }
    }

    private void clearMixSets() {
        mixSetsController.clearMixSet(pastSmartId);
        mixSetsController.clearMixSet(futureSmartId);
    }

    private void notifyTimeLineChange() {
        if (mListener != null) {
            mListener.onTimelineHasChanged();
        } else if (mListeners != null) {
            // Iterates over a snapshot, so a listener may add or remove listeners during its
            // callback.
            for (TimelineListener l : new CopyOnWriteArrayList<>(mListeners)) {
                l.onTimelineHasChanged();
            }
        }
    }

    public List<Mix> getTimeline() {
        List<Mix> pastMixes = getPastMixes();
        List<Mix> futureMixes = getFutureMixes();
        ArrayList<Mix> timeline = new ArrayList<>(pastMixes);
        // Drops the first past mix only when both lists are non-empty. For example, past
        // [p0,p1,p2] and future [f0,f1] give [p2,p1,f0,f1].
        if(timeline.size() > 0 && futureMixes.size() > 0) {
            timeline.remove(0);// remove player_mix
        }
        Collections.reverse(timeline);
        timeline.addAll(futureMixes);
        return timeline;
    }

    private List<Mix> getFutureMixes() {
        MixSet futureMixset = mixSetsController.getMixSetById(futureSmartId);
        return futureMixset != null ? futureMixset.getMixes() : new ArrayList<>();
    }

    private List<Mix> getPastMixes() {
        MixSet pastMixset = mixSetsController.getMixSetById(pastSmartId);
        return pastMixset != null ? pastMixset.getMixes() : new ArrayList<>();
    }

    /**
     * Resets the timeline data/cache
     */
    public void reset() {
        clearMixSets();
        futureSmartId = null;
        pastSmartId = null;
        haveFuture = true;
        havePast = true;
        mListener = null;
    }

    public boolean isFuture(int position) {
        return position > getCenteredPosition();
    }

    public boolean isPast(int position) {
        return position < getCenteredPosition();
    }

    public boolean isNearLast(int position, int nearEndRange) {
        // With 10 items and a range of 3, positions 7, 8 and 9 count as near the end.
        return position > (getTimeline().size() - 1) - nearEndRange;
    }

    public boolean isNearFirst(int position, int nearEndRange) {
        return position < nearEndRange;
    }

    public boolean canLoadMorePast() {
        return this.havePast;

    }

    public boolean canLoadMoreFuture() {
        return this.haveFuture;
    }

    public void loadMoreFuture() {
        // Pages using the smart set id of the last timeline mix; fixMixSmartId rewrites these ids
        // on player mix sets.
        if(getTimeline().size() > 0) {
            requestNextPage(getTimeline().get(getTimeline().size() - 1).smartSetId);
        }
    }

    public void loadMorePast() {
        requestNextPage(pastSmartId);
    }

    private void requestNextPage(String smartSetId) {
        if (smartSetId == null) {
            // A null id sends no request, but listeners are still notified.
            notifyTimeLineChange();
        } else {
            mixSetsController.requestNextPage(smartSetId);
        }
    }

    @Override
    public void onDataSetChanged(Actions action, Bundle extras) {
        if (action.equals(Actions.GET_HOME_MOBILE) ||
                action.equals(Actions.GET_HOME_TIMELINE)) {
            refresh(DorbevanApp.getInstance().getHomeController().getTrunk());
        } else if (action.equals(Actions.GET_MIX_SET)) {
            // An absent id defaults to the empty string, which is then ignored.
            String smartId = extras.getString("com.dorbevan.EXTRA_MIX_SET_SMART_ID", "");
            if (!smartId.equals(""))
                onTimelineMixSetUpdated(smartId);
        }
    }

    private void onTimelineMixSetUpdated(String smartId) {
        MixSet mixSet = mixSetsController.getMixSetById(smartId);
        if (smartId.equals(pastSmartId)) {
            // A missing next page path means there is nothing more to load in that direction.
            havePast = mixSet.pagination.next_page_path != null;
        }
        if (smartId.equals(futureSmartId)) {
            haveFuture = mixSet.pagination.next_page_path != null;
        }
        notifyTimeLineChange();
    }

    @Override
    public void onDataSetLoading(Actions action, Bundle extras) {

    }

    @Override
    public void onDataFetchFailed(int httpCode, String errorMessageFromAPI) {

    }

    public int getCenteredPosition() {
        List<Mix> pastMixes = getPastMixes();
        // This is the index of the last past mix, or 0 when there are none. In the [p2,p1,f0,f1]
        // example with three past mixes it is 2, which points at f0.
        return pastMixes.isEmpty() ? 0 : pastMixes.size() - 1;
    }

    /**
     * Strips the "#PLAYER_MIX" suffix from the mix set's smart id
     * and applies the result to all of its mixes.
     *
     * @param mixSet to fix
     */
    public void fixMixSmartId(MixSet mixSet) {
        if (mixSet != null && mixSet.smart_id != null) {
            // For example, "abc#PLAYER_MIX" becomes "abc". replace removes every occurrence, and
            // then each mix in the set gets the new id.
            if (mixSet.smart_id.endsWith("#PLAYER_MIX")) {
                mixSet.smart_id = mixSet.smart_id.replace("#PLAYER_MIX", "");
                overrideSmartId(mixSet.smart_id, mixSet.mixes);
            }
        } else {
            Timber.e("Warning: fixMixSmartId(MixSet) is null, skipping…");
        }
    }

    public void setListener(TimelineListener listener) {
        mListener = listener;
    }

    public String getPastSmartId() {
        return pastSmartId;
    }
}
