/*
 * Keeps the currently selected tags in a list that holds no two tags equal or sharing a name. Adds
 * skip a tag already present, checked by equals and then by name; removal tries equals first and
 * then drops the first tag with the same name.
 */
package com.dorbevan.manager;

import com.dorbevan.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagManager {

	public List<Tag> allTags= new ArrayList<Tag>();
	public ArrayList<Tag> currentTags = new ArrayList<Tag>();

	public void addToCurrentTags(Tag tag) {
		if (!hasCurrentTag(tag)) {
			currentTags.add(tag);
		}
	}

	public void addToCurrentTags(String tagName) {
		if (!hasCurrentTag(tagName)) {
			currentTags.add(new Tag(tagName));
		}
	}

	public void removeFromCurrentTags (Tag tag) {
		boolean tagRemoved = currentTags.remove(tag);
		if (!tagRemoved) {
			// fall back to removing the first tag with the same name
			for (Tag t: currentTags) {
				if (t.name.equals(tag.name)) {
					// The break is needed: removing inside a for-each makes the next iteration
					// throw ConcurrentModificationException.
					currentTags.remove(t);
					break;
				}
			}
		}
	}

	public void clearCurrentTags() {
		currentTags.clear();
	}

	public boolean hasCurrentTag(Tag tag) {
		boolean result = false;

		if (currentTags.contains(tag)) {
			result = true;
		} else {
			for (Tag t: currentTags) {
				if (t.name.equals(tag.name)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	public boolean hasCurrentTag(String tagName) {
		// Wraps the name in a new Tag so the name comparison in the other overload finds it.
		return hasCurrentTag(new Tag(tagName));
	}

	public boolean hasAnyCurrentTags() {
		return currentTags.size() > 0;
	}

	public boolean hasOneTag() {
		return currentTags.size() == 1;
	}

	public Tag getCurrentTag(int position) {
		// Throws IndexOutOfBoundsException when position is outside the list.
		return currentTags.get(position);
	}
}
