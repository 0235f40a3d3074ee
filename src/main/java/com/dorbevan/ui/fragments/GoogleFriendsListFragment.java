/*
 * Lists Google friends taken from a SocialFriendsController built for GOOGLE_PLUS, in a
 * swipe-to-refresh list with an empty-state view. On resume the fragment registers as a data
 * listener and calls onDataUpdate. That method copies the controller's friends into the list the
 * adapter holds, or asks the controller to retrieve them when it has none. When the controller
 * reports it is not connected, the fragment starts Google sign-in through GoogleAuthHelper, or
 * backs out if the last sign-in was cancelled. A successful sign-in result goes to
 * UserManager.loginWithGooglePlus, whose reply either refreshes the list or shows an error dialog
 * and leaves the screen.
 */
package com.dorbevan.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dorbevan.R;
import com.dorbevan.api.HttpHelper;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.commons.model.ProfileResponse;
import com.dorbevan.commons.model.v3.Friend;
import com.dorbevan.commons.model.v3.Friends;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.controllers.social.SocialFriendsController;
import com.dorbevan.controllers.social.SocialFriendsFactory;
import com.dorbevan.core.Actions;
import com.dorbevan.helpers.GoogleAuthHelper;
import com.dorbevan.manager.UserManager;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.adapter.SuggestedFriendsAdapter;
import com.dorbevan.ui.dialogs.ErrorDialogBuilder;
import com.dorbevan.ui.listeners.FriendListActionListener;
import com.dorbevan.ui.listeners.FriendsListener;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

public class GoogleFriendsListFragment extends BaseListFragment
        implements FriendsListener,
        FriendListActionListener,
        SwipeRefreshLayout.OnRefreshListener,
        GoogleApiClient.OnConnectionFailedListener {

    private TextView mOverscrollView;
    protected TextView mNoResultsTV;
    protected ImageView mNoResultsIV;
    protected ViewAnimator mListViewEmptyViewAnimator;
    protected ListView mListView;

    private SwipeRefreshLayout swipeLayout;

    private SuggestedFriendsAdapter mFriendsAdapter;
    private SocialFriendsController mController;
    /**
     * This is the same list object given to the adapter. onDataUpdate clears and refills it in
     * place, so the adapter sees the new contents after notifyDataSetChanged.
     */
    protected ArrayList<Friends> mListItems;

    /**
     * Written in onSaveInstanceState and read back in onActivityCreated under the same bundle key.
     */
    protected int mUserId;
    protected LayoutInflater mInflater;
    private GoogleAuthHelper mGoogleAuthHelper;
    private final SocialFriendsFactory.SocialType socialType = SocialFriendsFactory.SocialType.GOOGLE_PLUS;

    /**
     * -2 matches neither RESULT_OK (-1) nor RESULT_CANCELED (0). Before any sign-in attempt,
     * onNotConnected therefore starts sign-in rather than backing out.
     */
    private int mLastResultCode = -2;

    public static GoogleFriendsListFragment newInstance(Context context) {
        return new GoogleFriendsListFragment();
    }

    /**
     * The Google list is loaded in one call, and hasNextPage reports that no further pages exist.
     */
    @Override
    protected void requestNextPage() {}

    @Override
    protected boolean hasNextPage() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Both null checks make repeated calls keep the existing controller and list rather than
     * replacing them.
     */
    void init() {
        if (mController == null) {
            mController = SocialFriendsFactory.buildSocialFriendsController(mApp, socialType);
        }

        if (mListItems == null){
            mListItems = new ArrayList<Friends>();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter wraps mListItems directly, so later in-place refills of that list show up
        // after a notify.
        mFriendsAdapter = new SuggestedFriendsAdapter(getContext(), mListItems, this);
        setListAdapter(mFriendsAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("com.dorbevan.EXTRA_USER_ID", mUserId);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        View v = inflater.inflate(R.layout.generic_list_fragment, container, false);

        mNoResultsTV = (TextView) v.findViewById(R.id.no_results_tv);
        mNoResultsIV = (ImageView) v.findViewById(R.id.no_results_iv);

        mListViewEmptyViewAnimator = (ViewAnimator) v.findViewById(R.id.mix_list_empty_view_animator);
        mListViewEmptyViewAnimator.setVisibility(View.VISIBLE);
        // Child 0 of the animator is shown until data is processed; showNoResults switches it to
        // child 1.
        mListViewEmptyViewAnimator.setDisplayedChild(0);

        mOverscrollView = (TextView)v.findViewById(R.id.overscroll_tv);
        mOverscrollView.setVisibility(View.GONE);

        FontProvider.setFont(FontProvider.Font.REGULAR, mNoResultsTV, mOverscrollView);

        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        // The four colours cycle in the refresh spinner, alternating the two shades.
        swipeLayout.setColorSchemeResources(R.color.eight_blue, R.color.dark_blue,
                R.color.eight_blue, R.color.dark_blue);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the user id only on re-creation; a fresh start keeps the field's default of 0.
        if (savedInstanceState != null){
            mUserId = savedInstanceState.getInt("com.dorbevan.EXTRA_USER_ID");
        }

        mListView = getListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before onDataUpdate lets results from a retrieve started there come back
        // through onDataSetChanged while the fragment is resumed.
        mController.addDataChangeListener(this);
        this.onDataUpdate();
    }

    @Override
    protected void onDataUpdate() {
        // A null list means the controller has no data yet, so a retrieve is requested instead. A
        // non-null empty list shows the no-results state; for example, 0 friends calls
        // showNoResults, and 3 friends calls hideNoResults.
        if (mController.getFriends() != null) {
            mListItems.clear();
            mListItems.addAll(mController.getFriends());
            if (mListItems != null && mListItems.size() == 0){
                mFriendsAdapter.notifyDataSetChanged();
                showNoResults();
            } else{
                mFriendsAdapter.notifyDataSetChanged();
                hideNoResults();
            }

        } else {
            mController.retrieve(false);
        }
        // The refresh indicator is turned off through a posted Runnable, so the change runs on a
        // later pass of the main loop rather than inside this call.
        if(swipeLayout != null && swipeLayout.isRefreshing()){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onDataSetChanged(Actions action, Bundle bundle) {
        // Only the Google-friends action triggers a list update; other actions from the controller
        // are ignored.
        if(action.equals(Actions.GET_GOOGLE_PLUS_FRIENDS)){
            getActivity().setProgressBarIndeterminate(false);
            onDataUpdate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The helper lives from onStart to onStop. The null check stops a second helper being
        // created if onStart runs again before onStop has cleared it.
        if (mGoogleAuthHelper == null) {
            mGoogleAuthHelper = GoogleAuthHelper.newInstanceForSignIn((FragmentActivity) getActivity(), this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mGoogleAuthHelper != null) {
            mGoogleAuthHelper.stopAutoManage();
            mGoogleAuthHelper = null;
        }
    }

    @Override
    public void onNotConnected(Actions action) {
        // When the controller cannot fetch Google friends, a cancelled last sign-in closes the
        // screen instead of prompting again. Otherwise sign-in is started, if a helper currently
        // exists.
        if (!action.equals(Actions.GET_GOOGLE_PLUS_FRIENDS)) {
            return;
        } else {
            if (mLastResultCode == Activity.RESULT_CANCELED) {
                getActivity().onBackPressed();
            } else {
                if (mGoogleAuthHelper != null) {
                    mGoogleAuthHelper.signIn();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The result code is recorded for every sign-in result, successful or not. Only a
        // successful result continues to the login request.
        if (requestCode == GoogleAuthHelper.RC_SIGN_IN) {
            mLastResultCode = resultCode;
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result.isSuccess()) {
                handleGoogleSignInResult(result);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void onUserNotLogged() {}


    /**
     * Sends the server auth code from the signed-in Google account to the backend login. The reply
     * decides between refreshing the list and showing one of several error dialogs before leaving
     * the screen.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        final UserManager userManager = new UserManager(getContext());
        userManager.loginWithGooglePlus(getContext(),
                new E8Callback<ProfileResponse>() {
                    @Override
                    public void success(ProfileResponse profileResponse, int status_code) {


                        // Automatic management of the Google client is stopped as soon as any
                        // reply arrives.
                        if (mGoogleAuthHelper != null) {
                            mGoogleAuthHelper.stopAutoManage();
                        }

                        // The login is accepted only when the returned user's login and id both
                        // match the current app user. The user is then stored, the home controller
                        // receives the reply's trunk data, and the list is refreshed.
                        if (profileResponse != null && profileResponse.user != null
                                && profileResponse.user.login != null
                                && profileResponse.user.login.equals(mApp.getAppData().currentUser.login)
                                && profileResponse.user.id == mApp.getAppData().currentUser.id) {
                            userManager.setApplicationUser(profileResponse.user);
                            mApp.getHomeController().setData(profileResponse.trunk);
                            onDataUpdate();
                        } else if (profileResponse != null && profileResponse.error_type != null && profileResponse.error_type.equals("account_mismatch")
                                && profileResponse.error_data != null &&
                                profileResponse.error_data.existing_partner_user != null &&
                                profileResponse.error_data.new_partner_user != null
                                && profileResponse.error_data.existing_partner_user.name != null
                                && profileResponse.error_data.new_partner_user.name != null){
                            // account_mismatch: the format arguments are, in order, the new
                            // partner user's name, the current login and the existing partner
                            // user's name. The screen is then closed.
                            new ErrorDialogBuilder(getActivity())
                                    .create(R.string.error_incorrect_google_user,
                                            String.format(getString(R.string.account_mismatch_google),
                                                    profileResponse.error_data.new_partner_user.name,
                                                    mApp.getAppData().currentUser.login,
                                                    profileResponse.error_data.existing_partner_user.name))
                                    .show();
                            getActivity().onBackPressed();
                        } else if (profileResponse != null && profileResponse.error_data != null && profileResponse.error_type != null
                                && profileResponse.error_type.equals("already_connected_to_other_user")
                                && profileResponse.error_data.new_partner_user != null
                                && profileResponse.error_data.new_partner_user_user != null
                                && profileResponse.error_data.new_partner_user.name != null
                                && profileResponse.error_data.new_partner_user_user.login != null){
                            // already_connected_to_other_user: the partner label falls back to
                            // "Google" when the reply gives none.
                            new ErrorDialogBuilder(getActivity())
                                    .create(R.string.error_incorrect_google_user,
                                            String.format(getString(R.string.already_connected_to_other_user_error),
                                                    mApp.getAppData().currentUser.login,
                                                    profileResponse.error_data.new_partner_user.name,
                                                    profileResponse.error_data.partner != null ? profileResponse.error_data.partner : "Google",
                                                    profileResponse.error_data.new_partner_user_user.login))
                                    .show();
                            getActivity().onBackPressed();
                        } else if (profileResponse != null && profileResponse.error_type != null
                                && profileResponse.error_type.equals("PartnerNotConnectedError")){
                            // PartnerNotConnectedError always names "Google" as the partner in the
                            // message.
                            new ErrorDialogBuilder(getActivity())
                                    .create(R.string.error_unpartnered_google_user, String.format(getString(R.string.account_not_partnered_error),"Google")).show();
                            getActivity().onBackPressed();
                        } else{
                            // Every other reply, including a null one, shows a generic mismatch
                            // dialog and backs out. The list is also refreshed when the status is
                            // OK and the reply says logged_in.
                            new ErrorDialogBuilder(getActivity())
                                    .create(R.string.error_incorrect_google_user, R.string.error_different_logged_user_than_google)
                                    .show();

                            getActivity().onBackPressed();

                            if (HttpHelper.isOkCode(status_code) && profileResponse != null
                                    && profileResponse.logged_in) {
                                onDataUpdate();
                            }
                        }

                    }

                    @Override
                    public boolean softFailure(ProfileResponse apiResponseObject, int status_code) {
                        // Soft failures go through the same branch logic as success, so error
                        // payloads from the server get the matching dialogs.
                        success(apiResponseObject, status_code);
                        return true;
                    }
                }, result.getSignInAccount().getServerAuthCode(), false);
    }

    @Override
    public void onFriendClick(Friend friend) {
        // Opens the tapped friend's profile using both id and login.
        startActivityWithIntent(DorbevanIntentFactory.profileIntent(mApp, friend.id, friend.login), true);
    }

    @Override
    public void onFriendFollow(Friends friends) {
        // Following is toggled only for a logged-in app user; otherwise onUserNotLogged is called,
        // and it does nothing.
        if (mApp.getAppData().loggedIn) {
            mApp.getProfileController().toggleFollowUser(getPageName(),
                    friends.suggested_user,
                    friends.suggested_user.login,
                    friends.suggested_user.path,
                    null);
        }else{
            onUserNotLogged();
        }
    }

    @Override
    public void onFriendDismiss(Friends friends) {
        mApp.getSuggestedFriendsController();
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before the view is destroyed. The data listener is then removed,
        // so the controller no longer calls back into this fragment.
        setListAdapter(null);
        super.onDestroyView();
        mController.removeDataChangeListener(this);
    }

    @Override
    protected String getPageName() {
        return "find friends";
    }

    @Override
    public void onRefresh() {
        // The spinner is shown through a posted Runnable, then a retrieve is started. onDataUpdate
        // hides the spinner again once data arrives.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        mController.retrieve(true);
    }

    protected void showNoResults(){
        mNoResultsIV.setImageResource(R.drawable.person_empty);
        mNoResultsTV.setText(getString(R.string.no_results_found));
        // The swipe layout's activated state is off while the empty view is shown and back on in
        // hideNoResults.
        swipeLayout.setActivated(false);
        mOverscrollView.setVisibility(View.GONE);

        mListViewEmptyViewAnimator.setVisibility(View.VISIBLE);
        mListViewEmptyViewAnimator.setDisplayedChild(1);
    }

    protected void hideNoResults(){
        mListViewEmptyViewAnimator.setVisibility(View.GONE);
        mOverscrollView.setVisibility(View.VISIBLE);
        swipeLayout.setActivated(true);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A Google connection failure stops the helper's automatic management and shows the
        // empty-state view instead of a list.
        mGoogleAuthHelper.stopAutoManage();
        showNoResults();
    }
}
