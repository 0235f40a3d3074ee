/*
 * Holds the timeline as two lists: pastMixes, the listening history with the most recently played
 * mix at index 0, and futureMixes, the queue in play order. A trunk, taken from a cached copy or
 * fetched through HomeController, refills both lists and their next-page cursors; requestMorePast
 * and requestMoreFuture then append pages fetched through the API. The view gets history reversed
 * followed by the queue, so the bisect position marks where history ends. Scroll and start events
 * from the view map a position to a title and launch a mix in its set. Boolean flags drop a second
 * request of the same kind while one is pending.
 */
package com.dorbevan.timeline.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorbevan.R;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.commons.model.HomeMobileResponse;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Pagination;
import com.dorbevan.commons.model.Trunk;
import com.dorbevan.commons.model.apiresponses.NewMixSetResponse;
import com.dorbevan.commons.model.v3.MixSet;
import com.dorbevan.controllers.HomeController;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.framework.presenter.Presenter;
import com.dorbevan.timeline.view.ITimelineView;
import com.dorbevan.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class TimelinePresenter extends Presenter<ITimelineView> implements ITimelinePresenter, ITimelineView.OnMixScrollListener, ITimelineView.OnMixStartListener {

	/**
	 * Cursors for the next page in each direction; null, or a null next_page_path, means no
	 * further pages are requested.
	 */
	private       Pagination nextPastPage;
	private       Pagination nextFuturePage;

	/**
	 * isRequestingTimeline only blocks hard fetches; soft and ultrasoft loads do not check it.
	 */
	private boolean isRequestingTimeline = false;
	private boolean isRequestingPast     = false;
	private boolean isRequestingFuture   = false;

	private final List<Mix> pastMixes             = new ArrayList<>();
	private final List<Mix> futureMixes           = new ArrayList<>();
	/**
	 * Field initializers run after super(context), so the Presenter constructor must already have
	 * made getApplication() usable.
	 */
	private final HomeController homeController = getApplication().getHomeController();
    private final MixSetsController mixSetsController = getApplication().getMixSetsController();
	private final PlaybackUIController playbackUIController = getApplication().getPlaybackUIController();

	private Trunk             trunk;

	@Inject
	public TimelinePresenter(Context context)
	{
		super(context);
	}

	@Override
	public void requestMorePast()
	{
		if (isRequestingPast) return;

		if ((nextPastPage != null) && (nextPastPage.next_page_path != null)) {
			api().nextMixsetPage(nextPastPage.next_page_path, false, new E8Callback<NewMixSetResponse>()
			{
				@Override public void success(NewMixSetResponse response, int code)
				{
					isRequestingPast = false;

					final MixSet mixSet = response.mix_set;
                    mixSetsController.updateMixSet(mixSet);
					onPastLoaded(mixSet);
					// The cursor moves only after the page is added, so the next requestMorePast
					// asks for the page after this one.
					setNextPastPage(mixSet.pagination);
				}

				@Override public boolean softFailure(NewMixSetResponse response, int code)
				{
					// A soft failure is handled like a hard one: the flag clears and the cursor
					// stays, so a later call retries the same page.
					return hardFailure(code);
				}

				@Override public boolean hardFailure(int code)
				{
					isRequestingPast = false;
					return true;
				}
			});

			// Set only when a request was issued; with no cursor the method does nothing and the
			// flag stays false.
			isRequestingPast = true;
		}
	}

	/**
	 * Mirrors requestMorePast for the queue side, using nextFuturePage, isRequestingFuture and
	 * onFutureLoaded.
	 */
	@Override public void requestMoreFuture()
	{
		if (isRequestingFuture) return;

		if ((nextFuturePage != null) && (nextFuturePage.next_page_path != null)) {
			api().nextMixsetPage(nextFuturePage.next_page_path, false, new E8Callback<NewMixSetResponse>()
			{
				@Override public void success(NewMixSetResponse response, int code)
				{
					isRequestingFuture = false;
					MixSet mixSet = response.mix_set;
                    mixSetsController.updateMixSet(mixSet);
					onFutureLoaded(mixSet);
					setNextFuturePage(mixSet.pagination);
				}

				@Override public boolean softFailure(NewMixSetResponse response, int code)
				{
					return hardFailure(code);
				}

				@Override public boolean hardFailure(int code)
				{
					isRequestingFuture = false;
					return true;
				}
			});

			isRequestingFuture = true;
		}
	}

	@Override public void requestTimeline(@FetchMode int fetchMode)
	{
		// ULTRASOFT reuses this presenter's trunk, dropping to SOFT while it has none; SOFT uses the
		// controller's cached trunk, dropping to HARD when it is null or has no past. Unknown modes
		// fetch hard.
		switch (fetchMode) {
			case FETCH_HARD:
				fetchHard();
				break;
			case FETCH_ULTRASOFT:
				if (canFetchUltrasoft()) {
					fetchUltraSoft();
					break;
				}
				// fall back to a soft fetch
			case FETCH_SOFT:
				if (canFetchSoft()) {
					fetchSoft();
					break;
				}
				// fall back to a hard fetch
			default:
				fetchHard();
		}
	}

	private boolean canFetchUltrasoft()
	{
		return trunk != null;
	}

	private void fetchUltraSoft()
	{
		// onTimelineLoaded runs inline here, so the flag blocks hard fetches only for the length
		// of this call.
		isRequestingTimeline = true;
		onTimelineLoaded(trunk);
		isRequestingTimeline = false;
	}

	private boolean canFetchSoft()
	{
		// Soft loading needs the controller's cached trunk to exist and report hasPast.
		return homeController.getTrunk() != null && homeController.getTrunk().hasPast();
	}

	private void fetchSoft()
	{
		isRequestingTimeline = true;
		onTimelineLoaded(homeController.getTrunk());
		isRequestingTimeline = false;
	}

	private void fetchHard()
	{
		// A hard fetch asked for while one is pending is dropped, not queued.
		if (isRequestingTimeline) return;

		isRequestingTimeline = true;
		homeController.fetchTrunk(new E8Callback<HomeMobileResponse>()
		{
			@Override public void success(HomeMobileResponse response, int code)
			{
				isRequestingTimeline = false;
				onTimelineLoaded(response.trunk);
			}

			@Override public boolean softFailure(HomeMobileResponse response, int code)
			{
				return hardFailure(code);
			}

			@Override public boolean hardFailure(int code)
			{
				isRequestingTimeline = false;
				return true;
			}
		});
	}

	@Override public int getBisectPosition()
	{
		// Example: 5 history and 3 queued mixes give timeline indices 0 to 4 for history and 5 for
		// the first queued mix, so this returns 5; with no queue it returns 4, the newest history
		// mix, and with both lists empty it returns -1.
		return (futureMixes.size() > 0) ? pastMixes.size() : pastMixes.size() - 1;
	}

	private void onTimelineLoaded(Trunk trunk)
	{
		// Kept for ultrasoft reloads and for the history check in onMixStart.
		this.trunk = trunk;

		pastMixes.clear();

		if (trunk.listened_mix_set != null) {
			// Mixes come from the controller's cached set looked up by smart_id; if that set is
			// absent the list stays empty, yet the pagination is still stored.
			final MixSet mixSet = mixSetsController.getMixSetById(trunk.listened_mix_set.smart_id);
			if ((mixSet != null) && (mixSet.getMixes() != null)) pastMixes.addAll(mixSet.getMixes());
			setNextPastPage(trunk.listened_mix_set.pagination);
		}

		futureMixes.clear();

		if (trunk.player_mix_set != null) {
			final MixSet mixSet = mixSetsController.getMixSetById(trunk.player_mix_set.smart_id);
			if ((mixSet != null) && (mixSet.getMixes() != null)) futureMixes.addAll(mixSet.getMixes());
			setNextFuturePage(trunk.player_mix_set.pagination);
		}

		// don't show mix being played in two places
		if (pastMixes.size() > 0 && futureMixes.size() > 0) {
			final Mix playedMix = pastMixes.get(0);
			final Mix queuedMix = futureMixes.get(0);
			// Example: history [A, B] and queue [A, C] leave history as [B], so A appears only as
			// the first queued mix.
			if (playedMix.id == queuedMix.id) pastMixes.remove(0);
		}

		final List<Mix> timeline = buildTimeline();

		// The list is delivered on the main thread only when a view is attached; otherwise it is
		// dropped.
		runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (hasView()) {
					getView().onTimelineLoaded(timeline);
				}
			}
		});
	}

	private void onPastLoaded(MixSet set)
	{
        // record the mix set
        mixSetsController.updateMixSet(set);

		// Copied so that reversing the copy below leaves pastMixes in the order the page returned.
		final List<Mix> mixes = new ArrayList<>(set.getMixes());
		pastMixes.addAll(mixes);

		// even though older mixes are at the beginning, make this
		// list come out in newest -> oldest order
		Collections.reverse(mixes);

		runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (hasView()) {
					getView().onPastLoaded(mixes);
				}
			}
		});
	}

	private void onFutureLoaded(MixSet set)
	{
        mixSetsController.updateMixSet(set);

		// Copied so the list handed to the view is separate from the one returned by
		// set.getMixes().
		final List<Mix> mixes = new ArrayList<>(set.getMixes());
		futureMixes.addAll(mixes);

		runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (hasView()) {
					getView().onFutureLoaded(mixes);
				}
			}
		});
	}

	private List<Mix> buildTimeline()
	{
		final int timelineSize = pastMixes.size() + futureMixes.size();
		final List<Mix> timeline = new ArrayList<>(timelineSize);

		// History is walked backwards: pastMixes [C, B, A], newest first, becomes timeline [A, B,
		// C] followed by the queue.
		for (int i = pastMixes.size() - 1; i >= 0; i--) {
			final Mix mix = pastMixes.get(i);
			timeline.add(mix);
		}

		timeline.addAll(futureMixes);

		return timeline;
	}

	private void setNextPastPage(Pagination page)
	{
		this.nextPastPage = page;
	}

	private void setNextFuturePage(Pagination page)
	{
		this.nextFuturePage = page;
	}

	@Override public void onMixScroll(int position, int offset)
	{
		final String title;

		if (position < getBisectPosition()) {
			title = getContext().getString(R.string.listening_history);
		} else if (position > getBisectPosition()) {
			// Positions past the bisect index into the queue by subtracting the history size: with
			// 5 history mixes, position 6 reads futureMixes.get(1). Its set's trimmed
			// relative_name is the title, falling back to the "next" string.
			final Mix mix = futureMixes.get(position - pastMixes.size());
			final String setId = (mix != null) ? mix.smartSetId : null;
			final MixSet mixSet = mixSetsController.getMixSetById(setId);

			if (mixSet != null && !TextUtils.isEmpty(mixSet.relative_name)) {
				title = mixSet.relative_name.trim();
			} else {
				title = getContext().getString(R.string.next);
			}
		} else {
			// At the bisect position the title depends on whether playback controls are already
			// shown.
			if (playbackUIController.shouldShowControls()) {
				title = getContext().getString(R.string.now_playing);
			} else {
				title = getContext().getString(R.string.resume_playing);
			}
		}

		// update view
		runWithView(new Runnable()
		{
			@Override public void run()
			{
				getView().setTitle(title);
			}
		});
	}

	@Override public void onMixStart(Mix mix)
	{
		if (mix == null) return;

		// get mixSet
		final MixSet mixSet;

		// Requires a non-null smartSetId. A mix from
		// history starts a new similar set instead of reopening the history set.
		if (trunk != null && trunk.listened_mix_set != null && mix.smartSetId.equals(trunk.listened_mix_set.smart_id)) {
			// createSimilarSetWithFirstMix returns a value used as the set id for the lookup.
			mixSet = mixSetsController.getMixSetById(mixSetsController.createSimilarSetWithFirstMix(mix));
		} else {
			mixSet = mixSetsController.getMixSetById(mix.smartSetId);
		}

		// The controller and the view receive the results of Utils.shallowCopy, while playMix
		// below receives the original mix.
		final MixSet cloneMixSet = Utils.shallowCopy(mixSet);
		final Mix cloneMix = Utils.shallowCopy(mix);

		// set mixSet
		mixSetsController.setMixSet(cloneMixSet);

		// only start playback when the controls aren't shown yet
		final boolean shouldPlay = !playbackUIController.shouldShowControls();
		if (shouldPlay) playbackUIController.playMix(mix);

		runWithView(new Runnable() {
			@Override public void run()
			{
                getView().onLaunchMix(cloneMixSet, cloneMix, shouldPlay);
            }
		});
	}

	/**
	 * The presenter itself serves as both listeners, so scroll and start events read the same
	 * lists and trunk.
	 */
	@Override @NonNull public ITimelineView.OnMixScrollListener getOnMixScrollListener()
	{
		return this;
	}

	@Override @NonNull public ITimelineView.OnMixStartListener getOnMixStartListener()
	{
		return this;
	}
}
