/*
 * Data listener told, with an Actions value and a Bundle, when a data set changes or starts
 * loading.
 */
package com.dorbevan.ui.listeners;

import android.os.Bundle;

import com.dorbevan.core.Actions;

public interface DataChangeListener extends BaseDataChangeListener {

	public void onDataSetChanged( Actions action, Bundle data );

	public void onDataSetLoading( Actions action, Bundle data );

}
