/*
 * Hosts the find-friends screen: two buttons that open the Facebook or the Google friends list,
 * plus a suggested friends list placed in R.id.list_content_frame. Each button replaces
 * R.id.content_container and adds that change to the back stack, so Back returns to this screen.
 * Of the user-action callbacks, only onUserDismiss does anything: it logs a dismissal event.
 */
package com.dorbevan.ui.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.api.tracking.events.profile.DismissFriendEvent;
import com.dorbevan.commons.model.User;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.ui.interfaces.ListItem;
import com.dorbevan.ui.listeners.UserListActionListener;

public class FindFriendsFragment extends BaseFragment implements UserListActionListener {
	protected Context mContext;
	protected LayoutInflater mInflater;

	public static FindFriendsFragment newinstance(Context context) {
		FindFriendsFragment fragment = new FindFriendsFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
        init();
		
		// The suggested friends fragment is added only when the frame is empty, so a recreated
		// activity that already restored one does not get a second copy.
		if (getActivity().getFragmentManager().findFragmentById(R.id.list_content_frame) == null) {
			SuggestedFriendsFragment suggestedFriendsFragment = SuggestedFriendsFragment.newInstance(getActivity());
			getActivity().getFragmentManager().beginTransaction().add(R.id.list_content_frame, suggestedFriendsFragment).commit();			
		}	
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
		View rootview = inflater.inflate(R.layout.find_friends_fragment, container, false);

        TextView findFriendsTV = (TextView)rootview.findViewById(R.id.find_friends_tv);
        TextView suggestedDJsTV = (TextView)rootview.findViewById(R.id.suggested_djs_tv);
        FontProvider.setFont(FontProvider.Font.BOLD,suggestedDJsTV, findFriendsTV);

        Button fbButton = (Button)rootview.findViewById(R.id.facebook_find_friends_button);
        Button gPlusButton = (Button)rootview.findViewById(R.id.google_plus_find_friends_button);

        FontProvider.setFont(FontProvider.Font.REGULAR, fbButton, gPlusButton);

        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The transaction is added to the back stack, so popping it, including the pop
                // done by FacebookFriendsListFragment when permissions are refused, brings this
                // screen back.
                transaction.replace(R.id.content_container, FacebookFriendsListFragment.newInstance(mContext), "FINDFRIENDTAG");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        gPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_container, GoogleFriendsListFragment.newInstance(mContext), "FINDFRIENDTAG");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });


		return rootview;		
	}

	
	/**
	 * Caches the application context once; it is called from both onCreate and onResume and only
	 * fills the field while it is null.
	 */
	private void init() {
		if (mContext == null) {
			mContext = getActivity().getApplicationContext();
		}		
	}		
	
	@Override
	public void onResume() {
		super.onResume();
        init();
	}


	@Override
	public void onUserNotLogged() {
	}

	@Override
	public void onUserClick(User user) {
	}

	@Override
	public void onUserDismiss(User user, ListItem item) {
		// A dismissal is logged as an event keyed by the dismissed user's id.
		new DismissFriendEvent().profileId(user.id).log(mApp);
	}
	
	@Override
	public String getPageName() {
		return "find friends";
	}
}
