/*
 * Selection callbacks for users, mixes, artists, tags and mix sets, plus a request to play a mix.
 * Tags arrive either one at a time as a string or together as an ArrayList.
 */
package com.dorbevan.ui.listeners;

import com.dorbevan.commons.model.Artist;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.User;

import java.util.ArrayList;

public interface UserActionListener {
	public void onUserSelected(User u);
	public void onMixSelected(Mix m);
	public void onMixWantsToPlay(Mix m);
	public void onArtistSelected(Artist t);

	public void onTagSelected(String tag);

	public void onMixSetSelected(String mix_set_id);

	public void onTagsSelected(ArrayList<String> tags);
}
