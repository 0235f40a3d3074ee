/*
 * Groups feed activities into one story with an id and a last action time. Equality compares all
 * three fields by value, with each null matching only null, so two stories are equal when their
 * ids and times match and their activity lists are equal element by element.
 */
package com.dorbevan.coms.model.v3;

import com.dorbevan.coms.model.BaseModelObject;

import java.util.List;

public class FeedStory extends BaseModelObject {
  private static final long serialVersionUID = 4453996354326626810L;

  public List<FeedActivity> activities;
  public String id;
  public String last_action_at;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || !(o instanceof FeedStory)) return false;

    FeedStory feedStory = (FeedStory) o;

    if (activities != null ? !activities.equals(feedStory.activities) : feedStory.activities != null) return false;
    if (id != null ? !id.equals(feedStory.id) : feedStory.id != null) return false;
    if (last_action_at != null ? !last_action_at.equals(feedStory.last_action_at) : feedStory.last_action_at != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields equals compares, in the order last_action_at, id, activities,
    // combining them with 31; a null field contributes 0, so equal stories always get equal
    // hashes.
    int result = last_action_at != null ? last_action_at.hashCode() : 0;
    result = 31 * result + (id != null ? id.hashCode() : 0);
    result = 31 * result + (activities != null ? activities.hashCode() : 0);
    return result;
  }
}
