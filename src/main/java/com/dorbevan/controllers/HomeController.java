/*
 * Holds the home screen's trunk and its paged home feed, and fetches them, the sidebar and the
 * timeline from the backend. Each fetch first reports loading to DataChangeListeners under its own
 * action. On an OK response it merges the data into mLocalTrunk or mHomeFeed, forwards the
 * response when the caller gave a callback, and reports success. The request methods answer from
 * memory when data is present, and the home feed can also be seeded from the trunk's embedded
 * feed. A playback callback registered in the constructor refreshes the timeline once after each
 * new mix.
 */
package com.dorbevan.controllers;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;

import com.dorbevan.api.HttpHelper;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.commons.model.HomeFeed;
import com.dorbevan.commons.model.HomeMobileResponse;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.Trunk;
import com.dorbevan.commons.model.apiresponses.HomeFeedResponse;
import com.dorbevan.controllers.music.MediaControllerCallback;
import com.dorbevan.core.Actions;
import com.dorbevan.ui.listeners.DataChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeController extends BaseDataController<DataChangeListener> {

	/**
	 * Shared by the trunk, sidebar and timeline fetches; the sidebar and timeline fetches create a
	 * blank Trunk when none exists yet.
	 */
	private Trunk mLocalTrunk;
	/**
	 * Accumulates cards across pages; it is taken from the trunk only while it is null.
	 */
	private HomeFeed mHomeFeed;

	public HomeController(Context context) {
		super(context);
		// The flag links two events: a non-null mix sets it, and the next metadata change clears
		// it and refreshes the timeline once, so later metadata changes within the same mix do not
		// fetch again.
		mApp.getPlaybackUIController().addUpdateInterface(new MediaControllerCallback(mApp) {

			public boolean mWaitingForTrackPlay;

			@Override
			public void onMixDataChanged(Mix mix) {
				super.onMixDataChanged(mix);
				if (mix != null) {
					mWaitingForTrackPlay = true;
				}
			}

			@Override
			public void onMetadataChanged(MediaMetadataCompat metadata) {
				super.onMetadataChanged(metadata);
				if (mWaitingForTrackPlay) {
					mWaitingForTrackPlay = false;
					fetchTimeline(null);
				}
			}

		});
	}

	/**
	 * Call this method in order to get a hold of the trunk. If it not possible
	 * to get it from the caches, will hit the backend. In other words, you
	 * should always use this method instead of calling the trunk endpoint to
	 * ensure your getting the latest meaningful info the service has to offer.
	 */
	public void requestTrunk() {
		// A cached trunk counts as present even when it is only the blank one created by a sidebar
		// or timeline fetch.
		if (getTrunk() != null) {
			notifySuccess(Actions.GET_HOME_MOBILE);
		} else {
			fetchTrunk();
		}
	}

	public void requestHomeFeed() {
		if (getHomeFeed() != null) {
			notifySuccess(Actions.GET_HOME_FEED);
		} else {
			fetchHomeFeed(null);
		}
	}

	public void requestNextHomeFeedPage() {
		// Example: at page 2 of 5 this fetches page 3; on the last page, or with no feed, it does
		// nothing and notifies nobody.
		if (getHomeFeed() != null
				&& getHomeFeed().pagination.current_page < getHomeFeed().pagination.total_pages) {
			fetchHomeFeed(null, getHomeFeed().pagination.current_page + 1);
		}
	}

	public void fetchTrunk(final E8Callback<HomeMobileResponse> callback) {

		notifyLoading(Actions.GET_HOME_MOBILE);

		new DorbevanApi(mApp).homeMobile(new E8Callback<HomeMobileResponse>(callback) {
			@Override
			public void success(HomeMobileResponse response, int code) {
				if (response != null && HttpHelper.isOkCode(code)) {

					// Mix sets from the trunk are handed to the mix-sets controller before the
					// trunk is stored.
					if (response.trunk != null) {
						if (response.trunk.listened_mix_set != null) {
							mApp.getMixSetsController().addMixSet(response.trunk.listened_mix_set, true);
						}
						if (response.trunk.player_mix_set != null) {
							mApp.getMixSetsController().addMixSet(response.trunk.player_mix_set, true);
						}
					}

					// Replaces the whole trunk, including any sidebar stored earlier by
					// fetchSidebar.
					mLocalTrunk = response.trunk;
					// The home feed is seeded only when none is loaded, so a feed that already has
					// pages is not overwritten.
					tryToSetHomeFeedFromTrunk();
					
					// The base success runs only when the caller supplied a callback.
					if (callback != null) {
						super.success(response, code);
					}

					notifySuccess(Actions.GET_HOME_MOBILE);

				}
			}
		});
	}

	private void tryToSetHomeFeedFromTrunk() {
		if (mLocalTrunk != null && mLocalTrunk.home_feed != null && mHomeFeed == null) {
			mHomeFeed = mLocalTrunk.home_feed;
		}
	}

	public void fetchSidebar(final E8Callback<HomeMobileResponse> callback) {
		notifyLoading(Actions.GET_HOME_SIDEBAR);

		new DorbevanApi(mApp).sidebar(new E8Callback<HomeMobileResponse>(callback) {
			@Override
			public void success(HomeMobileResponse response, int code) {
				if (response != null && HttpHelper.isOkCode(code)) {

					// A sidebar can arrive before the trunk, so an empty Trunk is made to hold it.
					if (mLocalTrunk == null) {
						mLocalTrunk = new Trunk();
					}

					// Only sidebar_android is copied; the other trunk fields in the response are
					// ignored.
					if (response.trunk != null && response.trunk.sidebar_android != null) {
						mLocalTrunk.sidebar_android = response.trunk.sidebar_android;
					}

					if (callback != null) {
						super.success(response, code);
					}

					notifySuccess(Actions.GET_HOME_SIDEBAR);
				}
			}
		});
	}

	public void fetchTimeline(final E8Callback<HomeMobileResponse> callback) {
		notifyLoading(Actions.GET_HOME_TIMELINE);

		new DorbevanApi(mApp).timeline(new E8Callback<HomeMobileResponse>(callback) {
			@Override
			public void success(HomeMobileResponse response, int code) {
				if (response != null && HttpHelper.isOkCode(code)) {
					if (response.trunk != null) {
						if (mLocalTrunk == null) {
							mLocalTrunk = new Trunk();
						}

						// Both mix-set fields are replaced together, gated on listened_mix_set
						// alone, and unlike in fetchTrunk they are not passed to the mix-sets
						// controller.
						if (response.trunk.listened_mix_set != null) {
							mLocalTrunk.player_mix_set = response.trunk.player_mix_set;
							mLocalTrunk.listened_mix_set = response.trunk.listened_mix_set;
						}
					}

					if (callback != null) {
						super.success(response, code);
					}
					notifySuccess(Actions.GET_HOME_TIMELINE);
				}
			}
		});
	}

	public void fetchHomeFeed(final E8Callback<HomeFeedResponse> callback) {
		// Clearing first lets the page-1 response become the feed instead of being merged into the
		// old one.
		mHomeFeed = null;
		fetchHomeFeed(callback, 1);
	}

	public void fetchHomeFeed(final E8Callback<HomeFeedResponse> callback, int page) {
		// Loading and success are both reported as GET_HOME_FEED.
		notifyLoading(Actions.GET_HOME_FEED);

		new DorbevanApi(mApp).homeFeed(page, new E8Callback<HomeFeedResponse>(callback) {
			@Override
			public void success(HomeFeedResponse response, int code) {
				if (response != null && HttpHelper.isOkCode(code)) {
					if (response.home_feed != null) {
						// Example: with no feed, a page-1 response is adopted; a later page-2
						// response differs in current_page, so its cards are appended and its
						// pagination is kept. A response for the page already held is not appended
						// again.
						if (mHomeFeed == null) {
							mHomeFeed = response.home_feed;
						}

						if (mHomeFeed.pagination.current_page != response.home_feed.pagination.current_page) {
							mHomeFeed.pagination = response.home_feed.pagination;
							mHomeFeed.cards.addAll(response.home_feed.cards);
						}
					}

					if (callback != null) {
						super.success(response, code);
					}
					notifySuccess(Actions.GET_HOME_FEED);

				}
			};

			@Override
			public boolean softFailure(HomeFeedResponse res, int code) {
				return super.softFailure(res, code);
			};

			@Override
			public boolean hardFailure(int code) {
				return super.hardFailure(code);
			};
		});
	}

	public void fetchTrunk() {
		this.fetchTrunk(null);
	}

	/**
	 * Listeners are looped over a snapshot copied under the lock, so a listener may change the
	 * list during its callback.
	 */
	private void notifyLoading(Actions requestName) {
		synchronized (mListeners) {
			List<DataChangeListener> safeListenersCopy = new CopyOnWriteArrayList<DataChangeListener>(mListeners);
			for (DataChangeListener listener : safeListenersCopy) {
				listener.onDataSetLoading(requestName, null);
			}
		}
	}

	private void notifySuccess(Actions requestName) {
		synchronized (mListeners) {
			List<DataChangeListener> safeListenersCopy = new CopyOnWriteArrayList<DataChangeListener>(mListeners);
			for (DataChangeListener listener : safeListenersCopy) {
				listener.onDataSetChanged(requestName, null);
			}
		}
	}

	/**
	 * Nothing is purged here; the trunk and feed are dropped only by reset.
	 */
	@Override
	public void purge() {

	}

	@Override
	public void reset() {
		mLocalTrunk = null;
		mHomeFeed = null;
	}

	public Trunk getTrunk() {
		return mLocalTrunk == null ? null : mLocalTrunk;
	}

	public HomeFeed getHomeFeed() {
		return mHomeFeed;
	}

	/**
	 * Takes a trunk supplied from outside without passing its mix sets to the mix-sets controller,
	 * unlike fetchTrunk.
	 */
	public void setData(Trunk trunk) {
		mLocalTrunk = trunk;
		tryToSetHomeFeedFromTrunk();
		notifySuccess(Actions.GET_HOME_MOBILE);
	}

}
