/*
 * A feed story holding a string id, the last action time as a string, and its activities, with
 * value equality over all three fields.
 */
package com.dorbevan.commons.model.v3;

import com.dorbevan.commons.model.BaseModelObject;

import java.util.List;

public class FeedStory extends BaseModelObject {

    private static final long serialVersionUID = 4453996354326626810L;

    public String id;
    public String last_action_at;
    public List<FeedActivity> activities;

    /**
     * Two stories are equal when id, last_action_at and activities are each both null or equal;
     * activities are compared with List.equals, so order matters.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof FeedStory)) return false;

        FeedStory feedStory = (FeedStory) o;

        return !(activities != null ? !activities.equals(feedStory.activities) : feedStory.activities != null)
                && !(id != null ? !id.equals(feedStory.id) : feedStory.id != null)
                && !(last_action_at != null ? !last_action_at.equals(feedStory.last_action_at) : feedStory.last_action_at != null);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal stories hash alike; a null field
        // contributes 0.
        int result = last_action_at != null ? last_action_at.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (activities != null ? activities.hashCode() : 0);
        return result;
    }
}
