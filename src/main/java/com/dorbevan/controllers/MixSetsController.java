package com.dorbevan.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorbevan.R;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.commons.DorbevanAPIConstants;
import com.dorbevan.commons.Objects;
import com.dorbevan.commons.model.Filters;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Pagination;
import com.dorbevan.commons.model.apiresponses.NewMixSetResponse;
import com.dorbevan.commons.model.v3.MixSet;
import com.dorbevan.commons.ui.fonts.FontHelper;
import com.dorbevan.core.Actions;
import com.dorbevan.database.LastMixSQLManager;
import com.dorbevan.enums.MixSetSort;
import com.dorbevan.ui.listeners.ActiveMixChangeListener;
import com.dorbevan.ui.listeners.DataChangeListener;
import com.dorbevan.util.MixSetUtils;
import com.dorbevan.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * The MixSetsController class is responsible for the management of
 * {@link com.dorbevan.commons.model.v3.MixSet MixSets}.
 * <p/>
 * <p/>
 * It manages the loading of {@link com.dorbevan.commons.model.v3.MixSet MixSets},
 * through their smart_id.
 * <p/>
 * It implements a caching strategy, which is where the {@link com.dorbevan.commons.model.v3.MixSet MixSets}
 * are stored.
 * <p/>
 * Each time this cache misses, it triggers a request to fetch them.
 * <p/>
 * It holds the logic to purge cached sets, to avoid duplicate mixes, to keep track of the Active Mix and to persist the last played Mix.
 * <p/>
 * In order to retrieve data from {@link com.dorbevan.commons.model.v3.MixSet MixSets} it
 * provides many methods to get a specific Mix or all the Mixes from the {@link com.dorbevan.commons.model.v3.MixSet}.
 */
public class MixSetsController extends BaseDataController<DataChangeListener> {

    /**
     * Listeners are added and removed under this list's own monitor, and each notification
     * iterates over a snapshot taken under the same monitor.
     */
    protected final List<ActiveMixChangeListener> mActiveMixChangedListeners = Collections.synchronizedList(new ArrayList<ActiveMixChangeListener>());
    /**
     * Index from a mix web_path to its mix id. updateMixIndices fills it; removeMixSetData, purge
     * and reset remove entries. When two sets hold the same path, the set indexed last wins.
     */
    private final ConcurrentHashMap<String, Integer> mMixSetsPathToIdMap;
    private final ConcurrentHashMap<String, MixSet> mMixSetsMap;
    /**
     * Page paths already fetched. requestNextPage refuses to fetch any path listed here. purge
     * empties it completely, and clearMixSet removes the entries for one set.
     */
    private final Set<String> pagesLoaded = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Serializes requestSetById and the synchronous part of toggleMixLike. The set map has its own
     * monitor.
     */
    private final Object lock = new Object();
    private final FontHelper mFontHelper;
    private Mix mActiveMix;
    private String mActiveSmartId;
    /**
     * getMixSetById writes this on every non-null lookup. canRemove keeps the set it names during
     * a purge.
     */
    private String mLastAccessedSmartMixSetId;
    private LastMixSQLManager mLastMixSQLManager;

    /**
     * Next-page path of the request in flight, or null. Repeated requestNextPage calls for the
     * same path return early while it is set.
     */
    private String currentRequest;

    /**
     * The Last Mix Sql manager is the layer used to persist
     * and read the last played mix.
     */
    public MixSetsController(Context context) {
        super(context);

        mMixSetsPathToIdMap = new ConcurrentHashMap<>();
        mMixSetsMap = new ConcurrentHashMap<>();
        mLastMixSQLManager = new LastMixSQLManager(context);
        mFontHelper = new FontHelper();
    }

    /**
     * Null listeners and listeners already registered are ignored, so each listener is notified at
     * most once per change.
     */
    public void addActiveMixChangedListener(ActiveMixChangeListener listener) {
        synchronized (mActiveMixChangedListeners) {
            if (listener != null && !mActiveMixChangedListeners.contains(listener)) {
                mActiveMixChangedListeners.add(listener);
            }
        }
    }

    public void removeActiveMixChangedListener(ActiveMixChangeListener listener) {
        synchronized (mActiveMixChangedListeners) {
            if (listener != null) {
                mActiveMixChangedListeners.remove(listener);
            }
        }
    }

    /**
     * Mixes are compared by id only. getActiveMix may load the persisted mix to answer this.
     */
    public boolean isThisTheCurrentMix(Mix mix) {
        return mix != null && mApp.getAppData() != null && getActiveMix() != null && mix.id == getActiveMix().id;
    }

    /**
     * Fetches the next page of a cached set, or the whole set when it is not cached. Every path
     * that fetches nothing notifies NO_ACTION, except a duplicate of the request in flight.
     */
    public void requestNextPage(final String smartId) {

        // A null id still notifies listeners, with a null smart id in the bundle.
        if (smartId == null) {
            notifyNothingToLoad(null);
            return;
        }

        final MixSet set = getMixSetById(smartId);

        // An uncached set is loaded whole by requestSetById rather than paged.
        if (set == null) {
            requestSetById(smartId);
            return;
        }

        if(set.pagination != null) {

            // Check if we're downloading all of the pages.  If there's no next page, notify that there's nothing to load
            if (set.pagination.next_page_path == null) {
                notifyNothingToLoad(smartId);
                return;
            }

            // Check that we haven't already loaded this page.  If we have, notify that there's nothing to load
            if (pagesLoaded.contains(set.pagination.next_page_path)) {
                notifyNothingToLoad(smartId);
                return;
            }

            // Returns without notifying, because the pending callback notifies when its response
            // arrives.
            if (currentRequest != null && currentRequest.equals(set.pagination.next_page_path)) {
                return;
            }

            final DorbevanApi api = new DorbevanApi(mApp);

            E8Callback<NewMixSetResponse> myCallback = new E8Callback<NewMixSetResponse>() {

                @Override
                public void success(NewMixSetResponse newMixes, int httpStatus) {
                    if (newMixes != null) {
                        if (newMixes.mix_set != null && newMixes.mix_set.pagination != null && newMixes.mix_set.mixes != null) {

                            // The local smart id is forced onto the response so that updateMixSet
                            // merges into the cached set rather than creating an entry under the
                            // server's id.
                            if(!Objects.equals(newMixes.mix_set.smart_id,set.smart_id)){
                                Timber.e("Smart ids do not match - changing response smart id to local");
                                newMixes.mix_set.smart_id = set.smart_id;
                            }

                            // Marks the in-flight path as loaded before freeing the slot, so this
                            // page is never requested again.
                            pagesLoaded.add(currentRequest);
                            currentRequest = null;

                            updateMixSet(newMixes.mix_set);
                            notifyMixSetLoadSuccess(smartId);
                            return;
                        }
                    }
                    currentRequest = null;
                    notifyNothingToLoad(smartId);
                }
            };

            // Sets whose smart id contains "social_feed" are flagged to the API call.
            api.nextMixsetPage(set.pagination.next_page_path, set.smart_id.contains("social_feed"), myCallback);

            // Recorded so later calls for the same path stop at the check above until the response
            // arrives.
            currentRequest = set.pagination.next_page_path;
        } else {
            notifyNothingToLoad(smartId);
        }
    }

    /**
     * Listeners get NO_ACTION, and all of them share one bundle carrying the smart id.
     */
    private void notifyNothingToLoad(String smartSetId) {
        synchronized (mListeners) {
            CopyOnWriteArrayList<DataChangeListener> listeners = new CopyOnWriteArrayList<>(mListeners);
            Bundle bundle = getBundleForMixSet(smartSetId);
            for (DataChangeListener dataChangeListener : listeners) {
                if (dataChangeListener != null) {
                    dataChangeListener.onDataSetChanged(Actions.NO_ACTION, bundle);
                }
            }
        }
    }

    /**
     * Returns the set's own list, not a copy, or null when the set or its list is absent. The
     * lookup also updates mLastAccessedSmartMixSetId.
     */
    public List<Mix> getMixesFromSet(String smartId) {

        List<Mix> mixes = null;

        MixSet set = getMixSetById(smartId);

        if (set != null && set.mixes != null) {
            mixes = set.mixes;
        }
        return mixes;
    }

    /**
     * Searches the active set's list when its smart id matches ignoring case, otherwise the named
     * set. Returns the first mix with the id, or null.
     */
    public Mix getMix(String smartId, int mixId) {
        MixSet activeMixSet = getMixSetById(mActiveSmartId);

        List<Mix> mixes;

        if (activeMixSet != null && activeMixSet.mixes != null && activeMixSet.smart_id.equalsIgnoreCase(smartId)) {
            mixes = activeMixSet.mixes;
        } else {
            mixes = getMixesFromSet(smartId);
        }

        if (mixes != null) {
            for (Mix mix : mixes) {
                if (mix.id == mixId) {
                    return mix;
                }
            }
        }

        return null;
    }

    /**
     * With useOptimization true, the active set's list is searched whatever smartId says. The
     * named set is used only as the fallback.
     */
    public Mix getMixFromSet(String smartId, int mixId, boolean useOptimization) {

        MixSet activeMixSet = getMixSetById(mActiveSmartId);

        List<Mix> mixes;

        if (activeMixSet != null && activeMixSet.mixes != null && useOptimization) {
            mixes = activeMixSet.mixes;
        } else {
            mixes = getMixesFromSet(smartId);
        }


        if (mixes != null) {
            synchronized (mMixSetsMap) {
                for (Mix mix : mixes) {
                    if (mix.id == mixId) {
                        return mix;
                    }
                }
            }
        }
        return null;
    }

    public Mix getMixFromSet(String smartId, int mixId) {
        return getMixFromSet(smartId, mixId, false);
    }

    /**
     * True only when the mix is found and is not the last entry. The first entry with the id
     * decides.
     */
    public boolean hasNextMixInSet(String smartId, int mixId) {

        List<Mix> mixes = getMixesFromSet(smartId);

        if (mixes != null) {
            synchronized (mMixSetsMap) {
                for (int i = 0; i < mixes.size(); i++) {
                    Mix mix = mixes.get(i);
                    if (mixId == mix.id) {
                        return i + 1 < mixes.size();
                    }
                }
            }
        }

        return false;
    }


    /**
     * When the matching mix is last, the caught index error lets the loop continue to a later
     * entry with the same id. Otherwise returns null.
     */
    public Mix getNextMixInSet(String smartId, int mixId) {

        List<Mix> mixes = getMixesFromSet(smartId);

        if (mixes != null) {
            synchronized (mMixSetsMap) {
                for (int i = 0; i < mixes.size(); i++) {
                    Mix mix = mixes.get(i);
                    if (mixId == mix.id) {
                        try {
                            return mixes.get(i + 1);
                        } catch (IndexOutOfBoundsException e) {
                            continue;
                        }
                    }
                }
            }
        }

        return null;
    }

    public void requestSetById(String smartId, boolean fetchWhetherCacheHasValue) {
        requestSetById(smartId, fetchWhetherCacheHasValue, null);
    }

    /**
     * On a cache miss or a forced fetch, the old mixes and their path entries are cleared before
     * fetching. A hit notifies success at once and passes the callback a new MixSet built from the
     * cached one.
     */
    public void requestSetById(String smartId, boolean fetchWhetherCacheHasValue, ObjectCallback<MixSet> objectCallback) {
        synchronized (lock) {
            MixSet mixSet = getMixSetById(smartId);

            if (mixSet == null || fetchWhetherCacheHasValue) {
                removeMixSetData(smartId);
                removeLoadedPages(smartId);
                fetchSetById(smartId, fetchWhetherCacheHasValue, objectCallback);
            } else {
                notifyMixSetLoadSuccess(smartId);

                if (objectCallback != null) {
                    objectCallback.onObject(new MixSet(mixSet));
                }
            }
        }
    }

    /**
     * Keeps the set object and its pagination in the cache. Only its mixes and their path index
     * entries are removed.
     */
    private void removeMixSetData(String smartId) {

        if (smartId == null) {
            return;
        }

        MixSet set = getMixSetById(smartId);

        if (set == null) {
            return;
        }

        List<Mix> mixes = getMixesFromSet(smartId);

        if (mixes != null) {
            synchronized (mMixSetsMap) {
                for (int i = mixes.size() - 1; i >= 0; i--) {
                    mMixSetsPathToIdMap.remove(mixes.get(i).web_path);
                }
            }
        }

        set.mixes.clear();
    }

    public void requestSetById(String smartId) {
        requestSetById(smartId, false);
    }

    private void removeLoadedPages(String smartId) {
        if (smartId == null) {
            return;
        }
        synchronized (pagesLoaded) {
            Iterator<String> iterator = pagesLoaded.iterator();
            while (iterator.hasNext()) {
                String entry = iterator.next();
                if (entry != null && entry.contains(smartId)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns the relative name, or else the name,
     * of a Mix Set that was previously loaded.
     *
     * @param smartId , the smart id of the set.
     * @return , a relative name, a name, or an empty string if none is found.
     */
    public String getTitle(String smartId) {
        // relative_name wins over name. Null ids, unknown sets and sets with neither name give "".
        if (smartId != null) {
            MixSet activeSet = getMixSetById(smartId);
            if (activeSet != null) {
                if (activeSet.relative_name != null) {
                    return activeSet.relative_name;
                } else if (activeSet.name != null) {
                    return activeSet.name;
                }
            }
        } else {
            return "";
        }

        return "";
    }

    /**
     * Returns the cached set's own map, or null.
     */
    public HashMap<String, String> getSetTargetingParamsById(String smartId) {

        HashMap<String, String> targetingParams = null;

        if (smartId != null) {
            MixSet activeSet = getMixSetById(smartId);
            if (activeSet != null) {
                targetingParams = activeSet.targeting_params;
            }
        }
        return targetingParams;
    }

    /**
     * Listeners see the loading state before the request starts.
     */
    public void fetchSetById(final String smartId, boolean fetchWhetherCacheHasValue, final ObjectCallback<MixSet> objectCallback) {

        //First we notify all the listeners that a set is loading
        notifyMixSetLoading(smartId);

        DorbevanApi api = new DorbevanApi(mApp);
        E8Callback<NewMixSetResponse> myCallback = new E8Callback<NewMixSetResponse>() {

            @Override
            public void success(NewMixSetResponse mixSetResponse, int httpStatus) {
                if (mixSetResponse != null && mixSetResponse.mix_set != null) {

                    // The response is stored under the requested id, whatever the server called
                    // it.
                    mixSetResponse.mix_set.smart_id = smartId;
                    setMixSet(mixSetResponse.mix_set);
                    updateMixIndices(smartId);
                    // Marks the first page as loaded so requestNextPage will not fetch it again.
                    // For smart id "liked:5" the key is "/mix_sets/liked:5?page_type=1&per_page="
                    // followed by PER_FIRST_PAGE.
                    final String firstPage = "/mix_sets/" + mixSetResponse.mix_set.smart_id + "?page_type=1&per_page=" + DorbevanAPIConstants.PER_FIRST_PAGE;
                    pagesLoaded.add(firstPage);

                    notifyMixSetLoadSuccess(mixSetResponse.mix_set.smart_id);
                    if (objectCallback != null) {
                        objectCallback.onObject(new MixSet(mixSetResponse.mix_set));
                    }
                }
            }
        };

        api.mixset(smartId, myCallback);
    }

    /**
     * set must be non-null. An existing set is replaced only when overwriteOldSet is true, and it
     * is indexed and marked first-page-loaded the same way as a fetched set.
     */
    public void addMixSet(MixSet set, boolean overwriteOldSet) {
        if (getMixSetById(set.smart_id) == null || overwriteOldSet) {
            removeMixSetData(set.smart_id);
            setMixSet(set);
            updateMixIndices(set.smart_id);
            String pageKey = "/mix_sets/" + set.smart_id + "?page_type=1&per_page=" + DorbevanAPIConstants.PER_FIRST_PAGE;
            pagesLoaded.add(pageKey);
        }
    }

    /**
     * Same as the overload below, plus an "is_active_mix" flag in the bundle.
     */
    private void notifyMixSetLoadSuccess(String smartId, boolean isActiveMix) {
        synchronized (mListeners) {
            CopyOnWriteArrayList<DataChangeListener> listeners = new CopyOnWriteArrayList<>(mListeners);
            Bundle bundle = getBundleForMixSet(smartId);
            bundle.putBoolean("is_active_mix", isActiveMix);
            for (DataChangeListener dataChangeListener : listeners) {
                if (dataChangeListener != null) {
                    dataChangeListener.onDataSetChanged(Actions.GET_MIX_SET, bundle);
                }
            }
        }
    }

    private void notifyMixSetLoadSuccess(String smartId) {
        synchronized (mListeners) {
            CopyOnWriteArrayList<DataChangeListener> listeners = new CopyOnWriteArrayList<>(mListeners);
            Bundle bundle = getBundleForMixSet(smartId);
            for (DataChangeListener dataChangeListener : listeners) {
                if (dataChangeListener != null) {
                    dataChangeListener.onDataSetChanged(Actions.GET_MIX_SET, bundle);
                }
            }
        }
    }

    private void notifyMixSetLoading(String smartId) {
        synchronized (mListeners) {
            CopyOnWriteArrayList<DataChangeListener> listeners = new CopyOnWriteArrayList<>(mListeners);
            Bundle bundle = getBundleForMixSet(smartId);
            for (DataChangeListener dataChangeListener : listeners) {
                if (dataChangeListener != null) {
                    dataChangeListener.onDataSetLoading(Actions.GET_MIX_SET, bundle);
                }
            }
        }
    }

    private Bundle getBundleForMixSet(String smartId) {
        Bundle bundle = new Bundle();
        bundle.putString("com.dorbevan.EXTRA_MIX_SET_SMART_ID", smartId);
        return bundle;
    }

    /**
     * Returns the position of a mix in a set
     * that was previously loaded.
     *
     * @param smartId , the smart id set id.
     * @param id,     the mix id.
     * @return , the position of the mix in the set, or -1 if the
     * set id is null or the mix id is zero or less.
     */
    public int getMixPositionInSet(String smartId, int id) {
        if (smartId == null) {
            Timber.e("Attempted to get the position of the next mix but the Set Id is null @ MixSetsController->getMixPositionInSet()");
            return -1;
        }

        if (id <= 0) {
            Timber.e("Attempted to get the position of the next mix but the Mix Id is zero or less @ MixSetsController->getMixPositionInSet()");
            return -1;
        }

        return MixSetUtils.findPosition(getMixSetById(smartId), id);
    }

    /**
     * This is a little bit hacky. Call this only as a last case scenario.
     * It basically iterates over all the cached sets until
     * it finds a matching mix.
     *
     * @param path Path of the wanted mix to be found
     * @return {@link Mix}, the mix if exists in cache or null if no matching
     * path where found.
     */
    public Mix getMixByWebPath(String path) {

        if (path == null) {
            return null;
        }

        int id = 0;

        try {
            // An unknown path unboxes a null Integer, which throws; the catch turns that into 0,
            // meaning not found.
            id = mMixSetsPathToIdMap.get(path);
        } catch (NullPointerException e) {
            id = 0;
        }

        // Every cached set is scanned. Each getMixFromSet call also moves
        // mLastAccessedSmartMixSetId to the set visited.
        if (id > 0) {
            synchronized (mMixSetsMap) {
                for (Map.Entry<String, MixSet> stringMixSetEntry : this.mMixSetsMap.entrySet()) {
                    Mix mix = getMixFromSet(stringMixSetEntry.getKey(), id);
                    if (mix != null) {
                        return mix;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Mixes that are null or lack a web_path are neither indexed nor tagged with the set id.
     */
    private void updateMixIndices(String smartId) {
        List<Mix> mixes = getMixesFromSet(smartId);

        if (mixes != null) {
            synchronized (mMixSetsMap) {
                for (Mix mix : mixes) {
                    if (mix != null && mix.web_path != null) {
                        mMixSetsPathToIdMap.put(mix.web_path, mix.id);
                        mix.smartSetId = smartId;
                    }
                }
            }
        }
    }

    /**
     * Updates the mix set inside this controller
     * with values from the set provided if the ids
     * match, otherwise this acts like {@link #setMixSet(com.dorbevan.commons.model.v3.MixSet)}.
     * This will only add mixes that are not in the original set.
     *
     * @param set value with which to update the hashmap.
     */

    public void updateMixSet(MixSet set) {

        if (set == null || set.mixes == null) {
            return;
        }

        synchronized (mMixSetsMap) {
            MixSet original = getMixSetById(set.smart_id);

            if (original != null) {
                original.name = set.name;
                original.pagination = set.pagination;
                original.relative_name = set.relative_name;
                original.smart_type = set.smart_type;

                for (Mix mix : set.mixes) {
                    mix.smartSetId = set.smart_id;
                    mix.name = mFontHelper.checkForInvalidChars(mix.name);
                    if (!original.mixes.contains(mix)) {
                        original.mixes.add(mix);
                    }
                }

                mMixSetsMap.put(original.smart_id, original);
            } else {
                setMixSet(set);
            }
        }
    }

    /**
     * This method adds the set to the hash map
     * that is kept by this controller, tagging each
     * of its mixes with the set's smart id.
     *
     * @param set original set.
     */
    public void setMixSet(MixSet set) {

        if (set == null) {
            return;
        }

        synchronized (mMixSetsMap) {
            for (Mix m : set.mixes) {
                m.smartSetId = set.smart_id;
                m.name = mFontHelper.checkForInvalidChars(m.name);
            }

            mMixSetsMap.put(set.smart_id, set);
        }
    }


    /**
     * Persists the last played mix into the DB or
     * erase it from the DB if mix is null.
     *
     * @param mix , the last played mix or null to erase from table.
     */
    public void persistLastPlayedMix(Mix mix, String smartId) {

        if (mLastMixSQLManager == null) {
            mLastMixSQLManager = new LastMixSQLManager(mApp);
        }

        if (mix != null) {
            if (smartId != null) {
                mix.smartSetId = smartId;
            }
            mLastMixSQLManager.addMix(mix);
        } else {
            mLastMixSQLManager.emptyTable();
        }
    }

    /**
     * Every non-null lookup, including ones made only to read, marks that set as last accessed and
     * so protects it from purge.
     */
    public MixSet getMixSetById(String smartId) {
        if (smartId != null) {
            mLastAccessedSmartMixSetId = smartId;
            return mMixSetsMap.get(smartId);
        } else {
            return null;
        }
    }

    public Mix getLastPersistedMix() {
        if (mLastMixSQLManager == null) {
            mLastMixSQLManager = new LastMixSQLManager(mApp);
        }
        return mLastMixSQLManager.getMix();
    }

    /**
     * Adds Mixes to the model from a filter object.
     *
     * @param filters
     */
    public void addMixFromFilter(Filters filters) {

        Timber.d("##FILTER### adding mixes from filter");

        if (filters != null && filters.mix_set != null && filters.mix_set.mixes != null) {
            Timber.d("##FILTER### getting mixset for smartId %s", filters.mix_set.smart_id);
            Timber.d("##FILTER### mixes length: %d", filters.mix_set.mixes.size());
            MixSet set;

            if ((set = getMixSetById(filters.mix_set.smart_id)) != null) {
                removeMixSetData(filters.mix_set.smart_id);
            } else {
                // An uncached set is taken from the filter as it is and stored by updateMixSet.
                set = filters.mix_set;
            }

            updateMixSet(filters.mix_set);
            updateMixIndices(set.smart_id);
        }
    }

    /**
     * Creates a similar mix set using mix mId.
     * <p/>
     * The set path has the form /mix_sets/similar:{mix id}:seed
     *
     * @param mId
     * @return mixSet's smartId
     */
    public String createSimilarSetWithFirstMixUsingId(int mId, String mixName) {
        Mix m = new Mix();
        m.id = mId;
        m.name = mixName;
        return createSimilarSetWithFirstMix(m, mixName, false);
    }

    public String createSimilarSetWithFirstMix(Mix m) {
        return createSimilarSetWithFirstMix(m, null, true);
    }

    public String createSimilarSetWithFirstMix(Mix m, String mixName, boolean addFirstToSet) {
        if (m != null) {
            Mix mix = Utils.shallowCopy(m);
            // For mix 42 the id is "similar:42:seed", and the first page path below becomes
            // "/mix_sets/similar:42:seed.json?page_type=1&per_page=12".
            String similarSmartId = "similar:" + mix.id + ":seed";

            // An existing similar set is returned untouched. The name and first mix are not
            // reapplied.
            if (getMixSetById(similarSmartId) != null) {
                return similarSmartId; //hasn't changed
            }

            MixSet set = new MixSet();
            if (mixName == null) {
                set.name = mApp.getResources().getString(R.string.similar_to) + " " + mix.name;
            } else {
                set.name = mixName;
            }
            set.smart_id = similarSmartId;
            set.smart_type = "similar";
            String mix_set_path = "/mix_sets";
            set.path = mix_set_path + "/" + set.smart_id;

            set.pagination = new Pagination();
            set.pagination.next_page_path = "/mix_sets/" + similarSmartId + ".json?page_type=1&per_page=12";

            set.mixes = new ArrayList<>();
            mix.smartSetId = similarSmartId;
            if (addFirstToSet) {
                set.mixes.add(0, mix);
            }

            // The set must be cached before requestNextPage. Otherwise that call would take the
            // uncached branch and request the whole set instead of its first page.
            mMixSetsMap.put(set.smart_id, set);
            updateMixIndices(set.smart_id);
            requestNextPage(set.smart_id);

            return set.smart_id;
        } else {
            return null;
        }
    }


    @Override
    public void reset() {
        mMixSetsMap.clear();
        mMixSetsPathToIdMap.clear();
        pagesLoaded.clear();
        mActiveMix = null;
        mActiveSmartId = null;
        currentRequest = null;
    }


    /**
     * pagesLoaded is emptied for every set, including the ones kept, so their pages can be
     * requested again.
     */
    @Override
    public void purge() {
        if (!canPurge()) {
            return;
        }

        synchronized (mMixSetsMap) {
            pagesLoaded.clear();

            Iterator<Map.Entry<String, MixSet>> iterator = mMixSetsMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, MixSet> entry = iterator.next();
                if (canRemove(entry.getKey())) {
                    // getMixesFromSet overwrites the last-accessed id. It is restored so that
                    // later canRemove checks still protect the set the app last used.
                    String smartIdBeforePurge = mLastAccessedSmartMixSetId;
                    List<Mix> mixes = getMixesFromSet(entry.getKey());
                    mLastAccessedSmartMixSetId = smartIdBeforePurge;

                    if (mixes != null) {
                        for (int i = mixes.size() - 1; i >= 0; i--) {
                            Mix m = mixes.get(i);
                            mMixSetsPathToIdMap.remove(m.web_path);
                        }
                    }

                    // Removal through the entry-set iterator is allowed on a ConcurrentHashMap.
                    iterator.remove();
                }
            }

            mLastPurge = DateTime.now();
        }
    }

    /**
     * Keeps the last accessed set, the set named by mActiveSmartId and the active mix's own set.
     * Any other non-null id may be removed.
     */
    private boolean canRemove(String smartId) {
        if (smartId != null &&
            (mLastAccessedSmartMixSetId == null || !mLastAccessedSmartMixSetId.equals(smartId)) &&
            (mActiveSmartId == null || !mActiveSmartId.equals(smartId)) &&
            (mActiveSmartId == null || mMixSetsMap.get(mActiveSmartId) == null || !mMixSetsMap.get(mActiveSmartId).smart_id.equals(smartId)) &&
            (mActiveMix == null || mActiveMix.smartSetId == null || !mActiveMix.smartSetId.equals(smartId)))
            {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the current active mix.
     *
     * @return , {@link com.dorbevan.commons.model.Mix}, the current playing mix.
     */
    public Mix getActiveMix() {
        if (mActiveMix == null) {
            mActiveMix = getLastPersistedMix();
        }

        if (mActiveMix == null) {
            Timber.e("We are returning a null active mix!");
        }

        return mActiveMix;
    }

    /**
     * Sets the current active mix.
     *
     * @param activeMix , {link Mix}, the current playing mix.
     */
    public void setActiveMix(Mix activeMix) {

        // Clears the active state and erases the persisted mix.
        if (activeMix == null) {
            mActiveMix = null;
            mActiveSmartId = null;
            mActiveSmartId = null;
            persistLastPlayedMix(null, null);
        } else {
            final int oldMixId;
            final String oldSmartId;

            // The previous mix id and set are captured for the listeners; they are 0 and null when
            // no mix was active.
            if (mActiveMix != null) {
                oldMixId = mActiveMix.id;
                oldSmartId = mActiveMix.smartSetId;
            } else {
                oldMixId = 0;
                oldSmartId = null;
            }

            this.mActiveMix = activeMix;

            // A mix without a set gets a similar set seeded with itself.
            if (mActiveMix.smartSetId == null) {
                mActiveSmartId = createSimilarSetWithFirstMix(mActiveMix);
            } else {
                mActiveSmartId = mActiveMix.smartSetId;
                if (getMixSetById(mActiveMix.smartSetId) == null) {
                    fetchSetById(mActiveSmartId, true);
                }
            }

            // The mix is persisted and put at the top of the listened set before listeners hear of
            // the change.
            persistLastPlayedMix(mActiveMix, mActiveSmartId);
            manuallyAddMixToListenedSet(mActiveMix);
            // The is_active_mix notice is sent only when the active set is already cached.
            if (getMixSetById(mActiveSmartId) != null) {
                notifyMixSetLoadSuccess(mActiveSmartId, true);
            }
            // Listeners run on a new thread, not the caller's, while that thread holds the
            // listener list's monitor.
            new Thread() {
                @Override
                public void run() {
                    synchronized (mActiveMixChangedListeners) {
                        CopyOnWriteArrayList<ActiveMixChangeListener> activeMixListeners = new CopyOnWriteArrayList<>(mActiveMixChangedListeners);
                        for (ActiveMixChangeListener changedListener : activeMixListeners) {
                            changedListener.onActiveMixChanged(oldMixId, oldSmartId);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Resets all the active mixes
     */
    public void resetActiveMix() {
        setActiveMix(null);
        setActiveSmartId(null);
    }

    /**
     * Only builds the id; no set is created here. For mixId 7 it returns "similar:7:seed", and it
     * retags the active mix only when one exists.
     */
    public String queueSimilar(int mixId) {
        String similarId = "similar:" + mixId + ":seed";
        if (getActiveMix() != null) {
            setActiveSmartId(similarId);
            getActiveMix().smartSetId = similarId;
        }
        return similarId;
    }

    public String getActiveSmartId() {
        return mActiveSmartId;
    }

    public void setActiveSmartId(String smartId) {
        this.mActiveSmartId = smartId;
    }

    /**
     * This method manually removes a mix from the
     * MixSet if it exists.
     *
     * @param mix , mix to be removed from the set
     * @param smartSetId , smart Id of the mix set
     */
    public void manuallyRemoveMixFromMixSetIfItExists(Mix mix, String smartSetId) {

        if (mix == null || smartSetId == null) {
            return;
        }

        MixSet listenedSet = getMixSetById(smartSetId);

        if (listenedSet != null && listenedSet.mixes != null) {

            synchronized (mMixSetsMap) {
                List<Mix> mixes = listenedSet.mixes;

                // Iterating backwards lets removals proceed without skipping entries. Every entry
                // with the mix id is removed.
                for (int i = mixes.size() - 1; i >= 0; i--) {
                    Mix m = mixes.get(i);
                    if (m.id == mix.id) {
                        listenedSet.mixes.remove(i);
                    }
                }
            }
        }
    }

    /**
     * This makes sure that when the user listens to a new
     * mix, it is added to the top of the list and does not
     * need a call to the server to reflect this change.
     *
     * @param mix , this is the mix being played.
     */
    public void manuallyAddMixToListenedSet(Mix mix) {

        if (mix == null) {
            return;
        }

        // Does nothing without a current user, or when the listened set is not cached.
        if (mApp.getAppData() == null || mApp.getAppData().currentUser == null) {
            return;
        }

        String listenedSmartId = getListenedSmartId();
        MixSet listenedSet = getMixSetById(listenedSmartId);

        if (listenedSet != null && listenedSet.mixes != null) {

            // Earlier copies are removed first, so the mix appears once, at the top. The instance
            // passed in is added, not a copy.
            manuallyRemoveMixFromMixSetIfItExists(mix, listenedSmartId);

            listenedSet.mixes.add(0, mix);
        }
    }

    /**
     * Manually adds a copy of a mix to the top of a set.
     *
     * @param m ,         , mix instance to be added to the set.
     * @param smartId , the smart id of the set to which add the mix
     */
    public void manuallyAddMixToSet(Mix m, String smartId) {
        if (m == null) {
            return;
        }

        MixSet listenedSet = getMixSetById(smartId);

        if (listenedSet != null && listenedSet.mixes != null) {
            Mix copy = Utils.deepCopy(m);
            copy.smartSetId = smartId;
            listenedSet.mixes.add(0, copy);
        }
    }

    /**
     * Sets the status of the liked-ness of a {@link com.dorbevan.commons.model.Mix}.
     * It will mark the mix as 'liked' in every set in which it exists.
     * <p/>
     * If the provided mix is null, this method will do nothing
     *
     * @param mix    This mix's status will be changed according to isLike
     * @param isLike Whether the mix is to be marked as 'liked' or 'not liked'
     */
    public void toggleMixLike(final Mix mix, final boolean isLike) {
        // The passed mix, the active mix with the same id and the match in the mix's own set
        // change before this returns. The sweep of all other cached sets runs later on an
        // AsyncTask.
        if (mix != null) {
            synchronized (lock) {
                mix.liked_by_current_user = isLike;

                Mix active = getActiveMix();
                if (active != null && active.id == mix.id) {
                    active.liked_by_current_user = isLike;
                }

                MixSet set = getMixSetById(mix.smartSetId);

                if (set != null && set.mixes != null && set.mixes.size() != 0) {
                    synchronized (mMixSetsMap) {
                        // indexOf matches by Mix.equals, so the entry found may be a different
                        // instance from the one passed in.
                        int index = set.mixes.indexOf(mix);

                        if (index >= 0) {
                            set.mixes.get(index).liked_by_current_user = isLike;
                        }
                    }
                }
            }

            new AsyncTask<Mix, Void, Void>() {
                @Override
                protected Void doInBackground(Mix... params) {

                    synchronized (mMixSetsMap) {
                        // Iterates a snapshot of the cached sets.
                        for (MixSet copy : new CopyOnWriteArrayList<>(mMixSetsMap.values())) {
                            int index = copy.mixes.indexOf(mix);

                            if (index >= 0) {
                                copy.mixes.get(index).liked_by_current_user = isLike;
                            }
                        }
                    }

                    return null;
                }
            }.execute(mix);
        }
    }

    /**
     * Unlike getTitle, this returns only relative_name, which is null for a cached set without
     * one.
     */
    public String getSetTitle(String smartId) {
        if (smartId != null) {
            MixSet activeSet = getMixSetById(smartId);
            if (activeSet != null) {
                return activeSet.relative_name;
            }
        } else {
            return "";
        }

        return "";
    }

    /**
     * User 12 gives "liked:12". Without a current user it returns "liked:" alone. The feed and
     * listened ids below follow the same rule.
     */
    public String getLikedSmartId() {
        if (mApp.getAppData() != null && mApp.getAppData().currentUser != null) {
            return "liked:" + mApp.getAppData().currentUser.id;
        }
        return "liked:";
    }

    public String getFeedSmartId() {
        if (mApp.getAppData() != null && mApp.getAppData().currentUser != null) {
            return "social_feed:" + mApp.getAppData().currentUser.id;
        }
        return "social_feed:";
    }

    public String getListenedSmartId() {
        if (mApp.getAppData() != null && mApp.getAppData().currentUser != null) {
            return "listened:" + mApp.getAppData().currentUser.id;
        }
        return "listened:";
    }

    /**
     * A cached empty set counts as loadable. An uncached set gives false, and set.mixes must be
     * non-null.
     */
    public boolean canLoadMoreFuture(String smartId) {
        MixSet set = getMixSetById(smartId);

        if (set != null && set.mixes.size() == 0) {
            return true;
        }

        return (set !=null && set.pagination != null && set.pagination.next_page_path != null);
    }

    /**
     * Returns whether the mix is near the bottom of the set.
     * @param position is the current position at the set
     * @param threshold is the amount before the last mix in the set
     * @return <code>true</code> the mix position is near the bottom of the set.
     */
    public boolean isNearLast(String smartId, int position, int threshold) {
        MixSet set = getMixSetById(smartId);

        if (set == null || set.mixes.size() == 0) {
            Timber.v("isNearLast is null or empty for smartSetID: %s, position: %d", smartId, position);
            return false;
        }

        return (position > set.mixes.size() - 1 - threshold);
    }

    /**
     * Appending order to smart ID allows to store multiple types of mix_sets
     * (ie. :safe :recent :hot)
     *
     * @param smartId Smart ID for mix_set
     * @param sort    Sort used for mix_set
     * @return smart ID with sort appended
     */
    public String appendSortToSmartId(String smartId, MixSetSort sort) {
        // If smartId is empty, do not append anything
        if (TextUtils.isEmpty(smartId)) {
            return smartId;
        }

        boolean isSafe = false;

        // Reset any in case they are present, causing duplicates
        if (smartId.endsWith(":safe")) {
            smartId = smartId.replace(":safe", "");
            isSafe = true;
        }
        if (smartId.endsWith(":hot")) {
            smartId = smartId.replace(":hot", "");
        }
        if (smartId.endsWith(":popular")) {
            smartId = smartId.replace(":popular", "");
        }
        if (smartId.endsWith(":recent")) {
            smartId = smartId.replace(":recent", "");
        }

        // Append the actual sort
        switch (sort) {
            case HOT:
                smartId += ":hot";
                break;
            case POPULAR:
                smartId += ":popular";
                break;
            case RECENT:
                smartId += ":recent";
                break;
        }

        if (isSafe) {
            smartId += ":safe";
        }

        return smartId;
    }

    /**
     * Matching is by substring, so every loaded page path that contains smartId is removed. The
     * path index is not changed.
     */
    public void clearMixSet(String smartId) {
        if (smartId != null) {
            mMixSetsMap.remove(smartId);

            //If we don't remove the loaded entry, we may receive empty lists that will hide results
            Iterator<String> iterator = pagesLoaded.iterator();
            while (iterator.hasNext()) {
                String entry = iterator.next();
                if (entry == null || entry.contains(smartId)) {
                    iterator.remove();
                }
            }
        }
    }

    public void fetchSetById(String smartId, boolean fetchWhetherCacheHasValue) {}
}
