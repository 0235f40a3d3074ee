/*
 * Like, similar, reviews and share actions for a mix.
 */
package com.dorbevan.ui.listeners;

public interface MixActionsListener
{

	public void onLike();

	public void onSimilar();

	public void onReviews();

	public void onShare();


}
