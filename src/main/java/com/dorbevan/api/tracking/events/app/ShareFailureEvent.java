/*
 * Error event named share failure on a mix page. Besides the share target and posted copy, it
 * records the error message under the error response key.
 */
package com.dorbevan.api.tracking.events.app;

import com.dorbevan.api.tracking.events.EventObject;

public class ShareFailureEvent extends EventObject {

    public ShareFailureEvent(String shareTarget, String userCopyPosted, String errorMessage) {
        super("share failure", "error", "mix", "mix");
        this.params.put(KEY_SHARE_TARGET, shareTarget);
        this.params.put(KEY_USER_COPY_POSTED, userCopyPosted);
        this.params.put(KEY_ERROR_RESPONSE, errorMessage);
    }
}
