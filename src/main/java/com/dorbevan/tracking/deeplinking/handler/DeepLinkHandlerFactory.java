/*
 * Picks the handler for an incoming intent by its action and, for VIEW, by its URI. Each handler
 * gets a copy of the intent, and null means there is nothing to handle.
 */
package com.dorbevan.tracking.deeplinking.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import io.branch.referral.Branch;

public class DeepLinkHandlerFactory {

    private static final String BRANCH_SCHEME = "eighttracks";
    public static final String ACTION_KAHUNA = "kahuna";

    public static DeepLinkHandler createDeepLinkHandlerForIntent(Context context, Intent intent, Branch branch, DeepLinkHandler.Callback callback) {

        Intent i = new Intent(intent);
        String action = intent.getAction();

        // Plain launches and action-less intents carry no deep link.
        if (action == null || Intent.ACTION_MAIN.equals(action)) {
            return null;
        }

        if (ACTION_KAHUNA.equals(action)) {
            return new KahunaDeepLinkHandler(context, i, callback);
        }

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {

            Uri data = intent.getData();

            if (data.getFragment() != null && BRANCH_SCHEME.equals(data.getScheme())) {
                return new BranchDeepLinkHandler(context, i, branch, callback);
            } else {
                return new WebDeepLinkHandler(context, i, callback);
            }

        }

        if (MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH.equals(action)) {
            return new SearchDeepLinkHandler(context, i, callback);
        }

        return null;
    }

}
