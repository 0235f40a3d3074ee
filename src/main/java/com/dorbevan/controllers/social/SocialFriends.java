package com.dorbevan.controllers.social;

import com.dorbevan.commons.model.v3.Friends;

import java.util.List;

public interface SocialFriends {
    // Provide a list of friends
    List<Friends> getFriends();
    // Reset the list of friends
    void reset();
    /**
     * Like reset, but the controller skips it when canPurge() refuses.
     */
    void purge();
}
