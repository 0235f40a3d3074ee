/*
 * Base for the deep-link handlers. Each subclass's process reads the stored intent and ends by
 * calling the Callback, either onDeepLinkReady with an IntentFactory or onDeepLinkError. The
 * handler holds the application context, the intent and the callback for its lifetime. Two nested
 * callbacks, shared by subclasses, turn mix and mix-set API responses into factories or errors, so
 * network-backed routes finish asynchronously through them.
 */
package com.dorbevan.tracking.deeplinking.handler;

import android.content.Context;
import android.content.Intent;

import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.MixResponse;
import com.dorbevan.commons.model.apiresponses.NewMixSetResponse;
import com.dorbevan.commons.model.v3.MixSet;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.framework.factory.IntentFactory;
import com.dorbevan.ui.activities.DorbevanIntentFactory;

import timber.log.Timber;

public abstract class DeepLinkHandler {

    /**
     * onDeepLinkReady receives a factory rather than an Intent, so the receiver chooses the
     * Context the intent is built with.
     */
    public interface Callback {
        void onDeepLinkReady(IntentFactory intentFactory);
        void onDeepLinkError();
    }

    private final DorbevanApp app;
    private final Intent intent;
    private final Callback callback;

    public DeepLinkHandler(Context context, Intent intent, Callback callback) {
        // Keeps the application context rather than the caller's. The application must be an
        // DorbevanApp or the cast throws.
        this.app = (DorbevanApp)context.getApplicationContext();
        this.intent = intent;
        this.callback = callback;
    }

    protected Intent getIntent() {
        return intent;
    }

    public abstract void process();

    protected Callback getCallback() {
        return callback;
    }

    /**
     * Returns the stored application, not the Context passed to the constructor.
     */
    public Context getContext() {
        return app;
    }

    /**
     * Always true here, and no handler shown overrides it.
     */
    public boolean hasDeepLink() {
        return true;
    }

    /**
     * Defaults to false, and the Branch, Kahuna and Web handlers override it.
     */
    public boolean isMixDeepLink() {
        return false;
    }

    /**
     * Defaults to false, and only the Web handler overrides it.
     */
    public boolean isUpdatePasswordDeepLink() { return false; }

    /**
     * Handles a mix-set fetch: a present set is stored in MixSetsController and turned into a
     * mix-list intent, and anything else ends in onDeepLinkError.
     */
    protected static class MixSetResponseCallback extends E8Callback<NewMixSetResponse> {

        private final DorbevanApp app;
        private final Callback callback;

        MixSetResponseCallback(Context context, Callback callback) {
            this.app = (DorbevanApp) context.getApplicationContext();
            this.callback = callback;
        }

        @Override
        public void success(NewMixSetResponse response, int status) {


            if (response != null && response.mix_set != null) {

                final MixSet mixSet = response.mix_set;
                MixSetsController mcs = app.getMixSetsController();
                // The set is added with flag true before its title is read back from the
                // controller by smart_id.
                mcs.addMixSet(mixSet, true);

                final String title = mcs.getTitle(mixSet.smart_id);

                callback.onDeepLinkReady(new IntentFactory() {
                    @Override
                    public Intent createIntent(Context context) {
                        // Uses the captured application instead of createIntent's context.
                        return DorbevanIntentFactory.mixListIntent(app, mixSet.smart_id, mixSet.id, title);
                    }
                });

            } else {
                // A null response or a missing mix_set is handled exactly like a hard failure.
                hardFailure(status);
            }
        }

        @Override
        public boolean hardFailure(int status) {

            Timber.e("We were unable to find a mix, so we're launching 8tracks normally, ignoring deep-linking.");

            callback.onDeepLinkError();
            return true;
        }

        @Override
        public boolean softFailure(NewMixSetResponse newMixSetResponse, int status) {

            // Only status 400 reports an error, and any other soft failure returns without calling
            // the callback.
            if (status == 400) {
                // code invalid
                callback.onDeepLinkError();
            }

            return true;
        }
    }

    /**
     * Handles a mix fetch, forwarding goToComments (false unless passed) to the mix intent.
     */
    protected static class MixResponseCallback extends E8Callback<MixResponse> {

        private final DorbevanApp app;
        private final Callback callback;
        private final boolean goToComments;

        MixResponseCallback(Context context, Callback callback, boolean goToComments) {
            this.app = (DorbevanApp) context.getApplicationContext();
            this.callback = callback;
            this.goToComments = goToComments;
        }
        MixResponseCallback(Context context, Callback callback) {
            this(context, callback, false);
        }

        @Override
        public void success(final MixResponse mixResponse, int status) {

            if (mixResponse != null && mixResponse.mix != null) {

                // Logged-in users get the mix screen, and others get the mix landing screen, where
                // goToComments is not used.
                if (app.getAppData().loggedIn) {

                    callback.onDeepLinkReady(new IntentFactory() {
                        @Override
                        public Intent createIntent(Context context) {
                            return DorbevanIntentFactory.mixIntent(context, mixResponse.mix, goToComments);
                        }
                    });

                } else {

                    callback.onDeepLinkReady(new IntentFactory() {
                        @Override
                        public Intent createIntent(Context context) {
                            return DorbevanIntentFactory.mixLandingIntent(context, mixResponse.mix);
                        }
                    });

                }

            } else {
                hardFailure(status);
            }
        }

        @Override
        public boolean hardFailure(int status) {

            Timber.e("We were unable to find a mix, so we're launching 8tracks normally, ignoring deep-linking.");

            callback.onDeepLinkError();
            return true;
        }

        @Override
        public boolean softFailure(MixResponse mixResponse, int status) {

            if (status == 400) {
                // code invalid
                callback.onDeepLinkError();
            }

            return true;
        }
    }

}
