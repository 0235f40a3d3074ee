/*
 * Sets the contract between the timeline presenter and its view: results of past, future and full
 * timeline loads, title updates and launching a mix. It also declares the listener types the
 * presenter hands out and the Direction values used in scroll reports. TimelineView implements it
 * and passes these constants to the presenter.
 */
package com.dorbevan.timeline.view;

import android.support.annotation.IntDef;

import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.v3.MixSet;
import com.dorbevan.framework.view.IBaseView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface ITimelineView extends IBaseView {
    void onPastLoaded(List<Mix> newData);

    void onFutureLoaded(List<Mix> newData);

    void onTimelineLoaded(List<Mix> newData);

    void setTitle(final CharSequence timeDate);

    void onLaunchMix(MixSet mixSet, Mix selectedMix, boolean showMix);

    interface OnMixStartListener {
        void onMixStart(Mix mix);
    }

    interface OnMixScrollListener {
        void onMixScroll(int position, @Direction int direction);
    }

    /**
     * Source-only retention: the annotation lets lint check int arguments and has no runtime
     * effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LEFT, RIGHT, STATIONARY})
    @interface Direction {
    }

    /**
     * LEFT means the content moves toward higher positions and RIGHT toward lower ones, as
     * TimelineView.scrollToPosition assigns them.
     */
    int LEFT = 0;
    int RIGHT = 1;
    int STATIONARY = 2;
}
