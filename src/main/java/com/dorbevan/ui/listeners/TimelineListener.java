package com.dorbevan.ui.listeners;

/**
 * Notified when timeline data changes, on top of the shared data-change listener contract.
 */
public interface TimelineListener extends BaseDataChangeListener {

    /**
     * Called when the timeline data has changed.
     */
    void onTimelineHasChanged();

}
