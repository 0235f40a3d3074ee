/*
 * Keeps one retained fragment per activity, found by the tag google_api_client_fragment, that owns
 * a GoogleApiClientHelper and passes sign-in, activity results and token requests on to it.
 * getInstance reuses the tagged fragment unless the static visibleActivities array differs from
 * the copy in its arguments; in that case it removes the old fragment and adds a new one in a
 * single transaction. The helper is created in onCreate, so signIn, handleActivityResult and
 * getAuthToken need onCreate to have run. A callback set before that is held and attached to the
 * helper then.
 */
package com.dorbevan.ui.fragments.googleplus;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;

public class GoogleApiClientFragment extends Fragment {

    private GoogleApiClientHelper helper;
    private GoogleApiClientHelper.GoogleApiClientCallbacks mFragmentCallback;
    /**
     * Static, so it is shared by every instance; getInstance compares it with the array saved in
     * each fragment's arguments.
     */
    private static String[] visibleActivities;


    public interface GoogleFragmentCallbacks{
        public void onGoogleConnected(GoogleApiClientHelper helper);
        public void onAuthTokenFail(GoogleApiClientHelper helper);
    }

    public static GoogleApiClientFragment getInstance(Activity activity) {
        final FragmentManager fm = activity.getFragmentManager();

        Fragment existingFragment = fm.findFragmentByTag(
                "google_api_client_fragment");
        // A missing fragment, or a tag held by another fragment type, leads to a new fragment.
        // existingFragment is set to null so nothing is removed.
        if (!(existingFragment instanceof GoogleApiClientFragment)) {
            existingFragment = null;
        }
        else{
            if(visibleActivities == null){
                //new request on getInstance without custom visible activities, return existing
                return (GoogleApiClientFragment) existingFragment;
            }
            String[] previousVisibleActivities = existingFragment.getArguments().getStringArray("visible_activities");
            if(Arrays.equals(visibleActivities, previousVisibleActivities)){
                //visible activities didn't change, return instance
                return (GoogleApiClientFragment) existingFragment;
            }

        }
        //make a new one since the visible activities have changed
        final FragmentTransaction transaction = fm.beginTransaction();
        if (existingFragment != null) {
            transaction.remove(existingFragment);
        }
        Bundle args = new Bundle();
        args.putStringArray("visible_activities", visibleActivities);
        final GoogleApiClientFragment fragment = new GoogleApiClientFragment();
        fragment.setArguments(args);
        transaction.add(fragment, "google_api_client_fragment");
        // commit runs the transaction later, so the returned fragment has not had onCreate yet and
        // its helper is still null.
        transaction.commit();
        return fragment;
    }

    public GoogleApiClientFragment(){

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the fragment keeps it, and so the helper, across activity recreation, so
        // onCreate builds the helper once per fragment.
        setRetainInstance(true);
        helper = new GoogleApiClientHelper(getActivity());
        if(mFragmentCallback != null){
            helper.setGoogleApiClientCallback(mFragmentCallback);
        }
    }

    public void setGoogleApiClientCallback(final GoogleFragmentCallbacks callback)
    {
        // onSignInError is not passed on to the caller; it asks the helper to resolve its pending
        // error against the fragment's current activity.
        mFragmentCallback = new GoogleApiClientHelper.GoogleApiClientCallbacks(){

            @Override
            public void onGoogleConnected(GoogleApiClientHelper helper) {
                callback.onGoogleConnected(helper);
            }

            @Override
            public void onAuthTokenFail(GoogleApiClientHelper helper) {
                callback.onAuthTokenFail(helper);
            }

            @Override
            public void onSignInError()
            {
                helper.resolvePendingError(getActivity());
            }
        };

        // Before onCreate the helper does not exist yet, and onCreate attaches the stored wrapper
        // instead, so these two calls can come in either order.
        if (helper != null) {
            helper.setGoogleApiClientCallback(mFragmentCallback);
        }
    }

    public void signIn()
    {
        helper.signIn();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        return helper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * The helper may block while waiting for auth recovery, so this should be called off the main
     * thread.
     */
    public String getAuthToken(Activity activity)
    {
        return helper.getAuthToken(activity);
    }

}
