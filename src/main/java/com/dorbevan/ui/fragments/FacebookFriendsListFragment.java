/*
 * Shows the current user's Facebook friends in a list that can be refreshed by swiping down,
 * backed by a SocialFriendsController built for the FACEBOOK type. onResume registers the fragment
 * as a data listener and calls onDataUpdate. That method either copies the controller's loaded
 * friends into mListItems, the list the adapter reads, or asks the controller to retrieve them.
 * The controller's GET_FACEBOOK_FRIENDS notification comes back through onDataSetChanged and
 * repeats that copy. When the controller reports no connection, onNotConnected runs a Facebook
 * login and checks the linked account against the signed-in user, then either refreshes the list
 * or shows an error dialog and leaves the screen. onDestroyView unregisters the listener and
 * cleans the Facebook session.
 */
package com.dorbevan.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dorbevan.R;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.commons.model.ProfileResponse;
import com.dorbevan.commons.model.v3.Friend;
import com.dorbevan.commons.model.v3.Friends;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.controllers.social.SocialFriendsController;
import com.dorbevan.controllers.social.SocialFriendsFactory;
import com.dorbevan.core.Actions;
import com.dorbevan.manager.UserManager;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.adapter.SuggestedFriendsAdapter;
import com.dorbevan.ui.dialogs.ErrorDialogBuilder;
import com.dorbevan.ui.fragments.workers.FacebookHelperFragment;
import com.dorbevan.ui.listeners.FriendListActionListener;
import com.dorbevan.ui.listeners.FriendsListener;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;

import java.util.ArrayList;
import java.util.List;

public class FacebookFriendsListFragment extends BaseListFragment implements FriendsListener, FriendListActionListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Fixed selector passed to the factory in init, so this fragment always gets the Facebook kind
	 * of friends controller.
	 */
	private final SocialFriendsFactory.SocialType socialType = SocialFriendsFactory.SocialType.FACEBOOK;

	private SocialFriendsController mController;
	private SuggestedFriendsAdapter mFriendsAdapter;
	protected LayoutInflater mInflater;
	/**
	 * Backing list shared with mFriendsAdapter; onDataUpdate clears and refills this same instance
	 * rather than replacing it, so the adapter always reads the current contents.
	 */
	protected List<Friends> mListItems;
    protected ImageView mNoResultsIV;
	protected TextView mNoResultsTV;
	protected ListView mListView;
	protected ViewAnimator mListViewEmptyViewAnimator;
    /**
     * Only carried across saved state here: it is written in onSaveInstanceState and read back in
     * onActivityCreated.
     */
    protected int mUserId;

    private SwipeRefreshLayout swipeLayout;
    private TextView mOverscrollView;

	public static FacebookFriendsListFragment newInstance(Context context) {
		FacebookFriendsListFragment fragment = new FacebookFriendsListFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Each field is filled only when null, so a repeated call keeps the existing controller and
	 * list. It must run before onViewCreated, which hands mListItems to the adapter, and before
	 * onResume, which dereferences mController.
	 */
	void init() {
		if (mController == null) {
			mController = SocialFriendsFactory.buildSocialFriendsController(mApp, socialType);
		}
		if (mListItems == null) {
			mListItems = new ArrayList<Friends>();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);			
		// The adapter gets mListItems itself and this fragment as the listener for its click,
		// follow and dismiss callbacks.
		mFriendsAdapter = new SuggestedFriendsAdapter(getContext(), mListItems, this);
		setListAdapter(mFriendsAdapter);
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putInt("com.dorbevan.EXTRA_USER_ID", mUserId);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        mInflater = inflater;

        View rootView = inflater.inflate(R.layout.generic_list_fragment, container, false);
        mNoResultsTV = (TextView) rootView.findViewById(R.id.no_results_tv);
        mNoResultsIV = (ImageView) rootView.findViewById(R.id.no_results_iv);
        mListViewEmptyViewAnimator = (ViewAnimator) rootView.findViewById(R.id.mix_list_empty_view_animator);
        // The empty-view animator starts visible on child 0; showNoResults later switches it to
        // child 1 and hideNoResults hides it.
        mListViewEmptyViewAnimator.setVisibility(View.VISIBLE);
        mListViewEmptyViewAnimator.setDisplayedChild(0);

        mOverscrollView = (TextView)rootView.findViewById(R.id.overscroll_tv);
        mOverscrollView.setVisibility(View.GONE);

        FontProvider.setFont(FontProvider.Font.REGULAR, mNoResultsTV, mOverscrollView);

        swipeLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
        // Pulling down calls onRefresh, which asks the controller for a forced reload.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.eight_blue, R.color.dark_blue, R.color.eight_blue, R.color.dark_blue);

		return rootView;
	}

    @Override
    protected boolean hasNextPage() {
        // No paging: the friends list arrives in one piece, so the base class never asks for more
        // and requestNextPage has nothing to do.
        return false;
    }

    @Override
    protected void requestNextPage() {
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mUserId = savedInstanceState.getInt("com.dorbevan.EXTRA_USER_ID");
        }
        mListView = getListView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering before onDataUpdate means that a retrieve started there reports back through
		// onDataSetChanged; onDestroyView undoes the registration.
		mController.addDataChangeListener(this);
		onDataUpdate();
	}
	
	@Override
	protected void onDataUpdate() {
		// A null friends list means nothing has been loaded yet, so a non-forced retrieve is
		// started instead. An empty list is a loaded result and leads to the no-results view.
		if (mController.getFriends() != null) {
			mListItems.clear();
			mListItems.addAll(mController.getFriends());
			if (mListItems != null && mListItems.size() == 0) {
				mFriendsAdapter.notifyDataSetChanged();
				showNoResults();
			} else {
				mFriendsAdapter.notifyDataSetChanged();
				hideNoResults();
			}
        }
		else {
			mController.retrieve(false);
		}


        // Runs after either branch, so any refresh spinner is stopped once an update arrives; the
        // stop is posted through a Handler, the same way onRefresh starts it.
        if (swipeLayout != null && swipeLayout.isRefreshing()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(false);
                }
            });
        }
	}

	@Override
	public void onDataSetChanged(Actions action, Bundle extras) {
		// Only the Facebook friends result is handled; other actions from the controller are
		// ignored.
		if (action.equals(Actions.GET_FACEBOOK_FRIENDS)) {
			getActivity().setProgressBarIndeterminate(false);	
			onDataUpdate();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The login started in onNotConnected returns through this activity result, so the result
		// is forwarded to SimpleFacebook to finish that flow.
		SimpleFacebook.getInstance(getActivity()).onActivityResult(requestCode, resultCode, data);		
	}

	@Override
	public void onNotConnected(Actions action) {
		switch (action) {
		case GET_FACEBOOK_FRIENDS:
			// Login is attempted only for GET_FACEBOOK_FRIENDS. The onFail and onException
			// callbacks are empty, so those outcomes leave the screen unchanged.
			SimpleFacebook.getInstance(getActivity()).login(new OnLoginListener() {
				@Override
				public void onFail(String reason) {
				}
				@Override
				public void onException(Throwable throwable) {
				}
				@Override
				public void onLogin(String userId, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
										
					// Declining even one permission ends the flow and pops the back stack, the
					// same as a cancelled login.
					if (!declinedPermissions.isEmpty()) {
						onPermissionsRejected();
						return;
					}
					
					UserManager um = new UserManager(getContext());
					// Looks up the app user linked to this Facebook id. softFailure forwards to
					// success and returns true, so error responses go through the same checks
					// below.
					um.retrieve8tracksFacebookUser(getContext(), userId, new E8Callback<ProfileResponse>() {

						@Override
						public boolean softFailure(ProfileResponse resp, int status) {
							success(resp, status);
							return true;
						}

						@Override
						public void success(ProfileResponse resp, int statusCode) {
							// The linked account counts as a match only when both its login and
							// its id equal the current user's. Then the stored user and home data
							// are updated and onDataUpdate refreshes the list. A mismatch, a null
							// field or an error response goes to the else branch.
							if (resp != null && resp.user != null && resp.user.login != null &&
									resp.user.login.equals(mApp.getAppData().currentUser.login) && resp.user.id == mApp.getAppData().currentUser.id) {
								um.setApplicationUser(resp.user);
								mApp.getHomeController().setData(resp.trunk);
								onDataUpdate();
							} else {
								// Every outcome other than a match first resets the Facebook data,
								// then picks one error dialog by error_type and leaves the screen
								// with onBackPressed.
								resetFacebookData();
								// account_mismatch needs both partner user names. The message is
								// formatted with the new partner name, the current login and the
								// existing partner name, in that order.
								if(resp!=null && resp.error_type!=null && resp.error_type.equals("account_mismatch") && resp.error_data!=null && 
										resp.error_data.existing_partner_user!=null && resp.error_data.new_partner_user!=null && resp.error_data.existing_partner_user.name!=null && resp.error_data.new_partner_user.name!=null){
									new ErrorDialogBuilder(FacebookFriendsListFragment.this.getActivity()).create(R.string.error_incorrect_facebook_user, String.format(getString(R.string.account_mismatch_facebook), resp.error_data.new_partner_user.name,mApp.getAppData().currentUser.login,resp.error_data.existing_partner_user.name)).show();
									getActivity().onBackPressed();
								} else if(resp!=null && resp.error_data!=null && resp.error_type!=null && resp.error_type.equals("already_connected_to_other_user") && resp.error_data.new_partner_user!=null 
										&& resp.error_data.new_partner_user_user!=null && resp.error_data.new_partner_user.name!=null && resp.error_data.new_partner_user_user.login!=null){
									// Defaults to Facebook when the response does not name the
									// partner service.
									String socialName = "Facebook";
									if(resp.error_data.partner!=null){
										socialName = resp.error_data.partner;
									}
									new ErrorDialogBuilder(FacebookFriendsListFragment.this.getActivity()).create(R.string.error_incorrect_facebook_user, String.format(getString(R.string.already_connected_to_other_user_error),mApp.getAppData().currentUser.login,resp.error_data.new_partner_user.name,socialName,resp.error_data.new_partner_user_user.login)).show();
									getActivity().onBackPressed();
								} else if(resp!=null && resp.error_type!=null && resp.error_type.equals("PartnerNotConnectedError")){
									new ErrorDialogBuilder(FacebookFriendsListFragment.this.getActivity()).create(R.string.error_unpartnered_facebook_user, String.format(getString(R.string.account_not_partnered_error),"Facebook")).show();
									getActivity().onBackPressed();
								} else {
									new ErrorDialogBuilder(FacebookFriendsListFragment.this.getActivity()).create(R.string.error_incorrect_facebook_user, R.string.error_different_logged_user_than_facebook).show();
									getActivity().onBackPressed();
								}
							}
						}
                        private void resetFacebookData(){
                            FacebookHelperFragment.resetFacebook();
                        }
					});
				}

				// Shared by declined permissions and onCancel; it pops the top entry of the
				// activity's fragment back stack.
				protected void onPermissionsRejected() {
					getActivity().getFragmentManager().popBackStack();					
				}	
				@Override
				public void onCancel() {
					onPermissionsRejected();
				}
			});
			break;
		default:
			break;
		}				
	}	
	
	@Override
	public void onFriendClick(Friend friend) {
		// Opens the friend's profile, identified by id and login.
		startActivityWithIntent(DorbevanIntentFactory.profileIntent(mApp, friend.id, friend.login), true);
	}

	@Override
	public void onFriendFollow(Friends friend) {
        if (mApp.getAppData().loggedIn) {
            // Following needs a logged-in user. It toggles the suggested_user wrapped in the
            // Friends entry and tags the action with this page's name.
            mApp.getProfileController().toggleFollowUser(getPageName(), friend.suggested_user, friend.suggested_user.login, friend.suggested_user.path, null);
        } else {
            onUserNotLogged();
        }
	}

	@Override
	public void onFriendDismiss(Friends friend) {
		mApp.getSuggestedFriendsController();
	}

	@Override
	public void onDestroyView() {
		// The adapter is detached and the Facebook session cleaned before the base view is torn
		// down. Removing the data listener pairs with the registration in onResume.
		setListAdapter(null);		
		SimpleFacebook.getInstance(getActivity()).clean();
		super.onDestroyView();
		mController.removeDataChangeListener(this);
	}

    @Override
    public void onRefresh() {
        // The spinner is switched on through a posted Runnable, then a forced retrieve starts. Its
        // result comes back through onDataSetChanged, where onDataUpdate turns the spinner off.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        mController.retrieve(true);
    }



    @Override
    protected String getPageName() {
        return "find friends";
    }

    /**
     * Puts the empty-state image and text on animator child 1 and hides the overscroll label;
     * hideNoResults reverses these visibility changes.
     */
    protected void showNoResults() {
        mNoResultsIV.setImageResource(R.drawable.person_empty);
        mNoResultsTV.setText(getString(R.string.no_results_found));
        swipeLayout.setActivated(false);
        mOverscrollView.setVisibility(View.GONE);
        mListViewEmptyViewAnimator.setVisibility(View.VISIBLE);
        mListViewEmptyViewAnimator.setDisplayedChild(1);
    }

    protected void hideNoResults() {
        mListViewEmptyViewAnimator.setVisibility(View.GONE);
        mOverscrollView.setVisibility(View.VISIBLE);
        swipeLayout.setActivated(true);
    }

    private void onUserNotLogged() {

    }

}
