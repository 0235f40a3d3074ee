/*
 * Feed story that groups a list of FeedActivity entries under a string id and a last-action
 * timestamp string, with equals and hashCode defined over those same three fields.
 */
package com.dorbevan.model.v3;

import com.dorbevan.model.BaseModelObject;

import java.util.List;

public class FeedStory extends BaseModelObject {

	private static final long serialVersionUID = 4453996354326626810L;

    public String last_action_at;
    public String id;

    public List<FeedActivity> activities;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A subclass instance also passes this check, so a FeedStory can equal a subclass object
        // that has the same three fields.
        if (o == null || !(o instanceof FeedStory)) return false;

        FeedStory that = (FeedStory) o;

        // List.equals compares the elements pairwise in order, each by its own equals, so two
        // stories holding the same activities in a different order are not equal.
        if (activities != null ? !activities.equals(that.activities) : that.activities != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (last_action_at != null ? !last_action_at.equals(that.last_action_at) : that.last_action_at != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, in the order last_action_at, id,
        // activities, and a null field adds 0; for example, a story whose fields are all null
        // hashes to 0.
        int result = (last_action_at != null ? last_action_at.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (activities != null ? activities.hashCode() : 0);
        return result;
    }
}
