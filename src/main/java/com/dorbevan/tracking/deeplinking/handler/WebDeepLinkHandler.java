/*
 * Routes view URIs by host and path. A "mix" host takes its first path segment as a mix id.
 * Otherwise the first segment is a command. "mix" or "mixes" with a numeric id fetches that mix,
 * and a single segment or "users" opens a profile by numeric id or by login lookup. Any other two
 * segments form a web path that is looked up in the local cache or fetched.
 * isUpdatePasswordDeepLink and isMixDeepLink inspect the same URI without any network call.
 */
package com.dorbevan.tracking.deeplinking.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorbevan.api.HttpHelper;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.ProfileResponse;
import com.dorbevan.framework.factory.IntentFactory;
import com.dorbevan.ui.activities.DorbevanIntentFactory;

import java.util.List;

import timber.log.Timber;

public class WebDeepLinkHandler extends DeepLinkHandler {

    public WebDeepLinkHandler(Context context, Intent intent, Callback callback) {
        super(context, intent, callback);
    }

    @Override
    public void process() {

        final DorbevanApp app = (DorbevanApp) getContext().getApplicationContext();
        Uri dataUri = getIntent().getData();

        if (dataUri.getHost().equals("mix")) {
            List<String> segments = dataUri.getPathSegments();

            if (segments.size() > 0) {
                try {
                    int mixId = Integer.parseInt(segments.get(0));
                    new DorbevanApi(getContext()).mix(mixId, new MixResponseCallback(getContext(), getCallback()));
                } catch (NumberFormatException e) {
                    getCallback().onDeepLinkError();
                }
            } else {
                // no id
                getCallback().onDeepLinkError();
            }

            // A "mix" host never falls through to the path routing below.
            return;
        }

        List<String> segments = dataUri.getPathSegments();

        // A URI with no path after the host reports an error.
        if (segments == null || segments.size() == 0) {
            // no segments
            getCallback().onDeepLinkError();
            return;
        }

        String command = segments.get(0);
        String arg1 = null;

        if (segments.size() > 1) {
            arg1 = segments.get(1);
        }

        if (command == null) {
            // cant process
            getCallback().onDeepLinkError();
            return;
        }

        if (command.equalsIgnoreCase("mixes") || command.equalsIgnoreCase("mix")) {

            // With no id, as in a bare "/mixes" path, no callback is made.
            if (arg1 != null) {

                // capture the mix argument
                try {
                    int mixId = Integer.parseInt(arg1);
                    new DorbevanApi(getContext()).mix(
                            mixId,
                            new MixResponseCallback(getContext(), getCallback())
                    );

                } catch (NumberFormatException e) {
                    getCallback().onDeepLinkError();
                }
            }

        } else if (segments.size() == 1 || command.equals("users")) {

            // probably the profile, so launch it only if a profile
            String profileOrId = segments.size() == 1 ? command : arg1;

            try {
                // A numeric value opens the profile directly without a fetch.
                final int userId = Integer.parseInt(profileOrId);

                getCallback().onDeepLinkReady(new IntentFactory() {
                    @Override
                    public Intent createIntent(Context context) {
                        Intent i = DorbevanIntentFactory.profileIntent(getContext(), userId, null);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        return i;
                    }
                });
            } catch (NumberFormatException e) {

                // A non-numeric value is treated as a login and resolved to a user id through the
                // profile controller.
                app.getProfileController().silentFetchByLogin(profileOrId, new E8Callback<ProfileResponse>() {
                    @Override
                    public void success(final ProfileResponse profileResponse, int status) {

                        // A successful call still fails when the status is not OK or the body has
                        // no user.
                        if (profileResponse == null || profileResponse.user == null || !HttpHelper.isOkCode(status)) {
                            Timber.e("Unable to fetch profile (deep-linking), continuing normal app launch");
                            getCallback().onDeepLinkError();

                        } else {

                            getCallback().onDeepLinkReady(new IntentFactory() {
                                @Override
                                public Intent createIntent(Context context) {
                                    Intent i = DorbevanIntentFactory.profileIntent(getContext(), profileResponse.user.id, null);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    return i;
                                }
                            });
                        }

                    }

                    @Override
                    public boolean hardFailure(int statusCode) {
                        Timber.e("Unable to fetch profile (deep-linking), continuing normal app launch");
                        getCallback().onDeepLinkError();
                        return true;
                    }

                    @Override
                    public boolean softFailure(ProfileResponse profileResponse, int status) {
                        // Soft failures are reported the same way as hard failures.
                        return hardFailure(status);
                    }
                });
            }
        } else {

            // segments has at least two entries here, since single segments, users and mix
            // commands were handled above. "/dj/summer/extra" yields "dj/summer" and drops the
            // rest.
            final String mixPath = command + "/" + arg1;

            // Checks the locally held mixes first to skip a network request.
            final Mix mix = app.getMixSetsController().getMixByWebPath(mixPath);

            if (mix != null) {

                getCallback().onDeepLinkReady(new IntentFactory() {
                    @Override
                    public Intent createIntent(Context context) {
                        // Opens the mix inside its smart set, using the cached mix's fields.
                        return DorbevanIntentFactory.mixsetIntent(context, mix.smartSetId, mix.id, mix.name);
                    }
                });


            } else {

                // Otherwise fetches the mix by its web path and lets MixResponseCallback finish.
                new DorbevanApi(getContext()).mix(
                        mixPath,
                        new MixResponseCallback(getContext(), getCallback())
                );
            }

        }
    }

    @Override
    public boolean isUpdatePasswordDeepLink() {

        Uri dataUri = getIntent().getData();

        if (dataUri == null) {
            return false;
        }

        List<String> segments = dataUri.getPathSegments();

        // Matches "edit_password" case-sensitively, unlike the mix checks.
        return segments != null && segments.size() > 0 && segments.get(0).equals("edit_password");
    }

    @Override
    public boolean isMixDeepLink() {
        Uri dataUri = getIntent().getData();

        if (dataUri == null) {
            return false;
        }

        List<String> segments = dataUri.getPathSegments();

        // Mirrors process's mix routes but does not check that the id is numeric, so "/mix/abc"
        // counts as a mix link even though process reports an error for it.
        return dataUri.getHost().equals("mix") ||
                (
                segments != null && segments.size() > 0 &&
                ((segments.get(0).equalsIgnoreCase("mix") || segments.get(0).equalsIgnoreCase("mixes")) &&
                segments.size() > 1 && segments.get(1) != null)
                );

    }


}
