/*
 * Resolves Branch links by starting a Branch session on the intent's data URI and routing on the
 * referring params it returns. The listener reads "type" into page and "id" into extra. A mix is
 * fetched and finished by MixResponseCallback, and a mix set by MixSetResponseCallback. A user
 * becomes a profile intent, and everything else goes home. page is set only inside the listener,
 * and isMixDeepLink depends on it.
 */
package com.dorbevan.tracking.deeplinking.handler;

import android.content.Context;
import android.content.Intent;

import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.framework.factory.IntentFactory;
import com.dorbevan.ui.activities.DorbevanIntentFactory;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public class BranchDeepLinkHandler extends DeepLinkHandler {

    private final Branch branch;
    private static final String BRANCH_TYPE = "type";
    private static final String BRANCH_TYPE_MIX = "mix";
    private static final String BRANCH_TYPE_MIXSET = "mix_set";
    private static final String BRANCH_TYPE_USER = "user";
    private static final String BRANCH_ID = "id";
    private boolean isBranchLink;
    private String page;
    private String extra;
    private JSONObject branchResponse;

    public BranchDeepLinkHandler(Context context, Intent intent, Branch branch, Callback callback) {
        super(context, intent, callback);
        this.branch = branch;
    }

    @Override
    public void process() {

        try {
            // The listener's params decide the destination, and initSession's return value is
            // stored in isBranchLink.
            isBranchLink = branch.initSession(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    // Only a Branch error calls onDeepLinkError. Null params, a missing type, an
                    // unknown type or a missing or bad id fall back to goHome.
                    if (error == null) {
                        try {

                        branchResponse = referringParams;

                        // Null params carry no link data, so the app opens home.
                        if (branchResponse != null) {

                            // optString with a null fallback yields null when the key is absent,
                            // and the checks below rely on that.
                            page = branchResponse.optString(BRANCH_TYPE, null);
                            extra = branchResponse.optString(BRANCH_ID, null);

                            // Check for required data and react accordingly
                            if (page != null) {

                                // Reached only with page non-null, so isMixDeepLink cannot fail
                                // here. An id such as "abc" makes parseInt throw and lands in the
                                // NumberFormatException catch, which goes home.
                                if (isMixDeepLink() && extra != null) {
                                    // Goto Mix
                                    new DorbevanApi(getContext()).mix(
                                            Integer.parseInt(extra),
                                            new MixResponseCallback(getContext(), getCallback())
                                    );
                                } else if (page.equals(BRANCH_TYPE_MIXSET)) {

                                    if (extra != null) {
                                        // Goto the mixset
                                        new DorbevanApi(getContext()).mixset(extra, new MixSetResponseCallback(getContext(), getCallback()));
                                    } else {
                                        goHome();
                                    }

                                } else if (page.equals(BRANCH_TYPE_USER)) {

                                    if (extra != null) {

                                        // Parsed before the factory is built, so a bad id goes
                                        // home instead of producing a profile intent.
                                        final int userId = Integer.parseInt(extra);

                                        getCallback().onDeepLinkReady(new IntentFactory() {
                                            @Override
                                            public Intent createIntent(Context context) {
                                                // Built from the handler's application context, not
                                                // the createIntent argument, and the user id is also
                                                // added as an extra.
                                                Intent i = DorbevanIntentFactory.profileIntent(getContext(), userId, null);
                                                i.putExtra("com.dorbevan.EXTRA_USER_ID", userId);
                                                // If the profile activity is already in the task,
                                                // the activities above it are cleared.
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                return i;
                                            }
                                        });
                                    } else {
                                        goHome();
                                    }

                                } else {
                                    goHome();
                                }
                            } else {
                                goHome();
                            }
                        } else {
                            goHome();
                        }
                        } catch (NumberFormatException e) {
                            goHome();
                        }
                    } else {
                        getCallback().onDeepLinkError();
                    }
                }
            }, getIntent().getData());

        } catch (NullPointerException e) { }

    }

    @Override
    public boolean isMixDeepLink() {
        // page stays null until the Branch listener assigns it, so calling this earlier throws
        // NullPointerException.
        return page.equals(BRANCH_TYPE_MIX);
    }

    /**
     * Sends a factory for the home intent and serves every non-error case that cannot be routed.
     */
    private void goHome() {
        getCallback().onDeepLinkReady(new IntentFactory() {
            @Override
            public Intent createIntent(Context context) {
                return DorbevanIntentFactory.homeIntent(context);
            }
        });
    }

}
