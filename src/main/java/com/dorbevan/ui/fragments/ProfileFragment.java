/*
 * Shows one user's profile as a header (avatar, name, location, linked bio, follow button) above a
 * single list that switches between three tabs: the user's mixes, followers and following.
 * onViewCreated reads the user from the arguments, wires the list, button and tabs, then requests
 * the full profile. That response fills the header and sends three first-page requests. Each first
 * page builds its tab's adapter and bumps contentRequestsLoaded, and once all three have arrived
 * the mixes tab is shown. Later pages are requested from the scroll listener through getNextPage,
 * which routes on currentContentType (1 mixes, 2 followers, 3 following) and appends to the
 * matching adapter, with listLoadingMore holding off duplicate requests.
 */
package com.dorbevan.ui.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.adapter.MixListAdapter;
import com.dorbevan.adapter.UserListAdapter;
import com.dorbevan.api.requests.FollowUserRequest;
import com.dorbevan.api.requests.GetMixesRequest;
import com.dorbevan.api.requests.UserProfileRequest;
import com.dorbevan.api.requests.UsersRequest;
import com.dorbevan.model.Mix;
import com.dorbevan.model.MixSet;
import com.dorbevan.model.MixSetResponse;
import com.dorbevan.model.User;
import com.dorbevan.model.UserResponse;
import com.dorbevan.model.Users;
import com.dorbevan.ui.activities.ImageDetailActivity;
import com.dorbevan.ui.activities.MixActivity;
import com.dorbevan.ui.activities.ProfileActivity;
import com.dorbevan.ui.dialogs.LoginDialogBuilder;
import com.dorbevan.ui.dialogs.NetworkErrorDialogBuilder;
import com.dorbevan.util.ImageUtil;
import com.gdub.widget.ImageViewClickable;

import java.text.NumberFormat;

public class ProfileFragment extends Fragment {

	/**
	 * Starts as the serialized argument and is replaced by the full profile from the response;
	 * paging requests use its path.
	 */
	protected User mUser;
	/**
	 * Each of these holds the most recent page received for its tab, so its total_entries drives
	 * the footer and paging checks.
	 */
	private MixSet mCurrentMixSet;
	private MixListAdapter mixListAdapter;
	private Users mCurrentFollowers;
	private UserListAdapter followersListAdapter;
	private Users mCurrentFollowing;
	private UserListAdapter followingListAdapter;
	
	protected ImageViewClickable userImage;
	protected TextView userName;
	protected TextView userLocation;
	protected TextView userBio;
	protected Button followBtn;
	
	protected View profileInfoView;
	
	protected ViewSwitcher actionButtonSwitcher;
	
	private ListView profileContentList;
	private ViewSwitcher profileContentView;
	private View listLoadingFooter;
	private View profileTabs;
	private View mixesButton;
	private View followersButton;
	private View followingButton;
	
	private AQuery aq;
	private Resources res;
	
	/**
	 * Stays 0 until the first tab is set, and getNextPage does nothing for 0.
	 */
	private int currentContentType;
	private int currentContentTypeTotalEntries = 0;
	/**
	 * Scroll position saved before a tab switch and restored on the new adapter, so the header
	 * stays where the user left it.
	 */
	private int listFirstVisibleItem;
	private int listTop;
	/**
	 * Counts of pages appended per tab; a later response is applied only if its page is exactly
	 * one more, so repeated or stale pages are dropped.
	 */
	private int mixPagesLoaded = 0;
	private int followerPagesLoaded = 0;
	private int followingPagesLoaded = 0;
	
	/**
	 * Reaches 3 only when the first pages of mixes, followers and following have all succeeded.
	 */
	private int contentRequestsLoaded = 0;
	
	/**
	 * True until that tab's first page succeeds; while true a request does not set listLoadingMore
	 * and its response builds the adapter instead of appending.
	 */
	private boolean initialMixesLoad = true;
	private boolean initialFollowerLoad = true;
	private boolean initialFollowingLoad = true;
	private boolean allMixesLoaded = false;
	private boolean allFollowersLoaded = false;
	/**
	 * Set when a later page is requested and cleared when it arrives or on a tab change; the
	 * scroll listener requests a page only while it is false.
	 */
	private boolean listLoadingMore = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.aq = new AQuery(getActivity());
		this.res = getResources();		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated without a parent because it becomes the list header in setupProfileContentList;
		// the footer is likewise added and removed on demand.
		profileInfoView = inflater.inflate(R.layout.profile_info_view, null, false);
		listLoadingFooter = inflater.inflate(R.layout.list_loading_footer, null, false);
		
		return inflater.inflate(R.layout.profile_view, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		profileContentView = (ViewSwitcher) view.findViewById(R.id.profile_view_switcher);
		profileContentList = (ListView) view.findViewById(R.id.profile_content_list);
		
		profileTabs = profileInfoView.findViewById(R.id.profile_tabs);
		mixesButton = profileInfoView.findViewById(R.id.profile_mixes_button);
		followersButton = profileInfoView.findViewById(R.id.profile_followers_button);
		followingButton = profileInfoView.findViewById(R.id.profile_following_button);
		
		((TextView) mixesButton.findViewById(R.id.tab_text)).setText(res.getString(R.string.MIXES));
		((TextView) followersButton.findViewById(R.id.tab_text)).setText(res.getString(R.string.FOLLOWERS));
		((TextView) followingButton.findViewById(R.id.tab_text)).setText(res.getString(R.string.FOLLOWING));
		
		// The header was inflated in onCreateView, so the tab views can be looked up here before
		// the list exists to hold it.
		mUser = (User) getArguments().getSerializable("EXTRA_USER");
		
		// Order matters: setupProfileContentList assigns actionButtonSwitcher, which
		// setupProfileActionButton uses at once.
		setupProfileContentList();
		setupProfileActionButton();
		initContentTabs();
		
		// Only the id from the arguments is used here; everything shown comes from the response.
		loadFullProfile(mUser.id);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(mUser != null) {
			((DorbevanApp) getActivity().getApplication()).getTracker().onProfileScreen(mUser.id);
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels requests pending on this AQuery, then detaches the adapter; the adapters stay in
		// their fields.
		aq.ajaxCancel();
		if(profileContentList != null) {
			profileContentList.setAdapter(null);
		}
		super.onDestroyView();
	}
	
	private void initContentTabs() {
		mixesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab already selected does nothing, so its scroll position and paging
				// state are left alone.
				if(!v.isSelected()) {
					// Must run before the adapter swap, since it reads the position of the list
					// still showing the old tab.
					onBeforeTabChange();
					setContentToMixes();
					onTabChange(v);
				}
			}
		});
		
		followersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!v.isSelected()) {
					onBeforeTabChange();
					setContentToFollowers();
					onTabChange(v);
					if(mUser != null) {
						((DorbevanApp) getActivity().getApplication()).getTracker().onFollowers(mUser.id);
					}
				}
			}
		});
		
		followingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!v.isSelected()) {
					onBeforeTabChange();
					setContentToFollowing();
					onTabChange(v);
					if(mUser != null) {
						((DorbevanApp) getActivity().getApplication()).getTracker().onFollowing(mUser.id);
					}
				}
			}
		});
	}
	
	private void onBeforeTabChange() {
		// Keeps both the index and the pixel offset: if the header is first and scrolled 40px up,
		// v.getTop() is -40 and setSelectionFromTop(0, -40) puts it back exactly.
		listFirstVisibleItem = profileContentList.getFirstVisiblePosition();
		View v = profileContentList.getChildAt(0);
		listTop = (v == null) ? 0 : v.getTop();
	}
	
	private void onTabChange(View tab) {
		mixesButton.setSelected(false);
		followersButton.setSelected(false);
		followingButton.setSelected(false);
		tab.setSelected(true);
		profileContentList.setSelectionFromTop(listFirstVisibleItem, listTop);
		// Cleared so a page still loading for the previous tab does not block paging here; that
		// response is still appended to its own adapter when it arrives.
		listLoadingMore = false;
	}

	private void setupProfileContentList() {
		userName = (TextView) profileInfoView.findViewById(R.id.dj_name);
		userImage = (ImageViewClickable) profileInfoView.findViewById(R.id.dj_avatar);
		userLocation = (TextView) profileInfoView.findViewById(R.id.dj_location); 
		userBio = (TextView) profileInfoView.findViewById(R.id.dj_bio);
		actionButtonSwitcher = (ViewSwitcher) profileInfoView.findViewById(R.id.profile_action_btn);
		
		// The header is not selectable, and because it takes position 0 the list wraps the
		// adapter, so parent.getAdapter().getItem(position) in the click listeners already
		// accounts for it.
		profileContentList.addHeaderView(profileInfoView, null, false);
		
		aq.id(profileContentList).scrolled(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		    }

		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    	// Skip loading once the list is empty or, on the mixes or followers tab, once a page
		    	// has come back short. The subtraction removes the footers plus the one header (the
		    	// profile info), leaving only data rows. For example, header + 20 rows + footer
		    	// gives 22 - (1 + 1) = 20. A new page is requested only when the last visible row
		    	// is the last item and no request is in flight.
		    	if(totalItemCount != 0 && (currentContentType != 1 || !allMixesLoaded) && (currentContentType != 2 || !allFollowersLoaded)) {
			    	final int trueTotalItemCount = totalItemCount - (profileContentList.getFooterViewsCount() + 1);
			    	// Pages only while the server total exceeds the rows shown, e.g. 45 entries
			    	// with 20 rows loaded.
			    	if (currentContentTypeTotalEntries > trueTotalItemCount) {
				        // True when the last visible position is the list's last item, i.e. the
				        // footer or final row is on screen.
				        boolean loadMore = (firstVisibleItem + visibleItemCount) == totalItemCount;

				        if(!listLoadingMore && loadMore) {
				            getNextPage();
				        }
			    	}
		    	}
		    }
		});
	}
	
	protected void setupProfileActionButton() {
		actionButtonSwitcher.setDisplayedChild(0);
		followBtn = (Button) profileInfoView.findViewById(R.id.follow_btn);
		followBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logged-out users get a login prompt; on the user's own profile the tap does
				// nothing.
				if(DorbevanApp.getInstance().getAppData().loggedIn) {
					if(!mUser.login.equals(DorbevanApp.getInstance().getAppData().currentUser.login)) {
						FollowUserRequest request = new FollowUserRequest(getActivity());
						// No callback is passed, so the label is flipped locally straight away
						// rather than after a reply.
						request.toggleFollowUser(mUser.path, null);
						toggleFollowButton(mUser.id);
					}
				} else {
					new LoginDialogBuilder(getActivity()).create(R.string.login_required_follow).show();
				}
			}
		});
	}
	
	protected void setProfileInfo(final User user) {
		aq.id(userName).text(user.login);
		userLocation.setText(user.location);
		// Without a bio the view is hidden rather than left empty.
		if(user.bio_html != null) {
			Spanned bio = Html.fromHtml(user.bio_html);
			SpannableString linkedBio = new SpannableString(bio);
			// Linkify.addLinks drops the URLSpans already in the text, so the loop copies the
			// anchors from the parsed HTML back at their original positions and flags; both HTML
			// links and plain URLs end up clickable.
			Linkify.addLinks(linkedBio, Linkify.ALL);
			for(URLSpan span : bio.getSpans(0, bio.length(), URLSpan.class)) {
				linkedBio.setSpan(span, bio.getSpanStart(span), bio.getSpanEnd(span), bio.getSpanFlags(span));
			}
			userBio.setText(linkedBio);
			// LinkMovementMethod is what makes the spans respond to taps, and it is set only when
			// at least one link exists.
			if(linkedBio.getSpans(0, linkedBio.length(), URLSpan.class).length > 0) {
				userBio.setMovementMethod(LinkMovementMethod.getInstance());
			}
		} else {
			userBio.setVisibility(View.GONE);
		}
		// Large screens show the 250-wide avatar directly; small screens show the 100 square and
		// open the larger image on tap when its URL is valid.
		if(DorbevanApp.getInstance().getDeviceManager().largeScreen) {
			// Caches in memory and on file, no target width or fallback, and fades in only when
			// fetched from the network.
			aq.id(userImage).image(user.avatar_urls.max250w, true, true, 0, 0, null, AQuery.FADE_IN_NETWORK);
		} else {
			aq.id(userImage).image(user.avatar_urls.sq100, true, true, 0, 0, null, AQuery.FADE_IN_NETWORK);
			if(ImageUtil.validImageURL(user.avatar_urls.max250w)) {
				userImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent imageIntent = new Intent(getActivity().getApplicationContext(), ImageDetailActivity.class);
						imageIntent.putExtra("EXTRA_IMAGE_URL", user.avatar_urls.max250w);
						startActivity(imageIntent);
					}
				});
			}
		}
		// Sets the button label from the server's follow flag; toggleFollowButton later works from
		// that label.
		syncFollowButton(user);
	}
	
	protected void syncFollowButton(User user) {
		if(user.followed_by_current_user) {
			setUnfollowButton();
		} else {
			setFollowButton();
		}
	}
	
	private void setFollowButton() {
		followBtn.setText(res.getString(R.string.follow));
	}
	
	private void setUnfollowButton() {
		followBtn.setText(res.getString(R.string.unfollow));
	}
	
	private void toggleFollowButton(int userId) {
		// The decision is made from the button's current text, so the label is the only follow
		// state kept here; the tracker is told only about follows, not unfollows.
		if(followBtn.getText().equals(res.getString(R.string.follow))) {
			setUnfollowButton();
			((DorbevanApp) getActivity().getApplication()).getTracker().followedUser(userId);
		} else {
			setFollowButton();
		}
	}
	
	private void setListItemsGotoMixes() {
		profileContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem goes through the header wrapper, so position 0 (the header) is skipped
				// and position 1 maps to the first mix.
				Mix mix = (Mix)parent.getAdapter().getItem(position);
				
				Intent mixIntent = new Intent(getActivity().getApplicationContext(), MixActivity.class);
		        // The start flag is left off only when the tapped mix is the one already current,
		        // so opening it does not restart it.
		        if(DorbevanApp.getInstance().getAppData().currentMix == null || mix.id != DorbevanApp.getInstance().getAppData().currentMix.id) {
		        	mixIntent.putExtra("EXTRA_START_MIX", true);
		        }
	    	    mixIntent.putExtra("EXTRA_MIX", mix);
	    	    startActivity(mixIntent);
			}
    	});
	}
	
	private void setListItemsGotoProfile() {
		profileContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user = (User)parent.getAdapter().getItem(position);
				
				Intent profileIntent = new Intent(getActivity().getApplicationContext(), ProfileActivity.class);
	    	    profileIntent.putExtra("EXTRA_USER", user);
	    	    startActivity(profileIntent);
			}
    	});
	}
	
	private void setContentToMixes() {
		currentContentType = 1;
		// Total comes from the last page received, which carries the server's count of all
		// entries.
		currentContentTypeTotalEntries = mCurrentMixSet.total_entries;
		profileContentList.setAdapter(mixListAdapter);
		setListItemsGotoMixes();
		
		// Footer shown while entries remain: e.g. 45 total with 20 rows adds it, 20 total with 20
		// rows removes it.
		if(currentContentTypeTotalEntries > mixListAdapter.getCount()) {
			addListLoadingFooter();
		} else {
			removeListLoadingFooter();			
		}
	}
	
	private void setContentToFollowers() {
		currentContentType = 2;
		currentContentTypeTotalEntries = mCurrentFollowers.total_entries;
		profileContentList.setAdapter(followersListAdapter);
		setListItemsGotoProfile();
		
		if(currentContentTypeTotalEntries > followersListAdapter.getCount()) {
			addListLoadingFooter();
		} else {
			removeListLoadingFooter();			
		}
	}
	
	private void setContentToFollowing() {
		currentContentType = 3;
		currentContentTypeTotalEntries = mCurrentFollowing.total_entries;
		profileContentList.setAdapter(followingListAdapter);
		setListItemsGotoProfile();
		
		if(currentContentTypeTotalEntries > followingListAdapter.getCount()) {
			addListLoadingFooter();
		} else {
			removeListLoadingFooter();			
		}
	}  
	
	private void checkInitialContentLoaded() {
		// If any first-page request fails the count never reaches 3, so the tabs and list stay
		// hidden.
		if(contentRequestsLoaded == 3) {
			// Start with mixes
			setContentToMixes();
			onTabChange(mixesButton);
			
			profileTabs.setVisibility(View.VISIBLE);
			// Child 1 of the switcher is the list.
			profileContentView.setDisplayedChild(1);
		}
	}
	
	private void getNextPage() {
		switch (currentContentType) {
		case 1:
			// Always asks for the page after the last one appended.
			getMixes(mUser.path, mixPagesLoaded + 1);
			break;
		case 2:
			getFollowers(mUser.path, followerPagesLoaded + 1);
			break;
		case 3:
			getFollowing(mUser.path, followingPagesLoaded + 1);
			break;
		default:
			break;
		}
	}
	
	private void addListLoadingFooter() {
		// Adds the footer once; the count check keeps it from being added twice.
		if(profileContentList.getFooterViewsCount() == 0) {
			profileContentList.addFooterView(listLoadingFooter, null, false);
		}
	}
	
	private void removeListLoadingFooter() {
		if(profileContentList.getFooterViewsCount() > 0 && listLoadingFooter != null) {
			profileContentList.removeFooterView(listLoadingFooter);
		}
	}
	
	private void getInitialContent(User user) {
		// The three requests are sent together and may answer in any order;
		// checkInitialContentLoaded waits for all of them.
		getMixes(user.path, 1);
		getFollowers(user.path, 1);
		getFollowing(user.path, 1);
	}

	private void loadFullProfile(int userId) {
		UserProfileRequest request = new UserProfileRequest(getActivity());
		request.getUserProfile(userId, new AjaxCallback<UserResponse>() {
			@Override
			public void callback(String url, UserResponse response, AjaxStatus status) {
				// Responses are dropped once the fragment has no activity or the activity is
				// finishing.
				if(getActivity() != null && !getActivity().isFinishing()) {
					if(response != null) {
						mUser = response.user;
						setProfileInfo(mUser);
						getInitialContent(mUser);
					} else {
						// Child 0 of the switcher is the non-list view, shown whenever a request
						// fails, except a later mixes page.
						profileContentView.setDisplayedChild(0);
						new NetworkErrorDialogBuilder(getActivity()).create().show();
					}
				}
	        }
	    });
	}
	
	private void getMixes(String userPath, final int page) {
		if(!initialMixesLoad) {
			listLoadingMore = true;
		}
		
		GetMixesRequest request = new GetMixesRequest(getActivity());
		request.getUserMixes(userPath, page, new AjaxCallback<MixSetResponse>() {
			@Override
			public void callback(String url, MixSetResponse response, AjaxStatus status) {
				if(getActivity() != null && !getActivity().isFinishing()) {
					if(response != null && response.mix_set != null) {
						mCurrentMixSet = response.mix_set;
						
						if(initialMixesLoad) {
							// Set count in tab button
							TextView mixCount = (TextView) mixesButton.findViewById(R.id.tab_number);
							mixCount.setText(NumberFormat.getIntegerInstance().format(mCurrentMixSet.total_entries));
							
							// If the adapter cannot be built the method returns before the counter
							// moves, so the initial content is never shown and initialMixesLoad
							// stays true.
							try {
								mixListAdapter = new MixListAdapter(getActivity(), mCurrentMixSet.mixes);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							initialMixesLoad = false;
							mixPagesLoaded = 1;
							
							contentRequestsLoaded++;
							checkInitialContentLoaded();
						} else if(page == mixPagesLoaded + 1) {
							listLoadingMore = false;
							mixPagesLoaded++;
							mixListAdapter.addData(mCurrentMixSet.mixes);
							mixListAdapter.notifyDataSetChanged();
							
							// Paging ends on the total or an empty page: with 45 total, pages of
							// 20, 20 and 5 bring the count to 45, which removes the footer and
							// sets allMixesLoaded.
							if(mCurrentMixSet.total_entries > mixListAdapter.getCount() && mCurrentMixSet.mixes.size() > 0) {
								// The footer is changed only while the mixes tab is showing, since
								// all three tabs share one list and its footer.
								if(currentContentType == 1) {
									addListLoadingFooter();
								}
							} else {
								if(currentContentType == 1) {
									removeListLoadingFooter();
								}
								allMixesLoaded = true;
							}
						}
					} else {
						if(initialMixesLoad) {
							profileContentView.setDisplayedChild(0);
						} else {
							// A failed later page only clears the flag, leaving the loaded mixes
							// in place so scrolling can retry.
							listLoadingMore = false;
						}
						new NetworkErrorDialogBuilder(getActivity()).create().show();
					}
				}
			}
		});
	}
	
	private void getFollowers(String userPath, final int page) {
		if(!initialFollowerLoad) {
			listLoadingMore = true;
		}
		
		UsersRequest request = new UsersRequest(getActivity());
		request.getUserFollowers(userPath, page, new AjaxCallback<Users>() {
			@Override
			public void callback(String url, Users response, AjaxStatus status) {
				if(getActivity() != null && !getActivity().isFinishing()) {
					if(response != null) {
						mCurrentFollowers = response;
						
						if(initialFollowerLoad) {
							// Set count in tab button
							TextView followerCount = (TextView) followersButton.findViewById(R.id.tab_number);
							followerCount.setText(NumberFormat.getIntegerInstance().format(mCurrentFollowers.total_entries));
							
							try {
								followersListAdapter = new UserListAdapter(getActivity(), mCurrentFollowers.users);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							initialFollowerLoad = false;
							followerPagesLoaded = 1;
							
							contentRequestsLoaded++;
							checkInitialContentLoaded();
						} else if(page == followerPagesLoaded + 1) {
							listLoadingMore = false;
							followerPagesLoaded++;
							followersListAdapter.addData(mCurrentFollowers.users);
							followersListAdapter.notifyDataSetChanged();
							
							// Like mixes, follower paging also ends on an empty page; following
							// paging stops only on the total count.
							if(mCurrentFollowers.total_entries > followersListAdapter.getCount() && mCurrentFollowers.users.size() > 0) {
								addListLoadingFooter();
							} else {
								allFollowersLoaded = true;
								removeListLoadingFooter();			
							}
						}
					} else {
						profileContentView.setDisplayedChild(0);
						new NetworkErrorDialogBuilder(getActivity()).create().show();
					}
				}
			}
		});
	}
	
	private void getFollowing(String userPath, final int page) {
		if(!initialFollowingLoad) {
			listLoadingMore = true;
		}
		
		UsersRequest request = new UsersRequest(getActivity());
		request.getUserFollowing(userPath, page, new AjaxCallback<Users>() {
			@Override
			public void callback(String url, Users response, AjaxStatus status) {
				if(getActivity() != null && !getActivity().isFinishing()) {
					if(response != null) {
						mCurrentFollowing = response;
						
						if(initialFollowingLoad) {
							// Set count in tab button
							TextView followingCount = (TextView) followingButton.findViewById(R.id.tab_number);
							followingCount.setText(NumberFormat.getIntegerInstance().format(mCurrentFollowing.total_entries));
							
							try {
								followingListAdapter = new UserListAdapter(getActivity(), mCurrentFollowing.users);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							initialFollowingLoad = false;
							followingPagesLoaded = 1;
							
							contentRequestsLoaded++;
							checkInitialContentLoaded();
						} else if(page == followingPagesLoaded + 1) {
							listLoadingMore = false;
							followingPagesLoaded++;
							followingListAdapter.addData(mCurrentFollowing.users);
							followingListAdapter.notifyDataSetChanged();
							
							// Following pages stop on the total count alone; no flag like
							// allFollowersLoaded is set for this tab.
							if(mCurrentFollowing.total_entries > followingListAdapter.getCount()) {
								addListLoadingFooter();
							} else {
								removeListLoadingFooter();			
							}
						}
					} else {
						profileContentView.setDisplayedChild(0);
						new NetworkErrorDialogBuilder(getActivity()).create().show();
					}
				}
			}
		});
	}
}
