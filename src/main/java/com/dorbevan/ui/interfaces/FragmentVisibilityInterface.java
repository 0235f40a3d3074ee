/*
 * Tells an implementer when its fragment becomes visible or invisible.
 */
package com.dorbevan.ui.interfaces;

public interface FragmentVisibilityInterface
{

	public void onFragmentBecameInvisible();

	public void onFragmentBecameVisible();
}
