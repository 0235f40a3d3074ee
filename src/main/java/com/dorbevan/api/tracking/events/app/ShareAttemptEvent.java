/*
 * Click event named share attempt on a mix page, storing the share target and the user copy posted
 * that the constructor receives.
 */
package com.dorbevan.api.tracking.events.app;

import com.dorbevan.api.tracking.events.EventObject;

public class ShareAttemptEvent extends EventObject {

    public ShareAttemptEvent(String shareTarget, String userCopyPosted) {
        super("share attempt", "click", "mix", "mix");
        this.params.put(KEY_SHARE_TARGET, shareTarget);
        this.params.put(KEY_USER_COPY_POSTED, userCopyPosted);
    }
}
