package com.dorbevan.coms.model;

/**
 * Holds a linked Facebook account id and boolean flags for permissions and for what gets posted.
 * It has no behaviour of its own.
 */
public class ConnectedFacebookUser extends BaseModelObject {

    private static final long serialVersionUID = -3692223299712946472L;
    public boolean explicitly_set_permissions;
    public String id;
    public boolean post_likes;
    public boolean post_listens;
    public boolean post_favs;
    public boolean granted_publish_actions;

}
