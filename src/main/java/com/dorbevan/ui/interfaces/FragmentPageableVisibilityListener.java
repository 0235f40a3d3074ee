/*
 * Callbacks a paged fragment receives as paging makes it next, previous, centered or hidden, plus
 * an integer id getter.
 */
package com.dorbevan.ui.interfaces;

public interface FragmentPageableVisibilityListener
{
	public void onFragmentIsNext();
	public void onFragmentsPaging();
	public void onFragmentIsPrevious();
	public void onFragmentNoLongerVisible();
	public void onFragmentCentered();

	public int getFragmentId();
}
