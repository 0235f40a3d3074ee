/*
 * Shows a user's profile: a header with name, location, bio, avatar and a follow button, above one
 * list that switches among the user's mixes, followers and followed users. onCreate reads a user
 * id from the intent and requests the profile. When the profile arrives, the header is filled and
 * three first-page requests start, and the content is revealed only after all three succeed. The
 * tab buttons swap the list's adapter and click handler. The scroll listener asks for the next
 * page of whichever tab is current, using per-tab page counters, a shared loading flag and a
 * footer row shown while more entries remain.
 */
package com.dorbevan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.adapter.MixListAdapter;
import com.dorbevan.adapter.UserListAdapter;
import com.dorbevan.api.APIRequestTaskListener;
import com.dorbevan.api.DorbevanAPI;
import com.dorbevan.api.EmptyAPIRequestListener;
import com.dorbevan.model.Mix;
import com.dorbevan.model.MixSet;
import com.dorbevan.model.User;
import com.dorbevan.model.Users;
import com.dorbevan.util.ImageUtil;
import com.google.android.imageloader.ImageLoader;

public class ProfileActivity extends BaseActivity {

	/**
	 * Taken from the intent extra first, then replaced by the user returned from the server; later
	 * paging and follow requests read its path.
	 */
	protected User mUser;

	private MixListAdapter mixListAdapter;
	private UserListAdapter followersListAdapter;
	private UserListAdapter followingListAdapter;

	/**
	 * 1 for mixes, 2 for followers, 3 for following; it stays 0 until setContentToMixes runs after
	 * the initial loads.
	 */
	private int currentContentType;
	/**
	 * Server total for the tab on screen; the scroll listener compares it with the loaded rows to
	 * decide whether another page exists.
	 */
	private int currentContentTypeTotalEntries = 0;
	/**
	 * Pages appended so far for each tab; getNextPage asks for this count plus one.
	 */
	private int mixPagesLoaded = 0;
	private int followerPagesLoaded = 0;
	private int followingPagesLoaded = 0;

	/**
	 * Number of first-page requests started by getInitialContent; checkInitialContentLoaded waits
	 * until contentRequestsLoaded reaches it.
	 */
	private int totalContentRequests = 3;
	private int contentRequestsLoaded = 0;
	/**
	 * Each stays true until that tab's first page arrives, so its listener can tell the first page
	 * from later pages.
	 */
	private boolean initialMixesLoad = true;
	private boolean initialFollowerLoad = true;
	private boolean initialFollowingLoad = true;
	/**
	 * listLoadingMore guards the list on screen against duplicate page requests, while
	 * mixesLoadingMore remembers a mixes page still in flight so the guard can be restored on
	 * returning to that tab.
	 */
	private boolean listLoadingMore = false;
	private boolean mixesLoadingMore = false;

	private Resources res;
	private LayoutInflater layoutInflater;
	private ImageLoader mImageLoader;

	private ViewSwitcher profileContentView;
	private View profileInfoView;
	private ImageView userImage;
	private TextView userName;
	private TextView userLocation;
	private TextView userBio;
	protected Button followBtn;
	private View profileContentButtons;
	private View mixesButton;
	private View followersButton;
	private View followingButton;
	private ListView profileContentList;
	private View listLoadingFooter;
	private View headerLogo;

	/**
	 * Latest response for each tab, so total_entries always reflects the most recent page.
	 */
	private Users mCurrentFollowing;
	private Users mCurrentFollowers;
	private MixSet mCurrentMixSet;

	private APIRequestTaskListener<User> userRequestListener;
	private APIRequestTaskListener<MixSet> userMixesRequestListener;
	private APIRequestTaskListener<Users> userFollowersRequestListener;
	private APIRequestTaskListener<Users> userFollowingRequestListener;
	private APIRequestTaskListener<User> toggleFollowRequestListener;

	/**
	 * Scroll position saved before a tab change and reapplied to the list after the adapter swap.
	 */
	private int listFirstVisibleItem;
	private int listTop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_view);
		res = getResources();
		layoutInflater = LayoutInflater.from(this);
		mImageLoader = ImageLoader.get(getApplicationContext());

		// The listeners must exist before loadProfile, because the profile request is handed one
		// of them.
		initRequestListeners();

		// Without a user id nothing is loaded and the screen stays empty.
		if (getIntent().hasExtra("EXTRA_USER_ID")) {
			// This extra may be absent, leaving mUser null until the profile request completes.
			mUser = (User) getIntent()
					.getSerializableExtra("EXTRA_USER");
			initProfileView();
			loadProfile(getIntent().getIntExtra("EXTRA_USER_ID", 0));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// mUser can still be null here, because the server copy only arrives later.
		if (mUser != null) {
			DorbevanApp.GAtracker.trackPageView("/android/profile/" + mUser.id);
		}
	}

	@Override
	public void onDestroy() {
		if (profileContentList != null) {
			profileContentList.setAdapter(null);
		}
		super.onDestroy();
	}

	/*
	 * Initalize profile view
	 */

	private void initProfileView() {

		// Child 1 of this switcher is revealed once all initial content has arrived, and child 0
		// is shown when the profile request fails.
		profileContentView = (ViewSwitcher) findViewById(R.id.profile_content);
		headerLogo = (View) findViewById(R.id.logo_profile_page);
		headerLogo.setOnClickListener(new View.OnClickListener() {
		  @Override
			public void onClick(View v) {
				// Finish activity if clicked on logo.
				finish();
			}
		});
		setupProfileContentList();
		initContentTabs();
	}

	/*
	 * Load a profile by user id
	 */

	private void loadProfile(int userID) {
		// The completion handler fills the header and then starts the three content requests.
		DorbevanAPI.getProfile(userRequestListener, userID);
	}

	/*
	 * Content tabs
	 */

	private void initContentTabs() {

		profileContentButtons = findViewById(R.id.profile_content_buttons);
		mixesButton = findViewById(R.id.profile_mixes_button);
		followersButton = findViewById(R.id.profile_followers_button);
		followingButton = findViewById(R.id.profile_following_button);

		((TextView) mixesButton.findViewById(R.id.tab_text)).setText(res
				.getString(R.string.MIXES));
		((TextView) followersButton.findViewById(R.id.tab_text)).setText(res
				.getString(R.string.FOLLOWERS));
		((TextView) followingButton.findViewById(R.id.tab_text)).setText(res
				.getString(R.string.FOLLOWING));

		mixesButton.setOnClickListener(new View.OnClickListener() {
		  @Override
			public void onClick(View v) {
				// Clicking the tab already selected does nothing. Otherwise the order is: save the
				// old list position, swap the content, then restore the position and move the
				// selection.
				if (!v.isSelected()) {
					onBeforeTabChange(v);
					setContentToMixes();
					onTabChange(v);
				}
			}
		});
		followersButton.setOnClickListener(new View.OnClickListener() {
		  @Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					onBeforeTabChange(v);
					setContentToFollowers();
					onTabChange(v);
				}
			}
		});
		followingButton.setOnClickListener(new View.OnClickListener() {
		  @Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					onBeforeTabChange(v);
					setContentToFollowing();
					onTabChange(v);
				}
			}
		});
	}

	private void onBeforeTabChange(View tab) {
		// Records the first visible row and its pixel offset; child 0 is null when no rows are
		// laid out, giving an offset of 0.
		listFirstVisibleItem = profileContentList.getFirstVisiblePosition();
		View v = profileContentList.getChildAt(0);
		listTop = (v == null) ? 0 : v.getTop();
	}

	private void onTabChange(View tab) {
		mixesButton.setSelected(false);
		followersButton.setSelected(false);
		followingButton.setSelected(false);
		tab.setSelected(true);
		// Applies the position saved from the previous tab, so the header stays put. For example,
		// first visible 0 at top -40 keeps the header scrolled 40 pixels up in the new list.
		profileContentList.setSelectionFromTop(listFirstVisibleItem, listTop);
		// The flag is taken from the new tab, so a request left over from the previous tab
		// neither blocks paging here nor lets a pending page be requested again.
		listLoadingMore = (currentContentType == 1 && mixesLoadingMore);
	}

	/*
	 * List with profile header and loading footer
	 */

	private void setupProfileContentList() {
		profileContentList = (ListView) findViewById(R.id.profile_content_list);
		// Header and footer are inflated without a parent. The header is added once and survives
		// adapter swaps, while the footer is added and removed as paging state changes.
		profileInfoView = layoutInflater.inflate(R.layout.profile_info_view,
				null, false);
		listLoadingFooter = layoutInflater.inflate(R.layout.list_loading_footer,
				null, false);

		userImage = (ImageView) profileInfoView.findViewById(R.id.user_image);
		userName = (TextView) profileInfoView.findViewById(R.id.user_name);
		userLocation = (TextView) profileInfoView
				.findViewById(R.id.user_location);
		userBio = (TextView) profileInfoView.findViewById(R.id.user_bio);
		followBtn = (Button) profileInfoView.findViewById(R.id.follow_btn);
		followBtn.setOnClickListener(new View.OnClickListener() {
		  @Override
			public void onClick(View v) {
				// Following requires a login and is refused on the user's own profile, compared by
				// login name.
				if (DorbevanApp.getAppData().loggedIn) {
					if (!mUser.login.equals(DorbevanApp.getAppData().currentUser)) {
						DorbevanAPI.toggleFollowUser(toggleFollowRequestListener,
								mUser.path);
						// The button flips as soon as the request is sent.
						// toggleFollowRequestListener flips it back if the request fails.
						toggleFollowButton();
					} else {
						new AlertDialog.Builder(ProfileActivity.this)
								.setTitle(R.string.notice)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setMessage(R.string.not_allowed_follow)
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int whichButton) {
												/* User clicked OK button */
												dialog.dismiss();
											}
										}).create().show();
					}
				} else {
					new AlertDialog.Builder(ProfileActivity.this)
							.setTitle(R.string.login_required)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(R.string.not_logged_in_follow)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int whichButton) {
											/* User clicked OK button */
											dialog.dismiss();
										}
									}).create().show();
				}
			}
		});
		// The header is added as not selectable, and it shifts every item position by one.
		profileContentList.addHeaderView(profileInfoView, null, false);
		profileContentList.setOnScrollListener(new AbsListView.OnScrollListener() {
		  @Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// The total is zero before an adapter has rows; the check skips that case.
				if (totalItemCount != 0) {
					// Removes the footer, if attached, and the single header. For example, 1
					// header, 20 rows and 1 footer give 22, so 20 items count as loaded; with 50
					// entries on the server another page is wanted.
					int trueTotalItemCount = totalItemCount
							- (profileContentList.getFooterViewsCount() + 1);
					if (currentContentTypeTotalEntries > trueTotalItemCount) {
						int lastInScreen = firstVisibleItem + visibleItemCount;
						// Requests the next page only when the last row, footer included, is on
						// screen and no page is pending for this tab.
						if (!listLoadingMore && lastInScreen == totalItemCount) {
							getNextPage();
						}
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
		});

	}

	/*
	 * Single profile
	 */

	private void setProfileInfo(User user) {
		userName.setText(user.login);
		userLocation.setText(user.location);
		// A profile without bio HTML hides the bio view; links inside the rendered bio are made
		// clickable.
		if (user.bio_html != null) {
			userBio.setText(Html.fromHtml(user.bio_html));
			Linkify.addLinks(userBio, Linkify.ALL);
		} else {
			userBio.setVisibility(View.GONE);
		}
		// An invalid avatar URL unbinds the view, so no earlier image stays bound to it.
		if (ImageUtil.validImageURL(user.avatar_urls.sq100)) {
			mImageLoader.bind(userImage, user.avatar_urls.sq100, null);
		} else {
			mImageLoader.unbind(userImage);
		}
		// The button's starting state comes from the server's followed flag.
		if (user.followed_by_current_user) {
			setUnfollowButton();
		} else {
			setFollowButton();
		}
	}

	/*
	 * Initialize profile content requests
	 */

	private void initRequestListeners() {
		userRequestListener = new APIRequestTaskListener<User>() {
		  @Override
			public void onRequestStart() {
			  
			}

			@Override
			public void onRequestComplete(int statusCode, User user) {
				// The server copy replaces the intent's user, and all later requests use its path.
				mUser = user;
				setProfileInfo(mUser);
				getInitialContent(mUser);
			}

			@Override
			public void onRequestCancel() {

			}

			@Override
			public void onRequestError(int statusCode) {
				// Switches back to the switcher's first child before showing the error dialog.
				profileContentView
						.setDisplayedChild(0);
				showNetworkErrorDialog();
			}
		};

		userMixesRequestListener = new APIRequestTaskListener<MixSet>() {
		  @Override
			public void onRequestStart() {
				// Only paging requests set the flags; during the first load the content is not yet
				// shown.
				if (!initialMixesLoad) {
					listLoadingMore = true;
					mixesLoadingMore = true;
				}
			}

			@Override
			public void onRequestComplete(int statusCode, MixSet result) {
				mCurrentMixSet = result;
				// First page: sets the tab's count, builds the adapter and counts toward the three
				// initial loads.
				if (initialMixesLoad) {
					((TextView) mixesButton.findViewById(R.id.tab_number))
							.setText(Integer.toString(mCurrentMixSet.total_entries));
					mixListAdapter = new MixListAdapter(getApplicationContext(),
							mCurrentMixSet.mixes);
					initialMixesLoad = false;
					mixPagesLoaded = 1;
					contentRequestsLoaded++;
					checkInitialContentLoaded();
				} else {
					// The mixes flag clears even when another tab is showing, so returning to
					// mixes allows paging again.
					mixesLoadingMore = false;
					mixPagesLoaded++;
					mixListAdapter.addData(mCurrentMixSet.mixes);
					mixListAdapter.notifyDataSetChanged();
					// Another tab's list and loading flag are left alone.
					if (currentContentType != 1) {
						return;
					}
					listLoadingMore = false;
					// The footer stays while the server total exceeds the loaded rows. For
					// example, 30 total with 20 loaded keeps it, while 30 loaded removes it.
					if (mCurrentMixSet.total_entries > mixListAdapter.getCount()) {
						addListLoadingFooter();
					} else {
						removeListLoadingFooter();
					}
				}
			}

			@Override
			public void onRequestCancel() {

			}

			@Override
			public void onRequestError(int statusCode) {
				// A failed first page shows the dialog and leaves contentRequestsLoaded below 3,
				// so the content is never revealed.
				if (initialMixesLoad) {
					showNetworkErrorDialog();
				} else {
					// The page counter is not advanced, so the next scroll asks for the same page
					// again.
					mixesLoadingMore = false;
					if (currentContentType == 1) {
						listLoadingMore = false;
					}
				}
			}
		};

		userFollowersRequestListener = new APIRequestTaskListener<Users>() {
		  @Override
			public void onRequestStart() {
				if (!initialFollowerLoad) {
					// Followers and following share listLoadingMore and have no separate in-flight
					// flag.
					listLoadingMore = true;
				}
			}

			@Override
			public void onRequestComplete(int statusCode, Users result) {
				mCurrentFollowers = result;
				if (initialFollowerLoad) {
					((TextView) followersButton.findViewById(R.id.tab_number))
							.setText(Integer.toString(mCurrentFollowers.total_entries));
					followersListAdapter = new UserListAdapter(getApplicationContext(),
							mCurrentFollowers.users);
					initialFollowerLoad = false;
					followerPagesLoaded = 1;
					contentRequestsLoaded++;
					checkInitialContentLoaded();
				} else {
					// This branch clears the shared flag and updates the footer without checking
					// which tab is current.
					listLoadingMore = false;
					followerPagesLoaded++;
					followersListAdapter.addData(mCurrentFollowers.users);
					followersListAdapter.notifyDataSetChanged();
					if (mCurrentFollowers.total_entries > followersListAdapter.getCount()) {
						addListLoadingFooter();
					} else {
						removeListLoadingFooter();
					}
				}
			}

			@Override
			public void onRequestCancel() {

			}

			@Override
			public void onRequestError(int statusCode) {
				if (initialFollowerLoad) {
					showNetworkErrorDialog();
				} else if (currentContentType == 2) {
					listLoadingMore = false;
				}
			}
		};

		userFollowingRequestListener = new APIRequestTaskListener<Users>() {
		  @Override
			public void onRequestStart() {
				if (!initialFollowingLoad) {
					listLoadingMore = true;
				}
			}

			@Override
			public void onRequestComplete(int statusCode, Users result) {
				mCurrentFollowing = result;
				if (initialFollowingLoad) {
					((TextView) followingButton.findViewById(R.id.tab_number))
							.setText(Integer.toString(mCurrentFollowing.total_entries));
					followingListAdapter = new UserListAdapter(getApplicationContext(),
							mCurrentFollowing.users);
					initialFollowingLoad = false;
					followingPagesLoaded = 1;
					contentRequestsLoaded++;
					checkInitialContentLoaded();
				} else {
					listLoadingMore = false;
					followingPagesLoaded++;
					followingListAdapter.addData(mCurrentFollowing.users);
					followingListAdapter.notifyDataSetChanged();
					if (mCurrentFollowing.total_entries > followingListAdapter.getCount()) {
						addListLoadingFooter();
					} else {
						removeListLoadingFooter();
					}
				}
			}

			@Override
			public void onRequestCancel() {

			}

			@Override
			public void onRequestError(int statusCode) {
				if (initialFollowingLoad) {
					showNetworkErrorDialog();
				} else if (currentContentType == 3) {
					listLoadingMore = false;
				}
			}
		};

		toggleFollowRequestListener = new APIRequestTaskListener<User>() {
			@Override
			public void onRequestStart() {

			}

			// Success keeps the state the button was flipped to on click.
			@Override
			public void onRequestComplete(int statusCode, User user) {

			}

			@Override
			public void onRequestCancel() {

			}

			@Override
			public void onRequestError(int statusCode) {
				// The button was flipped when the request was sent, so it is flipped back here.
				if (followBtn.getText().equals(res.getString(R.string.follow))) {
					setUnfollowButton();
				} else {
					setFollowButton();
				}
			}
		};
	}

	/*
	 * Follow buttons
	 */

	private void setFollowButton() {
		// The plus icon goes on the button's left side, next to the follow label.
		followBtn.setCompoundDrawablesWithIntrinsicBounds(
				res.getDrawable(R.drawable.icon_plus), null, null, null);
		followBtn.setText(res.getString(R.string.follow));
	}

	private void setUnfollowButton() {
		followBtn.setCompoundDrawablesWithIntrinsicBounds(
				res.getDrawable(R.drawable.icon_minus), null, null, null);
		followBtn.setText(res.getString(R.string.unfollow));
	}

	private void toggleFollowButton() {
		// The current label decides the direction. Only a follow is tracked as an event; an
		// unfollow is not.
		if (followBtn.getText().equals(res.getString(R.string.follow))) {
			setUnfollowButton();
			DorbevanApp.GAtracker.trackEvent("User", "Follow", null, 1);
		} else {
			setFollowButton();
		}
	}

	/*
	 * Content lists
	 */

	private void setListItemsGotoMixes() {
		profileContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  @Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// parent.getAdapter() is the list's header-wrapping adapter, so a position that
				// counts the header row still maps to the right mix.
				Mix mix = (Mix) parent.getAdapter().getItem(position);
				DorbevanAPI.getMix(mix);
				Intent mixIntent = new Intent(getApplicationContext(),
						MixActivity.class);
				// The mix activity receives the clicked mix and a flag asking it to start.
				mixIntent.putExtra("EXTRA_MIX", mix);
				mixIntent.putExtra("EXTRA_START_MIX", true);
				startActivity(mixIntent);
			}
		});
	}

	private void setListItemsGotoProfile() {
		profileContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  @Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				User user = (User) parent.getAdapter().getItem(position);
				Intent profileIntent = new Intent(getApplicationContext(),
						ProfileActivity.class);
				// Only the id is passed, so the opened profile fetches everything from the server.
				profileIntent.putExtra("EXTRA_USER_ID", user.id);
				startActivity(profileIntent);
			}
		});
	}

	private void setContentToMixes() {
		// Must run after the first mixes page, because mCurrentMixSet and mixListAdapter are null
		// before then.
		currentContentType = 1;
		currentContentTypeTotalEntries = mCurrentMixSet.total_entries;
		profileContentList.setAdapter(mixListAdapter);
		setListItemsGotoMixes();
		// Shows the footer only when the server holds more mixes than the adapter.
		if (currentContentTypeTotalEntries > mixListAdapter.getCount()) {
			addListLoadingFooter();
		} else {
			removeListLoadingFooter();
		}
	}

	private void setContentToFollowers() {
		currentContentType = 2;
		// Depends on the first followers page having set mCurrentFollowers and
		// followersListAdapter.
		currentContentTypeTotalEntries = mCurrentFollowers.total_entries;
		profileContentList.setAdapter(followersListAdapter);
		setListItemsGotoProfile();
		if (currentContentTypeTotalEntries > followersListAdapter.getCount()) {
			addListLoadingFooter();
		} else {
			removeListLoadingFooter();
		}
	}

	private void setContentToFollowing() {
		currentContentType = 3;
		// Depends on the first following page having set mCurrentFollowing and
		// followingListAdapter.
		currentContentTypeTotalEntries = mCurrentFollowing.total_entries;
		profileContentList.setAdapter(followingListAdapter);
		setListItemsGotoProfile();
		if (currentContentTypeTotalEntries > followingListAdapter.getCount()) {
			addListLoadingFooter();
		} else {
			removeListLoadingFooter();
		}
	}

	/*
	 * Get and display initial content
	 */

	private void getInitialContent(User user) {
		// The three requests run independently. Completion order does not matter, because each
		// first-page success increments the shared counter.
		DorbevanAPI.getUserMixes(userMixesRequestListener, user.path);
		DorbevanAPI.getFollowers(userFollowersRequestListener, user.path);
		DorbevanAPI.getFollowing(userFollowingRequestListener, user.path);
	}

	private void checkInitialContentLoaded() {
		// True only after all three first pages succeeded, since each one increments
		// contentRequestsLoaded once.
		if (contentRequestsLoaded == totalContentRequests) {
			setContentToMixes();
			// Marks the mixes tab selected and applies the saved position, still 0 and 0 on this
			// first pass.
			onTabChange(mixesButton);
			profileContentButtons.setVisibility(View.VISIBLE);
			profileContentView.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.fade_in_500));
			// Child 1 fades in over the loading view.
			profileContentView.setDisplayedChild(1);
		}
	}

	private void getNextPage() {
		// Pages are 1-based: after the first page the counter is 1, so the next request asks for
		// page 2. A content type of 0 matches no case and sends nothing.
		switch (currentContentType) {
		case 1:
			DorbevanAPI.getUserMixes(userMixesRequestListener, mUser.path,
					mixPagesLoaded + 1);
			break;
		case 2:
			DorbevanAPI.getFollowers(userFollowersRequestListener, mUser.path,
					followerPagesLoaded + 1);
			break;
		case 3:
			DorbevanAPI.getFollowing(userFollowingRequestListener, mUser.path,
					followingPagesLoaded + 1);
			break;
		}
	}

	/*
	 * Infomative alert for network error
	 */

	private void showNetworkErrorDialog() {
		// The dialog is shown only while isActive is set.
		if (isActive) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.error)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.network_error)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									/* User clicked OK button */
									dialog.dismiss();
								}
							}).create().show();
		}
	}

	/*
	 * Loading footer methods
	 */

	private void addListLoadingFooter() {
		// Keeps at most one copy of the footer attached, since it can be re-added after each page.
		if (profileContentList.getFooterViewsCount() == 0) {
			profileContentList.addFooterView(listLoadingFooter, null, false);
		}
	}

	private void removeListLoadingFooter() {
		// Removes the footer only if one is attached.
		if (profileContentList.getFooterViewsCount() > 0
				&& listLoadingFooter != null) {
			profileContentList.removeFooterView(listLoadingFooter);
		}
	}

}
