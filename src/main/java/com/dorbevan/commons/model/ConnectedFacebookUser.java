/*
 * Holds an id and five boolean permission and sharing flags; flags that are never set read false.
 */
package com.dorbevan.commons.model;

public class ConnectedFacebookUser extends BaseModelObject {

	private static final long serialVersionUID = -3692223299712946472L;

    public String id;

    public boolean granted_publish_actions;

    public boolean post_listens;

    public boolean post_favs;

    public boolean post_likes;

    public boolean explicitly_set_permissions;

}
