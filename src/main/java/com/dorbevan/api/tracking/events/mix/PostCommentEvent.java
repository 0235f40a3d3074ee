/*
 * Builds a click event for posting a comment on a mix and stores the comment text. Validation
 * fails until a mix_id is present in params.
 */
package com.dorbevan.api.tracking.events.mix;

import com.dorbevan.api.tracking.events.EventObject;

public class PostCommentEvent extends EventObject {

    public PostCommentEvent (String message) {
        super("post comment", "click", "mix", "comment dialog");
        // The message is stored unchanged under user_copy_posted.
        this.params.put("user_copy_posted", message);
    }

    @Override
    protected void validateFields() throws IllegalStateException {
        // The constructor never adds mix_id, so the caller must put it into params first.
        if (!this.params.containsKey("mix_id")) throw new IllegalStateException("PostCommentEvent must include a mix id");
    }
}
