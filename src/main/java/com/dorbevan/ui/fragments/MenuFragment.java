/*
 * Builds and runs the app's side navigation menu: a scrollable column of entries that start
 * activities, a search field, a browse entry, and a list of the signed-in user's saved tag
 * presets. Views are looked up once in onViewCreated. Each onStart then reads the current user
 * from the shared app data to show or hide personal entries and presets, restores the shared
 * scroll offset saved in onPause, attaches a now-playing fragment when a mix is active, and
 * highlights the entry that matches the hosting activity. Clicks clear the old highlight, mark the
 * clicked view and launch the matching activity, or show a login dialog to signed-out users.
 * Preset dialogs report back through onPositive, which rebuilds the preset list.
 */
package com.dorbevan.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.model.User;
import com.dorbevan.ui.activities.BrowseActivity;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.activities.FavoriteTracklistingActivity;
import com.dorbevan.ui.activities.FeaturedMixesActivity;
import com.dorbevan.ui.activities.HotMixesActivity;
import com.dorbevan.ui.activities.LikedMixesActivity;
import com.dorbevan.ui.activities.ListeningHistoryActivity;
import com.dorbevan.ui.activities.LoginSignUpActivity;
import com.dorbevan.ui.activities.MixActivity;
import com.dorbevan.ui.activities.MixFeedActivity;
import com.dorbevan.ui.activities.MixSetActivity;
import com.dorbevan.ui.activities.NewMixesActivity;
import com.dorbevan.ui.activities.PopularMixesActivity;
import com.dorbevan.ui.activities.ProfileSelfActivity;
import com.dorbevan.ui.activities.RecommendedMixesActivity;
import com.dorbevan.ui.activities.SearchActivity;
import com.dorbevan.ui.activities.SettingsActivity;
import com.dorbevan.ui.dialogs.LoginDialogBuilder;
import com.dorbevan.ui.dialogs.PresetDialogBuilder;
import com.dorbevan.ui.listeners.AlertDialogDismissListener;
import com.gdub.widget.BetterPopupWindow;

/**
 * Acts as the click listener for every fixed entry wired in initButtons, and as the dismiss
 * listener passed to PresetDialogBuilder from the preset long-click.
 */
public class MenuFragment extends Fragment implements View.OnClickListener, AlertDialogDismissListener {

	protected AQuery aq;
	private LayoutInflater mInflater;
	
	private View menuView, searchField;
	private ScrollView scrollingContent;
	private ViewGroup buttonGroup;
	
	private ImageView profileImage;
	private TextView profileButtonText;
	private View profileButton, historyButton, mixFeedButton, likedButton, favoriteTracksButton, browseButton,featuredButton, recommendedButton, newMixesButton, hotButton, popularButton, settingsButton;
	private View favoritesHeader;
	private ViewGroup favoritesGroup;
	
	private User mUser;
	/**
	 * Static, so the offset is shared by every MenuFragment instance: one menu saves it in onPause
	 * and the next activity's menu reapplies it in onStart, keeping the same scroll spot across
	 * screens.
	 */
	public static int scrollPosition = 0;
	/**
	 * Created lazily on the first large-screen browse click and reused after that; onStop
	 * dismisses it so it does not stay open over a stopped screen.
	 */
	private BetterPopupWindow browsePopup;
	
	/**
	 * Set only once by setupPlayer, so the now-playing fragment is added at most once per
	 * MenuFragment instance.
	 */
	private NowPlayingAlbumArtFragment player;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bound to the activity; initProfile and initNoActiveUser use it to load the profile
		// image.
		aq = new AQuery(this.getActivity());
		mInflater =  LayoutInflater.from(this.getActivity());
	}
	
	public void onStart() {
		super.onStart();
		
		// onStart runs after onViewCreated, so every view field used by initProfile and
		// initNoActiveUser is already looked up here.
		if(DorbevanApp.getInstance().getAppData().currentUser != null){
			mUser = DorbevanApp.getInstance().getAppData().currentUser;
			initProfile();
			loadPresetsList();
		}
		else{
			mUser = null;
			initNoActiveUser();
		}

		// Posted so the scroll runs after layout; before layout the ScrollView's child may have no
		// height yet, and scrollTo clamps the offset to the content size.
		scrollingContent.post(new Runnable() {			
		    @Override
		    public void run() {		        
		    	scrollingContent.scrollTo(0, scrollPosition);
		    }
		});
		
		setupPlayer();
		
		// Clears first so only the entry matching the current activity stays highlighted, even if
		// an older click left another one selected.
		unselectAll();
		selectActiveItem();
	}
	
	public void onStop() {
		super.onStop();
		
		if (browsePopup != null) {
			browsePopup.dismiss();
		}
	}
	
	private void setupPlayer(){
		try {
			// All four must hold: no player yet, a mix is active, this layout has the container,
			// and the host is not MixActivity.
			if(player == null && DorbevanApp.getInstance().getAppData().activeMix && menuView.findViewById(R.id.now_playing_fragment) != null && !(getActivity() instanceof MixActivity)){
				player = new NowPlayingAlbumArtFragment();
				getActivity().getSupportFragmentManager().beginTransaction().add(R.id.now_playing_fragment, player).commit();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		menuView = inflater.inflate(R.layout.menu_layout, container, false);
		return menuView; 
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		searchField			= this.menuView.findViewById(R.id.search_field);
		scrollingContent	= (ScrollView) this.menuView.findViewById(R.id.menu_scrollview);
		buttonGroup 		= (ViewGroup)menuView.findViewById(R.id.menu_button_group);
		
		profileButtonText	= (TextView) this.menuView.findViewById(R.id.profile_button_text);

		profileImage		= (ImageView) this.menuView.findViewById(R.id.profile_image);
		profileButton		= this.menuView.findViewById(R.id.profile_button);
		historyButton		= this.menuView.findViewById(R.id.history_button);
		mixFeedButton		= this.menuView.findViewById(R.id.mix_feed_button);	
		likedButton			= this.menuView.findViewById(R.id.liked_button);
		favoriteTracksButton= this.menuView.findViewById(R.id.fav_track_list_button);	
		browseButton		= this.menuView.findViewById(R.id.browse_button);
		featuredButton		= this.menuView.findViewById(R.id.featured_button);
		recommendedButton	= this.menuView.findViewById(R.id.recommended_button);		
		newMixesButton		= this.menuView.findViewById(R.id.new_button);
		hotButton			= this.menuView.findViewById(R.id.hot_button);
		popularButton		= this.menuView.findViewById(R.id.popular_button);
		settingsButton		= this.menuView.findViewById(R.id.settings_button);
		
		favoritesHeader 	= this.menuView.findViewById(R.id.favorites_header);
		favoritesGroup 		= (ViewGroup)this.menuView.findViewById(R.id.favorites_group);
			
		// These setup calls need the lookups above, since they attach listeners to searchField,
		// the entry buttons and browseButton.
		initSearch();
		initButtons();
		initBrowse();
	}
	
	public void onPause() {
		super.onPause();
		// Saved here and read back in onStart, so the next menu instance scrolls to the same spot.
		scrollPosition = scrollingContent.getScrollY();
	}	
	
	public void onClick(View v) {
		
		// Tapping the already-highlighted entry does nothing, so the current screen is not started
		// again.
		if (!v.isSelected()) {
			
			unselectAll();
			v.setSelected(true);
			
			// Stays null on the branches that show a login dialog, so no activity starts; the
			// clicked entry still keeps its highlight.
			Intent i = null;
			switch(v.getId()) {
				// Signed in, the profile screen gets the current user as an extra; signed out, the
				// same entry opens the login/sign-up screen instead.
				case R.id.profile_button: 
					if (DorbevanApp.getInstance().getAppData().loggedIn) {
						i = new Intent(this.getActivity().getApplicationContext(), ProfileSelfActivity.class);
						i.putExtra("EXTRA_USER", DorbevanApp.getInstance().getAppData().currentUser);
					} else {
						i = new Intent(this.getActivity().getApplicationContext(), LoginSignUpActivity.class);
					}
					break;
				
				case R.id.history_button: 
					if (DorbevanApp.getInstance().getAppData().loggedIn) {
						i = new Intent(this.getActivity().getApplicationContext(), ListeningHistoryActivity.class);
					} else {
						new LoginDialogBuilder(this.getActivity()).create(R.string.login_required_history).show();	
					}
					break;
				case R.id.liked_button: 
					if (DorbevanApp.getInstance().getAppData().loggedIn) {
						i = new Intent(this.getActivity().getApplicationContext(), LikedMixesActivity.class);
					} else {
						new LoginDialogBuilder(this.getActivity()).create(R.string.login_required_liked_mixes).show();
					}
					break;
				case R.id.recommended_button:
					i = new Intent(this.getActivity().getApplicationContext(), RecommendedMixesActivity.class);
					break;
				case R.id.mix_feed_button: 
					if (DorbevanApp.getInstance().getAppData().loggedIn) {
						i = new Intent(this.getActivity().getApplicationContext(), MixFeedActivity.class);
					} else {
						new LoginDialogBuilder(this.getActivity()).create(R.string.login_required_mix_feed).show();
					}
					break;
				case R.id.fav_track_list_button:
					if (DorbevanApp.getInstance().getAppData().loggedIn) {
						i = DorbevanIntentFactory.favoriteTracksIntent();
					} else {
						new LoginDialogBuilder(this.getActivity()).create(R.string.login_required_fav_tracks).show();
					}
					break;
				case R.id.featured_button:
					i = new Intent(this.getActivity().getApplicationContext(), FeaturedMixesActivity.class);
					break;
				case R.id.new_button:
					i = new Intent(this.getActivity().getApplicationContext(), NewMixesActivity.class);
					break;
				case R.id.hot_button:
					i = new Intent(this.getActivity().getApplicationContext(), HotMixesActivity.class);
					break;
				case R.id.popular_button:
					i = new Intent(this.getActivity().getApplicationContext(), PopularMixesActivity.class);
					break;
				case R.id.settings_button: 
					i = new Intent(this.getActivity().getApplicationContext(), SettingsActivity.class);
					break;
			}
			
			if (i != null) {
				// REORDER_TO_FRONT brings an instance of that activity already in the task to the
				// front instead of stacking a new one.
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
			}
		}
	}
	
	/**
	 * Maps the host activity's type to its entry. Any other host falls back to matching the
	 * intent's EXTRA_MIXES_TAGS against the preset buttons. For example, a MixSetActivity started
	 * by the preset button for tag "x" highlights that button. Hosts with no matching type and no
	 * tag extra get no highlight.
	 */
	public void selectActiveItem() {
		FragmentActivity currentActivity = this.getActivity();
		
		if (currentActivity instanceof ListeningHistoryActivity) {
			historyButton.setSelected(true);
		} else if (currentActivity instanceof MixFeedActivity) {
			mixFeedButton.setSelected(true);
		} else if (currentActivity instanceof LikedMixesActivity) {
			likedButton.setSelected(true);
		} else if (currentActivity instanceof FavoriteTracklistingActivity) {
			favoriteTracksButton.setSelected(true);
		} else if (currentActivity instanceof ProfileSelfActivity) {
			profileButton.setSelected(true);
		} else if (currentActivity instanceof SettingsActivity) {
			settingsButton.setSelected(true);	
		} else if (currentActivity instanceof RecommendedMixesActivity) {
			recommendedButton.setSelected(true);
		} else if (currentActivity instanceof FeaturedMixesActivity) {
			featuredButton.setSelected(true);
		} else if (currentActivity instanceof NewMixesActivity) {
			newMixesButton.setSelected(true);
		} else if (currentActivity instanceof HotMixesActivity) {
			hotButton.setSelected(true);
		} else if (currentActivity instanceof PopularMixesActivity) {
			popularButton.setSelected(true);
		} else {
			String selectedTag = currentActivity.getIntent().getStringExtra("EXTRA_MIXES_TAGS");
			if (selectedTag != null) {
				// The cast holds because loadPresetsList fills favoritesGroup only with
				// createFavTagButton results; the loop stops at the first button whose text equals
				// the tag.
				for(int i = 0; i < favoritesGroup.getChildCount(); i++) {
					TextView btn = (TextView) favoritesGroup.getChildAt(i);
					if (btn.getText().equals(selectedTag)) {
						btn.setSelected(true);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Reaches only the direct children of buttonGroup.
	 */
	private void unselectAll() {
		for(int i = 0; i < buttonGroup.getChildCount(); i++) {
			buttonGroup.getChildAt(i).setSelected(false);
		}
	}
	
	private void initSearch() { 
		searchField.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The search screen starts without the reorder flag used by the menu entries.
				Intent searchIntent 		= new Intent(MenuFragment.this.getActivity().getApplicationContext(), SearchActivity.class);
				MenuFragment.this.startActivity(searchIntent);
			}
		});
	}
	
	private void initBrowse() {
        // Large screens show browse as an anchored popup; other screens open BrowseActivity as a
        // full activity.
        if (DorbevanApp.getInstance().getDeviceManager().largeScreen) {
            browseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (browsePopup == null) {
                        createBrowsePopup();
                    }
                    // The same popup instance is reused on later clicks.
                    browsePopup.showLikeQuickAction(-320, -40);
                }
            });
        } else {
            browseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(MenuFragment.this.getActivity().getApplicationContext(), BrowseActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                }
            });
        }
	}

    private void createBrowsePopup() {
	    // The popup is anchored to browseButton; its show and dismiss listeners keep browseButton
	    // highlighted only while the popup is visible.
	    browsePopup = new BetterPopupWindow(R.layout.browse_view_popup, browseButton);
	    browsePopup.setWidth(420);
	    browsePopup.setHeight(580);
	    browsePopup.setOnDisplayListener(new BetterPopupWindow.OnDisplayListener() {
            @Override
            public void onShow() {
               browseButton.setSelected(true);
            }
        });
       browsePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                browseButton.setSelected(false);
            }
        });

    }

	private void initProfile() {
		// Loads the user's sq100 avatar URL into profileImage through AQuery, with
		// default_avatar_sq72 as the fallback image.
		aq.id(profileImage).image(mUser.avatar_urls.sq100, true, true, 0, R.drawable.default_avatar_sq72);
		profileButtonText.setText(mUser.login);
		
		// These entries need an account, so they are shown only here; initNoActiveUser hides them.
		historyButton.setVisibility(View.VISIBLE);
		mixFeedButton.setVisibility(View.VISIBLE);
		likedButton.setVisibility(View.VISIBLE);
		favoriteTracksButton.setVisibility(View.VISIBLE);
	}
	
	private void initNoActiveUser() {
		aq.id(profileImage).image(R.drawable.menu_icon_login);
		profileButtonText.setText(R.string.log_in);
		
		historyButton.setVisibility(View.GONE);
		mixFeedButton.setVisibility(View.GONE);
		likedButton.setVisibility(View.GONE);
		favoriteTracksButton.setVisibility(View.GONE);
		
		// The signed-out path also hides the favorites section; when signed in, loadPresetsList
		// decides its visibility from the preset list.
		favoritesHeader.setVisibility(View.GONE);
		favoritesGroup.setVisibility(View.GONE);
	}
	
	private void initButtons() {
		profileButton.setOnClickListener(this);
		historyButton.setOnClickListener(this);
		mixFeedButton.setOnClickListener(this); 
		likedButton.setOnClickListener(this);
		favoriteTracksButton.setOnClickListener(this);
		
		featuredButton.setOnClickListener(this);
		recommendedButton.setOnClickListener(this);
		newMixesButton.setOnClickListener(this);
		hotButton.setOnClickListener(this);
		popularButton.setOnClickListener(this);
		
		settingsButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
	}
	
	private void loadPresetsList() {		
		// Cleared first because this runs on every onStart and every refresh; without it, the
		// preset buttons would be added again each time.
		favoritesGroup.removeAllViews();
		
		// A null user, a null list or an empty list all hide the favorites header and group.
		if (mUser == null || mUser.presets == null || mUser.presets.size() < 1) {
			favoritesHeader.setVisibility(View.GONE);
			favoritesGroup.setVisibility(View.GONE);
		} else {
			for(int i = 0; i < mUser.presets.size(); i++) {
				String fav = mUser.presets.get(i);
				favoritesGroup.addView(createFavTagButton(fav));
			}
			
			favoritesHeader.setVisibility(View.VISIBLE);
			favoritesGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called to reload the list of presets owned by the user.
	 */
	public void refreshPresets() {
		// Rebuilt preset buttons start unselected, so the highlight is applied again after the
		// list is reloaded.
		loadPresetsList();
		selectActiveItem();
	};
	
	/**
	 * Stores the tag as both the view tag and the text: selectActiveItem matches on the text, and
	 * the long-click dialog reads the view tag.
	 */
	public TextView createFavTagButton(final String tag) {
		 // Inflated with no parent, so the layout params in preset_button are not applied until
		 // favoritesGroup.addView gives the view new ones.
		 final TextView button = (TextView) mInflater.inflate(R.layout.preset_button, null);
		 button.setTag(tag);
		 button.setText(tag);
		 button.setOnClickListener(new View.OnClickListener() {	 
			@Override
			public void onClick(View v) {
				 // Same rule as onClick: tapping the already-selected preset does nothing.
				 if (!v.isSelected()) {
					unselectAll();
					v.setSelected(true);

					Intent mixSetIntent		= new Intent(MenuFragment.this.getActivity().getApplicationContext(), MixSetActivity.class);
					// A browse-type mix set filtered by this tag; selectActiveItem later reads
					// EXTRA_MIXES_TAGS to highlight this button again.
					mixSetIntent.putExtra("EXTRA_MIX_SET_TYPE", "MIX_SET_BROWSE");
					mixSetIntent.putExtra("EXTRA_MIXES_TAGS", tag);
					startActivity(mixSetIntent);
				 }
			}
		});
		
		button.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Passes this fragment as the dismiss listener so onPositive can rebuild the list;
				// returning true consumes the long press so the normal click does not also fire.
				new PresetDialogBuilder(getActivity(), MenuFragment.this).create(2, (String)button.getTag()).show();
				return true;
			}
		});
		 
		 return button;
	}

	/**
	 * Rebuilds the presets after the dialog's positive action, and also refreshes MixSetActivity's
	 * save-preset button when that activity hosts the menu.
	 */
	@Override
	public void onPositive() {
		refreshPresets();
		
		//Update save preset button in mix set if active.
		if (getActivity() instanceof MixSetActivity) {
			((MixSetActivity)getActivity()).updateSavePresetButton();
		}
	}

	/**
	 * The negative action changes nothing, so there is nothing to refresh.
	 */
	@Override
	public void onNegative() { }

}
