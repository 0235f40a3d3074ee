/*
 * Starts an activity from an intent; the boxed Boolean result flag may arrive null.
 */
package com.dorbevan.ui.interfaces;

import android.content.Intent;

public interface ActivityLauncher
{
	public void startActivityWithIntent(Intent i, Boolean newActivityHasResponse);
}
