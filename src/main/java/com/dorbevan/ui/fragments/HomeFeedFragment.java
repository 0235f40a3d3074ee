/*
 * Shows the home feed: a paged card list with the timeline as a header, an optional dismissible
 * message header above it, and pull-to-refresh. The cards come from the home controller. onResume
 * registers this fragment as the controller's data-change listener and asks for the trunk and the
 * feed only if they are not cached yet. onDataSetChanged then rebuilds the cards and headers on
 * the UI thread, and onPause unregisters the listener and cancels pending handler callbacks. Card
 * taps become intents that open the mix-set, search or profile screens.
 */
package com.dorbevan.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorbevan.Config;
import com.dorbevan.R;
import com.dorbevan.api.tracking.events.mix.SponsoredMixClickEvent;
import com.dorbevan.application.modules.ActivityModule;
import com.dorbevan.commons.model.Artist;
import com.dorbevan.commons.model.HomeFeed;
import com.dorbevan.commons.model.HomeMessage;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Trunk;
import com.dorbevan.commons.model.User;
import com.dorbevan.controllers.HomeController;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.core.Actions;
import com.dorbevan.enums.Environment;
import com.dorbevan.framework.di.HasModule;
import com.dorbevan.ftux.view.HomeMessagingView;
import com.dorbevan.home.DaggerHomeComponent;
import com.dorbevan.home.HomeComponent;
import com.dorbevan.manager.Preferences.PreferenceManager;
import com.dorbevan.model.factories.CardFactory;
import com.dorbevan.timeline.view.TimelineView;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.listeners.UserActionListener;
import com.dorbevan.ui.views.recycler.CardRecyclerAdapter;
import com.dorbevan.ui.views.recycler.PageableRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class HomeFeedFragment extends BaseFragment implements 	UserActionListener,
		PageableRecyclerView.PageableRecyclerViewInterface,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Set when the home component injects this fragment in onCreate, and is then injected itself;
	 * configureHeaderViews adds it as a list header.
	 */
	@Inject
	TimelineView timelineView;
	/**
	 * The message header currently in the adapter. It is null before one is shown and after
	 * dismissal, and it is kept so the old view can be removed before a new one is added.
	 */
	private HomeMessagingView mHomeMessagingView;

	@Inject
	HomeController homeController;

	@Inject
	MixSetsController mixSetsController;

	private PlaybackUIController playbackUIController;

	@BindView(R.id.recycler_view)
	PageableRecyclerView recyclerView;

	@BindView(R.id.swipe_container)
	com.dorbevan.ui.views.swipe.SwipeRefreshLayout swipeRefreshLayout;

	private CardRecyclerAdapter mCardListAdapter;

	private View mEmptyView;

	/**
	 * When true, onResume schedules one refresh and the scheduled runnable clears the flag.
	 */
	private boolean mFinishedOnboarding = false;

	private HomeComponent homeComponent;


	/**
	 * Holds the delayed onboarding refresh; onPause removes every callback it has pending.
	 */
	private final Handler handler = new Handler();

	public static HomeFeedFragment newInstance() {
		return new HomeFeedFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra defaults to false, so an ordinary launch never triggers the extra refresh.
		mFinishedOnboarding = getActivity().getIntent().getBooleanExtra("finished_onboarding", false);

		homeController = mApp.getHomeController();
		mixSetsController = mApp.getMixSetsController();
		playbackUIController = mApp.getPlaybackUIController();

		// The hosting activity must implement HasModule and return an ActivityModule, or these
		// casts throw ClassCastException.
		HasModule activity = (HasModule) getActivity();
		this.homeComponent = DaggerHomeComponent.builder()
							   .appComponent(getAppComponent())
							   .activityModule((ActivityModule) activity.getModule())
							   .build();
		// The fragment must be injected first, because that injection is what sets timelineView
		// for the next line.
		homeComponent.inject(this);
		homeComponent.inject(timelineView);

		// Creation asks for a hard timeline update; onResume only uses ultrasoftUpdateTimeline.
		timelineView.hardUpdateTimeline();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_feed_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);

		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.eight_blue,
												   R.color.dark_blue,
												   R.color.eight_blue,
												   R.color.dark_blue);
		mCardListAdapter = new CardRecyclerAdapter(getActivity(), this);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(mCardListAdapter);
		recyclerView.setListener(this);
		recyclerView.setScrollingTouchSlop(100);
		mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_recycler_item, recyclerView, false);

		View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_recycler_item, recyclerView, false);
		mCardListAdapter.setEmptyView(emptyView);

		homeController = mApp.getHomeController();
		mixSetsController = mApp.getMixSetsController();

		// Runs before any data arrives, so the timeline and the default or trunk message appear at
		// once.
		configureHeaderViews();

	}

	@Override
	public void onDataSetChanged(Actions action, Bundle params) {
		// The spinner stops for every action, including actions none of the branches below handle.
		swipeRefreshLayout.setRefreshing(false);
		// The three checks are independent. GET_HOME_MOBILE matches both of the last two, so it
		// updates the timeline and the cards and configures the headers twice.
		if (action.equals(Actions.GET_HOME_FEED)) {
			// The controller callback may not be on the UI thread, so the adapter work is posted
			// to it.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCardListAdapter.setLoading(false);
					updateCardListAdapter();
					configureHeaderViews();
				}
			});
		}

		if (action.equals(Actions.GET_HOME_MOBILE) || action.equals(Actions.GET_HOME_TIMELINE)) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					timelineView.ultrasoftUpdateTimeline();
					configureHeaderViews();
				}
			});
		}

		if (action.equals(Actions.GET_HOME_MOBILE) || action.equals(Actions.GET_HOME_SHORTCUTS)) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateCardListAdapter();
					configureHeaderViews();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		timelineView.resume();
		timelineView.ultrasoftUpdateTimeline();
		// Registration here is balanced by the removal in onPause, so updates only arrive while
		// the fragment is resumed.
		homeController.addDataChangeListener(this);
		HomeFeed homeFeed = homeController.getHomeFeed();
		// Requests go out only when nothing is cached, so returning to this screen reuses the
		// cached feed without refetching.
		if (homeController.getTrunk() == null) {
			homeController.requestTrunk();
		}
		if (homeFeed == null) {
			homeController.requestHomeFeed();
		}

		// Shows whatever is cached now, or just the sponsored card or an empty list; the data
		// callbacks refill it later.
		updateCardListAdapter();

		if (mFinishedOnboarding) {
			// If onPause cancels this runnable before it fires, the flag stays true and the next
			// onResume schedules it again.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mFinishedOnboarding = false;
					onRefresh();
				}
			}, 300);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		timelineView.pause();
		homeController.removeDataChangeListener(this);
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Copies the feed's cards into a new list, so inserting the sponsored card never changes the
	 * controller's own list. For example, 10 feed cards plus a trunk sponsored mix give 11 cards
	 * with the sponsored one at index 0. A null feed or null card list gives an empty list, or a
	 * list holding only the sponsored card.
	 */
	private void updateCardListAdapter() {
		final List cardList;

		if (homeController.getHomeFeed() != null && homeController.getHomeFeed().cards != null) {
			cardList = new ArrayList<>(homeController.getHomeFeed().cards);
		} else {
			cardList = new ArrayList<>();
		}
		Trunk trunk = homeController.getTrunk();
		if (trunk != null && trunk.android_home_sponsored_mix != null) {
			cardList.add(0, CardFactory.fromSponsoredMix(trunk.android_home_sponsored_mix));
		}

		mCardListAdapter.setData(cardList, -1);
	}

	/**
	 * A message from the trunk overrides the environment default. Each call removes the previous
	 * message view and builds a fresh one, so this code keeps at most one message header. A
	 * message whose identifier was dismissed before is not shown.
	 */
	private void configureHeaderViews() {
		HomeMessage homeMessage = null;

		if (Config.currentEnvironment == Environment.DEVELOPMENT) {
			homeMessage = HomeMessage.getTestDefault();
		} else {
			homeMessage = HomeMessage.getProductionDefault();
		}

		Trunk trunk = homeController.getTrunk();

		if (trunk != null && trunk.home_message != null) {
			homeMessage = trunk.home_message;
		}

		mCardListAdapter.addHeaderView(timelineView);

		if (homeMessage != null && !hasDismissedMessage(homeMessage)) {
			if (mHomeMessagingView != null) {
				mCardListAdapter.removeHeaderView(mHomeMessagingView);
			}

			mHomeMessagingView = new HomeMessagingView(getContext());
			mHomeMessagingView.setHomeMessage(homeMessage);

			// The anonymous dismiss listener needs a final copy to capture the message.
			final HomeMessage finalHomeMessage = homeMessage;
			mHomeMessagingView.setOnDismissListener(new HomeMessagingView.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Removes the header, then stores the identifier so later calls to this method
					// skip the message.
					mCardListAdapter.removeHeaderView(mHomeMessagingView);
					mHomeMessagingView = null;
					persistMessageDismissal(finalHomeMessage);
				}
			});
			mCardListAdapter.addHeaderView(mHomeMessagingView);
		}
	}

	/**
	 * Builds a new set that starts with the tapped mix and opens it without the scroll animation.
	 * The transition override comes after the start call so it applies to that launch.
	 */
	@Override
	public void onMixSelected(Mix mix) {
		checkForSponsoredMixClick(mix);
		String mixSetId = mixSetsController.createSimilarSetWithFirstMix(mix);
		final Intent intent = DorbevanIntentFactory.mixsetIntent(
				getContext(), mixSetId, mix.id, mixSetsController.getTitle(mixSetId));
		intent.putExtra("com.8tracks.EXTRA_ANIMATE_SCROLL", false);
		startActivityWithIntent(intent, false);
		getActivity().overridePendingTransition(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_fade_out);
	}

	/**
	 * Same as onMixSelected, but playback starts before the screen opens and the intent gets the
	 * extra true argument.
	 */
	@Override
	public void onMixWantsToPlay(Mix mix) {
		checkForSponsoredMixClick(mix);
		String mixSetId = mixSetsController.createSimilarSetWithFirstMix(mix);
		final Intent intent = DorbevanIntentFactory.mixsetIntent(
				getContext(), mixSetId, mix.id, mixSetsController.getTitle(mixSetId), true);
		intent.putExtra("com.8tracks.EXTRA_ANIMATE_SCROLL", false);
		playbackUIController.playMix(mix);
		startActivityWithIntent(intent, false);
		getActivity().overridePendingTransition(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_fade_out);
	}

	@Override
	public void onTagSelected(String tag) {
		startActivityWithIntent(DorbevanIntentFactory.searchIntent(getContext(), tag.trim()), true);
	}

	/**
	 * Logs a sponsored click only when the trunk has a sponsored mix whose id equals the tapped
	 * mix's id; every other mix is ignored.
	 */
	private void checkForSponsoredMixClick(Mix mix) {
		if (homeController.getTrunk() != null &&
				homeController.getTrunk().android_home_sponsored_mix != null &&
				mix != null &&
				homeController.getTrunk().android_home_sponsored_mix.id == mix.id) {
			new SponsoredMixClickEvent()
					.mixId(mix.id)
					.log(getDorbevanApp());
		}

	}

	@Override
	public void onTagsSelected(ArrayList<String> tags) {
		startActivityWithIntent(DorbevanIntentFactory.searchIntent(getContext(), tags), true);
	}

	@Override
	public void onUserSelected(User user) {
		startActivityWithIntent(DorbevanIntentFactory.profileIntent(
				getContext(), user.id, user.login), true);
	}

	@Override
	public void onMixSetSelected(String mixSetId) {
		// -1 is passed as the mix id because a set tap names no single mix.
		startActivityWithIntent(DorbevanIntentFactory.mixsetIntent(
				getContext(), mixSetId, -1 , mixSetsController.getTitle(mixSetId)), true);
	}

	@Override
	public void onArtistSelected(Artist artist) {
		Intent intent = DorbevanIntentFactory.searchIntent(getContext());
		intent.putExtra("com.dorbevan.EXTRA_EXPLORE_FILTER", artist.getName());
		startActivityWithIntent(intent, true);
	}

	/**
	 * True only while the current page is below the total. For example, page 2 of 5 gives true,
	 * page 5 of 5 gives false, and a null feed gives false. The pagination field is read without a
	 * null check.
	 */
	@Override
	public boolean canLoadMore() {
		final HomeFeed homeFeed = homeController.getHomeFeed();
		if (homeFeed != null &&
				homeFeed.pagination.current_page < homeFeed.pagination.total_pages) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void loadMore() {
		homeController.requestNextHomeFeedPage();
	}

	/**
	 * Called by the swipe layout and by the onboarding runnable. The spinner is set on the UI
	 * thread, the fetch is started on the caller's thread, and onDataSetChanged turns the spinner
	 * off.
	 */
	@Override
	public void onRefresh() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
				timelineView.hardUpdateTimeline();
			}
		});
		homeController.fetchHomeFeed(null);
	}

	/**
	 * Read-add-write of the stored set of dismissed message identifiers; adding an identifier
	 * already in the set leaves it unchanged.
	 */
	private void persistMessageDismissal(HomeMessage homeMessage) {
		PreferenceManager preferenceManager = new PreferenceManager(getContext());
		Set<String> dismissedMessageIds = preferenceManager.getStringSetPreference(R.string.dismissed_home_messages);
		dismissedMessageIds.add(homeMessage.getIdentifier());
		preferenceManager.setPreference(R.string.dismissed_home_messages, dismissedMessageIds);
	}

	/**
	 * Returns false for a message whose identifier was never stored, including when the set is
	 * empty.
	 */
	private boolean hasDismissedMessage(HomeMessage homeMessage) {
		PreferenceManager preferenceManager = new PreferenceManager(getContext());
		Set<String> dismissedMessageIds = preferenceManager.getStringSetPreference(R.string.dismissed_home_messages);

		return dismissedMessageIds.contains(homeMessage.getIdentifier());
	}

    @Override
    public String getPageName() {
        return "home";
    }
}
