/*
 * Backs the gallery with the app-wide timeline, where past, current and future mixes sit in one
 * list. Paging checks and loads go to TimelineController, titles and mix sets go to
 * MixSetsController, and the data hash comes from HomeController's trunk. The controllers are
 * taken from the application singleton when the object is created, so the app must already be
 * initialised.
 */
package com.dorbevan.ui.views.gallery.providers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorbevan.application.DorbevanApp;
import com.dorbevan.coms.R;
import com.dorbevan.coms.model.Mix;
import com.dorbevan.coms.model.v3.MixSet;
import com.dorbevan.controllers.HomeController;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.TimelineController;
import com.dorbevan.helpers.ScreenSpaceHelper;
import com.dorbevan.ui.views.gallery.GalleryView;
import com.dorbevan.util.MixSetUtils;

import java.util.List;

public class TimelineGalleryDataProvider extends GalleryDataProvider {
    private final MixSetsController mixSetsController = DorbevanApp.getInstance().getMixSetsController();
    private final HomeController homeController = DorbevanApp.getInstance().getHomeController();
    private final Context context;

    /**
     * Distance in items from either end of the timeline that counts as near, read once from the
     * screen helper.
     */
    private final int viewPagerEndRange;

    private final TimelineController timelineController = DorbevanApp.getInstance().getTimelineController();

    public TimelineGalleryDataProvider(Context context) {
        this.context = context;
        this.viewPagerEndRange = new ScreenSpaceHelper(context).getViewpagerEndRange();
    }

    /**
     * True only when the controller says position is within viewPagerEndRange of the last item,
     * and either the direction is left or the pager is stationary on the last index. For example,
     * with 10 items, stationary at 9 can trigger, but stationary at 8 never does.
     */
    @Override
    public boolean isNearEnd(int position, GalleryView.Direction direction) {
        boolean isStationary = direction == GalleryView.Direction.stationary;
        boolean isLastPosition =  position == timelineController.getTimeline().size() -1;
        boolean isMovingRight = direction == GalleryView.Direction.left;
        boolean isNearEnd = timelineController.isNearLast(position, viewPagerEndRange);

        return ((isStationary && isLastPosition) || isMovingRight) && isNearEnd;
    }

    @Override
    public boolean canLoadMoreFuture() {
        return timelineController.canLoadMoreFuture();
    }

    @Override
    public void loadMoreFuture() {
        timelineController.loadMoreFuture();
    }

    /**
     * Mirror of isNearEnd for the start: the direction must be right, or the pager must be
     * stationary at index 0, and the controller must report position within viewPagerEndRange of
     * the first item.
     */
    @Override
    public boolean isNearStart(int position, GalleryView.Direction direction) {
        boolean isMovingRight = direction == GalleryView.Direction.right;
        boolean isStationary = direction == GalleryView.Direction.stationary;
        boolean isStartPosition = (position == 0);
        boolean isNearBeginning = timelineController.isNearFirst(position, viewPagerEndRange);

        return (isMovingRight || (isStationary && isStartPosition)) && isNearBeginning;
    }

    @Override
    public boolean canLoadMorePast() {
        return timelineController.canLoadMorePast();
    }

    @Override
    public void loadMorePast() {
        timelineController.loadMorePast();
    }

    @Override
    public String getTitleText(int position, Mix mix) {
        String value;
        if (timelineController.isPast(position)) {
            value = context.getString(R.string.listening_history);
        } else if (timelineController.isFuture(position)) {
            String smartSetId = null;
            // A null mix leaves smartSetId null, and the lookup below still runs with it.
            if (mix != null) {
                smartSetId = mix.smartSetId;
            }

            MixSet mixSet = mixSetsController.getMixSetById(smartSetId);
            if (mixSet != null && !TextUtils.isEmpty(mixSet.relative_name)) {
                value = mixSet.relative_name.trim();
            } else {
                value= context.getString(R.string.next);
            }
        } else { // currently playing
            value = DorbevanApp.getInstance().getPlaybackUIController().shouldShowControls() ?
                    context.getString(R.string.now_playing) :
                    context.getString(R.string.resume_playing);
        }
        return value;
    }

    @NonNull
    @Override
    protected List<Mix> getData() {
        return timelineController.getTimeline();
    }

    @NonNull
    @Override
    public String getDataHash() {
        // The hash is taken from the home trunk, not from the timeline list returned by getData.
        return MixSetUtils.getTrunkHash(homeController.getTrunk());
    }

    @Override
    public int getCentralPosition() {
        return timelineController.getCenteredPosition();
    }

    /**
     * A mix in the past section, matched by the controller's past smart id, gets a new similar set
     * built from it, which is then fetched by the id it returns. Any other mix fetches the set
     * stored under its own smartSetId.
     */
    @Override
    public MixSet getMixset(Mix mix) {
        if (mix.smartSetId.equals(timelineController.getPastSmartId())) {
            String smartId = mixSetsController.createSimilarSetWithFirstMix(mix);
            return mixSetsController.getMixSetById(smartId);
        } else {
            return mixSetsController.getMixSetById(mix.smartSetId);
        }
    }
}
