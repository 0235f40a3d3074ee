/*
 * Handles a voice "play from search" intent by running a free-form search and, when it finds
 * mixes, playing the first one. A one-shot listener is registered on ExploreController before the
 * search starts, and it removes itself on the search result or on a fetch failure. Whatever the
 * outcome, the callback receives the same home factory, so the app opens home with or without
 * playback.
 */
package com.dorbevan.tracking.deeplinking.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.nlp.Search;
import com.dorbevan.controllers.ExploreController;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.core.Actions;
import com.dorbevan.framework.factory.IntentFactory;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.listeners.DataChangeListener;

import timber.log.Timber;

public class SearchDeepLinkHandler extends DeepLinkHandler {

    public SearchDeepLinkHandler(Context context, Intent intent, Callback callback) {
        super(context, intent, callback);
    }

    @Override
    public void process() {
        // Repeats the factory's action check, and any other action reports an error.
        if (getIntent().getAction()!=null && getIntent().getAction().equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {
            String query = getIntent().getExtras().getString("query");
            Timber.d("Starting from voice search query=%s", query);

            DorbevanApp app = ((DorbevanApp)getContext().getApplicationContext());
            final MixSetsController mixSetsController = app.getMixSetsController();
            final ExploreController exploreController = app.getExploreController();
            final PlaybackUIController playbackUIController = app.getPlaybackUIController();
            final IntentFactory intentFactory = new IntentFactory() {
                @Override
                public Intent createIntent(Context context) {
                    return DorbevanIntentFactory.homeIntent(context);
                }
            };
            // Registered before searchFreeFormText runs, so a result delivered during the call
            // still reaches it.
            exploreController.addDataChangeListener(new DataChangeListener() {
                @Override
                public void onDataSetChanged(Actions action, Bundle extras) {
                    // Other actions are ignored and leave the listener registered.
                    if (action.equals(Actions.GET_FREEFORM_SEARCH_RESULT)) {
                        String query = extras.getString("extra_query");
                        Search search = (Search) extras.getSerializable("extra_search");
                        exploreController.removeDataChangeListener(this);
                        // With no mixes, or no search after a failed fetch, home still opens
                        // through onDeepLinkReady.
                        if (search != null && search.has_mixes) {
                            // Plays the first mix of the set found by the search's smart_id, so
                            // the controller must already hold that set with at least one mix.
                            Mix m = mixSetsController.getMixSetById(search.smart_id).getMixes().get(0);
                            playbackUIController.playMix(m);
                            // Playback starts before home is delivered, and a null callback only
                            // skips the navigation.
                            if (getCallback()!=null) {
                                getCallback().onDeepLinkReady(intentFactory);
                            }
                        } else if (getCallback()!=null) {
                            getCallback().onDeepLinkReady(intentFactory);
                        }
                    }

                }

                @Override
                public void onDataSetLoading(Actions action, Bundle extras) {

                }

                @Override
                public void onDataFetchFailed(int code, String message) {
                    // Unregisters first so later events do not reach this handler.
                    exploreController.removeDataChangeListener(this);
                    if (getCallback()!=null) {
                        getCallback().onDeepLinkReady(intentFactory);
                    }
                }
            });
            exploreController.searchFreeFormText(query);
        } else {
            getCallback().onDeepLinkError();
        }
    }

}
