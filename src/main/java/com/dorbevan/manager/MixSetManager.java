/*
 * Loads pages of mixes for one listing kind chosen by a Bundle of options. Requests go through
 * GetMixesRequest with one internal callback, which forwards each response to the callbacks that
 * clients have added. The constructor reads the options, and EXTRA_MIX_SET_TYPE both selects the
 * listing and overrides some display flags. getMixSet() resets paging and requests page 1. On the
 * first successful response after that reset, the internal callback builds the title and copies
 * the tag cloud into tagManager. getMixSet(int) fetches later pages without resetting.
 */
package com.dorbevan.manager;

import android.content.Context;
import android.os.Bundle;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorbevan.api.requests.GetMixesRequest;
import com.dorbevan.enums.MixFilterType;
import com.dorbevan.model.MixSet;
import com.dorbevan.model.MixSetResponse;
import com.dorbevan.model.Tag;
import com.dorbevan.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixSetManager {

    /**
     * This is true from getMixSet() until a response carrying a mix set arrives. Only that first
     * response builds the title and reads the tag cloud.
     */
    public boolean initialRequest = true;
    /**
     * Counts responses that carried a mix set since the last reset. It is not the page number
     * requested.
     */
    public int pagesLoaded = 0;
    /**
     * Replaced by every successful response, so it holds only the most recent page.
     */
    public MixSet currentMixSet;
    public TagManager tagManager;
    public boolean showInfo = true;
    public boolean sortable = false;
    public boolean filterable = true;
    public boolean needLoggedIn = false;
    /**
     * Sent as the sort parameter by the sorted, search and browse listings. The Bundle can
     * override it.
     */
    public String mixSortType = "hot";
    /**
     * Values 2, 3 and 4 select the artist, description and general query keys. Any other value
     * adds no search term.
     */
    public int mixSearchType;
    public String mixSearchTerm;
    public String mixTags;
    public String mixSetType;
    private StringBuilder title;
    private Context mContext;
    private List<AjaxCallback<MixSetResponse>> callbacks;
    private AjaxCallback<MixSetResponse> internalCallback;

    /**
     * tagManager must exist before setMixSetOptions, which adds the option tags to it. The Bundle
     * must contain EXTRA_MIX_SET_TYPE, because that value is dereferenced without a null check.
     */
    public MixSetManager(Context context, Bundle options) {
        mContext = context;
        tagManager = new TagManager();
        setMixSetOptions(options);
        initCallbacks();
    }


    private void initCallbacks() {
        callbacks = new ArrayList<AjaxCallback<MixSetResponse>>();
        internalCallback = new AjaxCallback<MixSetResponse>() {

            @Override
            public void callback(String url, MixSetResponse response, AjaxStatus status) {
                // Responses without a mix set leave the page state untouched, but they are still
                // passed on to clients below.
                if (response != null && response.mix_set != null) {
                    currentMixSet = response.mix_set;
                    pagesLoaded++;
                    if (initialRequest) {
                        buildTitle();
                        parseTags();
                    }
                }
                // Clients run before initialRequest is cleared. During the first page they can
                // therefore read the new title and still see initialRequest as true.
                triggerCallbacks(url, response, status);

                // A failed first request leaves the flag set, so the next successful response
                // still builds the title.
                if (initialRequest && (response != null && response.mix_set != null)) {
                    initialRequest = false;
                }
            }
        };
    }

    public void addCallback(AjaxCallback<MixSetResponse> callback) {
        Logger.i("MixSetManager->Adding Callback");
        callbacks.add(callback);
    }

    /**
     * Only client callbacks are dropped. Requests still complete through the internal callback and
     * update the page state.
     */
    public void removeCallbacks() {
        Logger.i("MixSetManager->Removing Callbacks");
        callbacks.clear();
    }

    /**
     * Callbacks run in the order they were added; null entries are skipped.
     */
    private void triggerCallbacks(String url, MixSetResponse response, AjaxStatus status) {
        for (AjaxCallback<MixSetResponse> c : callbacks) {
            if (c != null) {
                c.callback(url, response, status);
            }
        }
    }

    private void setMixSetOptions(Bundle customOptions) {

        // Each flag defaults to its current field value, so a missing key keeps the initial value.
        showInfo = customOptions.getBoolean("EXTRA_MIXES_SHOW_INFO", showInfo);
        sortable = customOptions.getBoolean("EXTRA_MIXES_SORTABLE", sortable);
        filterable = customOptions.getBoolean("EXTRA_MIXES_FILTERABLE", filterable);
        needLoggedIn = customOptions.getBoolean("EXTRA_MIXES_NEED_LOGGED_IN", needLoggedIn);
        mixSortType = customOptions.getString("EXTRA_MIXES_SORT_TYPE") == null ? mixSortType : customOptions.getString("EXTRA_MIXES_SORT_TYPE");
        // A missing key gives 0, which matches no search key in getMixSet or buildTitle.
        mixSearchType = customOptions.getInt("EXTRA_MIXES_SEARCH_TYPE", 0);
        mixSearchTerm = customOptions.getString("EXTRA_MIXES_SEARCH_TERM") == null ? mixSearchTerm : customOptions.getString("EXTRA_MIXES_SEARCH_TERM");
        mixTags = customOptions.getString("EXTRA_MIXES_TAGS") == null ? mixTags : customOptions.getString("EXTRA_MIXES_TAGS");

        if (mixTags != null) {
            tagManager.addToCurrentTags(mixTags);
        }

        // These overrides run after the Bundle values and win over them. For example,
        // MIX_SET_SEARCH with EXTRA_MIXES_FILTERABLE set to true ends up not filterable and
        // sortable. Types not listed keep the Bundle values.
        mixSetType = customOptions.getString("EXTRA_MIX_SET_TYPE");
        if (mixSetType.equals("mix_feed")) {
            // the feed keeps the default options
        } else if (mixSetType.equals("history")) {
            filterable = false;
        } else if (mixSetType.equals("liked")) {
            filterable = true;
        } else if (mixSetType.equals("recommended")) {
            filterable = false;
        } else if (mixSetType.equals("featured")) {
            filterable = false;
            showInfo = false;
        } else if (mixSetType.equals("MIX_SET_SEARCH")) {
            filterable = false;
            sortable = true;
        } else if (mixSetType.equals("MIX_SET_BROWSE")) {
            sortable = true;
        }
    }

    /**
     * Stays empty until the first successful response after construction.
     */
    public String getTitle() {
        return title != null ? title.toString() : "";
    }

    /**
     * Starts over from page 1: it clears the page count and re-enables building the title.
     */
    public void getMixSet() {
        initialRequest = true;
        pagesLoaded = 0;
        getMixSet(mixSetType, 1);
    }

    public void getMixSet(int page) {
        getMixSet(mixSetType, page);
    }

    /**
     * A requestType that matches no branch sends nothing, so no callback fires. The history,
     * recommended and featured listings ignore the current tags; the other listings pass them when
     * any exist.
     */
    public void getMixSet(String requestType, int page) {
        GetMixesRequest request = new GetMixesRequest(mContext);
        if (requestType.equals("mix_feed")) {
            if (tagManager.hasAnyCurrentTags()) {
                request.getMixes(page, tagManager.currentTags, internalCallback, MixFilterType.FEED);
            } else {
                request.getMixes(page, internalCallback, MixFilterType.FEED);
            }
        } else if (requestType.equals("history")) {
            request.getMixes(page, internalCallback, MixFilterType.LISTENING_HISTORY);
        } else if (requestType.equals("liked")) {
            if (tagManager.hasAnyCurrentTags()) {
                request.getMixes(page, tagManager.currentTags, internalCallback, MixFilterType.LIKED);
            } else {
                request.getMixes(page, internalCallback, MixFilterType.LIKED);
            }
        } else if (requestType.equals("recommended")) {
            request.getMixes(page, internalCallback, MixFilterType.RECOMMENDED);
        } else if (requestType.equals("featured")) {
            request.getMixes(page, internalCallback, MixFilterType.FEATURED);
        } else if (requestType.equals("MIX_SET_ALL") || requestType.equals("MIX_SET_NEW") || requestType.equals("MIX_SET_HOT") || requestType.equals("MIX_SET_POPULAR")) {
            Map<String, String> mixesParams = new HashMap<String, String>();
            mixesParams.put("sort", mixSortType);
            if (tagManager.hasAnyCurrentTags()) {
                request.getMixes(page, tagManager.currentTags, internalCallback, mixesParams, MixFilterType.NORMAL_OR_SEARCH);
            } else {
                request.getMixes(page, internalCallback, mixesParams, MixFilterType.NORMAL_OR_SEARCH);
            }
        } else if (requestType.equals("MIX_SET_SEARCH")) {
            String searchQueryKey = null;
            // For example, type 2 with term abc sends sort=hot and q_artist=abc. Type 0 sends only
            // the sort parameter.
            switch (mixSearchType) {
                case 2:
                    searchQueryKey = "q_artist";
                    break;
                case 3:
                    searchQueryKey = "q_desc";
                    break;
                case 4:
                    searchQueryKey = "q";
                    break;
            }

            Map<String, String> mixesParams = new HashMap<String, String>();
            mixesParams.put("sort", mixSortType);
            if (searchQueryKey != null) {
                mixesParams.put(searchQueryKey, mixSearchTerm);
            }

            if (tagManager.hasAnyCurrentTags()) {
                request.getMixes(page, tagManager.currentTags, internalCallback, mixesParams, MixFilterType.NORMAL_OR_SEARCH);
            } else {
                request.getMixes(page, internalCallback, mixesParams, MixFilterType.NORMAL_OR_SEARCH);
            }
        } else if (requestType.equals("MIX_SET_BROWSE")) {
            Map<String, String> mixesParams = new HashMap<String, String>();
            mixesParams.put("sort", mixSortType);

            if (tagManager.hasAnyCurrentTags()) {
                request.getMixes(page, tagManager.currentTags, internalCallback, mixesParams, MixFilterType.NORMAL_OR_SEARCH);
            } else {
                request.getMixes(page, internalCallback, mixesParams, MixFilterType.NORMAL_OR_SEARCH);
            }
        }
    }

    /**
     * Builds a title marked up with b tags. For 1234 entries, type 2, term abc and tags rock and
     * pop, it gives 1,234 mixes with "<b>abc</b>", then two spaces, then tagged <b>rock</b> +
     * <b>pop</b>. The digit grouping follows the default locale.
     */
    private void buildTitle() {
        title = new StringBuilder();
        if (currentMixSet != null) {
            title.append(String.format("%,d mixes", currentMixSet.total_entries));
        }
        if (mixSearchTerm != null) {
            switch (mixSearchType) {
                case 2:
                    title.append(" with \"<b>").append(mixSearchTerm).append("</b>\" ");
                    break;
                case 3:
                    title.append(" described with \"<b>").append(mixSearchTerm).append("</b>\" ");
                    break;
                case 4:
                    title.append(" including \"<b>").append(mixSearchTerm).append("</b>\" ");
                    break;
            }
        }
        if (tagManager.hasAnyCurrentTags()) {
            title.append(" tagged ");
            // The counter places " + " between tag names but not after the last one.
            int i = 0;
            for (Tag tag : tagManager.currentTags) {
                title.append("<b>").append(tag.name).append("</b>");
                i++;
                if (i != tagManager.currentTags.size()) {
                    title.append(" + ");
                }
            }
        }
    }

    /**
     * Called only after a response with a mix set. It keeps the previous allTags when the tag
     * cloud is missing or empty.
     */
    private void parseTags() {
        if (currentMixSet.tag_cloud != null && currentMixSet.tag_cloud.tags.size() > 0) {
            tagManager.allTags = currentMixSet.tag_cloud.tags;
        }
    }


}
