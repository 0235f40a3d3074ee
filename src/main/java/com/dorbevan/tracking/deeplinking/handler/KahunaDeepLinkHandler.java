/*
 * Routes push-notification extras, checked in the order m, ms, g, u, c, and the first one present
 * wins. m and c fetch the mix by id, with c opening its comments. ms opens a mix list, g opens
 * search and u opens a profile. No matching extra, a null intent or a non-numeric id ends in
 * onDeepLinkError.
 */
package com.dorbevan.tracking.deeplinking.handler;

import android.content.Context;
import android.content.Intent;

import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.framework.factory.IntentFactory;
import com.dorbevan.ui.activities.DorbevanIntentFactory;

public class KahunaDeepLinkHandler extends DeepLinkHandler {

    public KahunaDeepLinkHandler(Context context, Intent intent, Callback callback) {
        super(context, intent, callback);
    }

    @Override
    public void process() {

        final Intent i = getIntent();

        try {
        if (i != null) {

            // Because of this order, an intent with both "m" and "c" opens the mix without
            // comments.
            if (i.getStringExtra("m") != null) {

                String mixId = i.getStringExtra("m");

                // Extras arrive as strings; a non-numeric value goes to home through
                // onDeepLinkError.
                new DorbevanApi(getContext()).mix(
                    Integer.parseInt(mixId),
                    new MixResponseCallback(getContext(), getCallback())
                );

            } else if (i.getStringExtra("ms") != null) {

                final String msId = i.getStringExtra("ms");

                getCallback().onDeepLinkReady(new IntentFactory() {
                    @Override
                    public Intent createIntent(Context context) {
                        // The ms value goes in the smart-id position with id 0 and an empty title,
                        // and scroll animation is turned off.
                        Intent i = DorbevanIntentFactory.mixListIntent(getContext(), msId, 0, "");
                        i.putExtra("com.8tracks.EXTRA_ANIMATE_SCROLL", false);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        return i;
                    }
                });

            } else if (i.getStringExtra("g") != null) {
                // goto search
                getCallback().onDeepLinkReady(new IntentFactory() {
                    @Override
                    public Intent createIntent(Context context) {
                        return DorbevanIntentFactory.searchIntent(context);
                    }
                });
            } else if (i.getStringExtra("u") != null) {

                final String userId = i.getStringExtra("u");
                // Parsed before the factory is built, so a bad id such as "x1" reaches the catch
                // instead of producing a profile intent.
                final int uId = Integer.parseInt(userId);

                getCallback().onDeepLinkReady(new IntentFactory() {
                    @Override
                    public Intent createIntent(Context context) {
                        Intent i = DorbevanIntentFactory.profileIntent(getContext(), uId, null);
                        i.putExtra("com.dorbevan.EXTRA_USER_ID", uId);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        return i;
                    }
                });

            } else if (i.getStringExtra("c") != null) {

                // goto comments of mix
                final String mixId = i.getStringExtra("c");

                // Passing true forwards goToComments to the mix intent.
                new DorbevanApi(getContext()).mix(
                        Integer.parseInt(mixId),
                        new MixResponseCallback(getContext(), getCallback(), true)
                );

            } else {
                // go to home
                getCallback().onDeepLinkError();
            }

        } else {
            // go to home
            getCallback().onDeepLinkError();
        }
        } catch (NumberFormatException e) {
            // Catches parse failures from the m, u and c branches.
            getCallback().onDeepLinkError();
        }

    }

    @Override
    public boolean isMixDeepLink() {
        // Only the "m" extra counts, so a "c" comments link is not reported as a mix link.
        return getIntent().getStringExtra("m") != null;
    }
}
