/*
 * Success event named share success on a mix page, storing the share target and the posted user
 * copy.
 */
package com.dorbevan.api.tracking.events.app;

import com.dorbevan.api.tracking.events.EventObject;

public class ShareSuccessEvent extends EventObject {

    public ShareSuccessEvent(String shareTarget, String userCopyPosted) {
        super("share success", "success", "mix", "mix");
        this.params.put(KEY_SHARE_TARGET, shareTarget);
        this.params.put(KEY_USER_COPY_POSTED, userCopyPosted);
    }
}
