/*
 * Shows a user's profile: a header with avatar, blurred background, follower counts and a follow
 * toggle, above a list whose rows come from one of several list-view managers picked by the
 * selected tab. The user is identified by id or login from the arguments; onDataUpdate turns a
 * login into an id through the profile controller, reads the cached user or asks the controller to
 * fetch it, and the controller callbacks in onDataSetChanged rerun it on the UI thread until
 * updateUI can fill the header and the tab bar. Listeners on the profile and mix-set controllers
 * are added in onActivityCreated and onResume and removed in onPause and onDestroyView.
 * onActivityCreated must build the header and mImageZoomGallery before onResume, updateUI or
 * onActivityResult touch them. A page view that cannot be logged yet because no id is known is
 * held in mPendingPageViewEvent until one is.
 */
package com.dorbevan.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.R;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.tracking.events.UIActions.PageViewEvent;
import com.dorbevan.api.tracking.events.app.CastChromecastEvent;
import com.dorbevan.commons.model.ProfileResponse;
import com.dorbevan.commons.model.User;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.controllers.ProfileController;
import com.dorbevan.core.Actions;
import com.dorbevan.helpers.PhotoUtils;
import com.dorbevan.model.ApplicationData;
import com.dorbevan.ui.AboutListViewManager;
import com.dorbevan.ui.BlurPostprocessor;
import com.dorbevan.ui.CollectionsListViewManager;
import com.dorbevan.ui.MixesListViewManager;
import com.dorbevan.ui.ProfileListViewManager;
import com.dorbevan.ui.activities.BaseActivity;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.activities.MainActivity;
import com.dorbevan.ui.adapter.DrawerBuilder;
import com.dorbevan.ui.dialogs.ProgressDialogFragment;
import com.dorbevan.ui.dialogs.SimpleOkDialogFragment;
import com.dorbevan.ui.interfaces.ImageGalleryInterface;
import com.dorbevan.ui.views.ButtonBarView;
import com.dorbevan.ui.views.ImageZoomGallery;
import com.dorbevan.util.Imgix;
import com.dorbevan.util.PermissionsHelper;
import com.dorbevan.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.text.NumberFormat;

import timber.log.Timber;

public class ProfileListFragment extends QuickReturnListFragment implements View.OnClickListener {

    /**
     * Request code for the edit-profile screen; onActivityResult only checks it after PhotoUtils
     * has declined the result.
     */
    private static final int EDIT_PROFILE_REQUEST = 1625;

    /**
     * Tab identifiers, passed to the button bar as each button's id and read back in onClick from
     * the view tag, then switched on in selectTab. They run 1 to 4, so -1 in mSelectedTab means no
     * tab has been chosen yet.
     */
    static final int ABOUT = 1, MIXES = 2, LIKED = 3, COLLECTIONS = 4;

    private SimpleDraweeView mProfileBackgroundIV;

    private SimpleDraweeView mProfileThumbnailIV;

    private TextView mProfileNameTV;

    private TextView mProfileLocationTV;

    private TextView mFollowButton;

    private TextView mFollowsTV;

    private TextView mFollowersTV;

    private TextView mFollowersTitleTV;

    private TextView mFollowsTitleTV;

    private ButtonBarView mButtonBarView;

    private NumberFormat mNumberFormat;

    /**
     * Stays -1 until the first selectTab, which lets updateUI choose a default tab; saved and
     * restored through instance state.
     */
    private int mSelectedTab = -1;

    /**
     * Zero or less means the id is not known yet, and onDataUpdate then resolves it from
     * mUserLogin.
     */
    private int mUserId;

    private String mUserLogin;

    /**
     * Set by logPage when neither the id nor the login maps to a known user; onDataUpdate logs the
     * page and clears it once the id is positive. It survives a state save.
     */
    private boolean mPendingPageViewEvent;

    private ProfileController mProfileController;

    /**
     * Delegate for the current tab, replaced on every selectTab and used for paging and list
     * refreshes; it stays null until a tab has been selected.
     */
    private ProfileListViewManager mProfileListViewManager;

    private View rootView;

    private ImageView mFullscreenProfileImageView;
    private View mDarkScreen;
    private View mProfileContainer;
    private int mStatusBarHeight;
    private int mActionBarHeight;
    static final int PROFILE_IMAGE_ANIMATION_DURATION = 300;
    private Bitmap mFullscreenProfileBitmap;

    private ProgressBar mThumbProgress;
    private PhotoUtils mPhotoUtils;
    private ImageZoomGallery mImageZoomGallery;
    private PermissionsHelper mPermissionHelper;
    /**
     * Profile read from the controller cache in onDataUpdate; the follow button and the tab counts
     * in updateUI read it.
     */
    private User mUser;
    /**
     * Puts the login and id into the arguments under the same keys that onCreate reads and
     * onSaveInstanceState writes.
     */
    public static ProfileListFragment newInstance(Context context, int userId, String userLogin) {
        Bundle args = new Bundle();
        ProfileListFragment i = new ProfileListFragment();
        args.putString("com.dorbevan.EXTRA_USER_LOGIN", userLogin);
        args.putInt("com.dorbevan.EXTRA_USER_ID", userId);
        i.setArguments(args);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is rebuilt on configuration change, so id, login, tab and pending flag come
        // back through onSaveInstanceState.
        setRetainInstance(false);
        mPermissionHelper = new PermissionsHelper(getActivity());
        mUserId = getArguments().getInt("com.dorbevan.EXTRA_USER_ID");
        mUserLogin = getArguments().getString("com.dorbevan.EXTRA_USER_LOGIN");

        // init obtains the profile controller and number format; it checks for null, so calling it
        // again from onResume changes nothing once both are set.
        init();
        mApp.getTracker().onProfileScreen(mUserId);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The edit item appears only for the signed-in user's own profile.
        menu.findItem(R.id.menu_item_edit).setVisible(isOwnProfile());
    }

    /**
     * True when the signed-in user's id matches either the loaded mUser or the argument id; false
     * with no app data or no current user. Opened by login alone, it stays false until the user
     * loads or the id is resolved.
     */
    protected boolean isOwnProfile() {
        if (mApp.getAppData() != null && mApp.getAppData().currentUser != null) {
            if ((mUser != null && mApp.getAppData().currentUser.id == mUser.id) || mUserId == mApp.getAppData().currentUser.id) {
               return true;
           }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only logs the cast event and then breaks to super, so the media-route item keeps its
            // default handling.
            case R.id.media_route_menu_item:
                (new CastChromecastEvent(getPageName())).log(mApp);
                break;
            case R.id.menu_item_edit:
                // Returns true here so super does not handle the edit item as well.
                startActivityForResult(DorbevanIntentFactory.editProfileIntent(getContext()), EDIT_PROFILE_REQUEST);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String file_path;
        // PhotoUtils gets the first look: a non-null path means a photo was taken or picked, so it
        // is uploaded, the zoom gallery image is invalidated and an uploading dialog is shown;
        // onDataSetChanged dismisses that dialog when a profile action arrives.
        if ((file_path = mPhotoUtils.processActivityresponse(requestCode, resultCode, data)) != null) {
            mProfileController.updateUserProfileImage(file_path);
            mImageZoomGallery.invalidateImage();
            if (!isInIllegalState()) {
                ProgressDialogFragment.getInstance().showProgressWithMessageId(getFragmentManager(), R.string.uploading);
            }
        }
        else if (requestCode == EDIT_PROFILE_REQUEST) {
            // Refetches only when the edit screen reports DATA_CHANGED, using the two-argument
            // requestProfile with true.
            if (data != null && data.getBooleanExtra("DATA_CHANGED", false)) {
                Timber.d("user data has been updated");
                mProfileController.requestProfile(mUserId, true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view itself.
        rootView = inflater.inflate(R.layout.profile_listfragment_layout, container, false);
        return rootView;
    }

    private void init() {
        if (mProfileController == null) {
            mProfileController = mApp.getProfileController();
        }
        if (mNumberFormat == null) {
            mNumberFormat = NumberFormat.getInstance();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header and its views must exist before any controller callback reaches updateUI.
        setupHeader();

        // Registered here and again in onResume; onPause and onDestroyView remove both.
        mProfileController.addDataChangeListener(this);
        mApp.getMixSetsController().addDataChangeListener(this);

        mPhotoUtils = new PhotoUtils(this);
        mImageZoomGallery = new ImageZoomGallery((BaseActivity)getActivity(), true);
        // Tapping the avatar gives the profile's owner a photo menu; for anyone else it only opens
        // the zoomed image.
        mImageZoomGallery.overrideOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApp.getAppData() != null && mApp.getAppData().currentUser != null
                        && mApp.getAppData().currentUser.id == mUserId) {
                    // Decides which menu array is shown and therefore how the item positions map
                    // to actions in the switch below.
                    final boolean hasCamera = getContext().getPackageManager().hasSystemFeature("android.hardware.camera");

                    new MaterialDialog.Builder(getActivity())
                        .items(hasCamera ? R.array.profile_photo_options_camera : R.array.profile_photo_options_NO_camera)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Option positions shift when there is no camera: the "take photo" entry is missing
                                switch (which) {
                                    // With a camera, positions 0, 1, 2 take a photo, pick a photo
                                    // and view the image. Without one, 0 falls through to case 1,
                                    // where which == 0 picks a photo, and 1 falls through to case
                                    // 2 and views the image.
                                    case 0:
                                        if (hasCamera) {
                                            // Taking a photo waits on the storage-write
                                            // permission; the Runnable runs only after the helper
                                            // reports it granted.
                                            mPermissionHelper.checkAndRequestPermission("android.permission.WRITE_EXTERNAL_STORAGE", new Runnable() {
                                                @Override
                                                public void run() {
                                                    mPhotoUtils.takePhoto();
                                                }
                                            });
                                            break;
                                        }
                                    case 1:
                                        if (hasCamera || which == 0) {
                                            // READ_EXTERNAL_STORAGE exists only from API 16, so
                                            // older devices pick a photo without asking.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                mPermissionHelper.checkAndRequestPermission("android.permission.READ_EXTERNAL_STORAGE", new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mPhotoUtils.findPhoto();
                                                    }
                                                });
                                            } else {
                                                mPhotoUtils.findPhoto();
                                                break;
                                            }
                                            break;
                                        }
                                    case 2:
                                        mImageZoomGallery.showGalleryImage();
                                        break;
                                }
                            }
                        })
                        .build()
                        .show();
                } else {
                    mImageZoomGallery.showGalleryImage();
                }
            }
        });

        // Saved values override what onCreate took from the arguments. A saved tab of -1 equals
        // mSelectedTab and makes selectTab return, so updateUI later picks the default tab.
        if (savedInstanceState != null) {
            mPendingPageViewEvent = savedInstanceState.getBoolean("mPendingPageViewEvent");
            mUserId = savedInstanceState.getInt("com.dorbevan.EXTRA_USER_ID");
            mUserLogin = savedInstanceState.getString("com.dorbevan.EXTRA_USER_LOGIN");
            selectTab(savedInstanceState.getInt("com.dorbevan.EXTRA_SCROLL_TO"));
        }

        // Action bar height comes from the theme attribute and stays 0 if the theme does not
        // resolve it.
        TypedValue tv = new TypedValue();
        mActionBarHeight = 0;
        if(getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
        {
            mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        // Status bar height is approximated as 25dp, rounded up; density 1.5 gives 37.5, stored as
        // 38 px.
        mStatusBarHeight = (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
    }

    private void setupHeader() {
        // Inflated against the fragment's view only for layout params; setHeaderView at the end
        // attaches it to the list.
        final View lv = getActivity().getLayoutInflater().inflate(R.layout.profile_header, (ViewGroup)getView(), false);
        mThumbProgress = (ProgressBar)lv.findViewById(R.id.profile_thumbnail_progress);
        mProfileBackgroundIV = (SimpleDraweeView) lv.findViewById(R.id.profile_background);
        mProfileContainer = lv.findViewById(R.id.profile_container_layout);
        mProfileThumbnailIV = (SimpleDraweeView) lv.findViewById(R.id.profile_thumbnail_iv);
        mProfileNameTV = (TextView) lv.findViewById(R.id.profile_name_tv);
        mProfileLocationTV = (TextView) lv.findViewById(R.id.profile_location_tv);
        mFollowsTV = (TextView) lv.findViewById(R.id.follows_tv);
        mFollowersTV = (TextView) lv.findViewById(R.id.followers_tv);
        mFollowersTitleTV = (TextView) lv.findViewById(R.id.followers_title_tv);
        mFollowsTitleTV = (TextView) lv.findViewById(R.id.follows_title_tv);
        mFollowButton = (TextView) lv.findViewById(R.id.follow_unfollow_button);

        FontProvider.setFont(FontProvider.Font.EXTRABOLD, mProfileNameTV);
        FontProvider.setFont(FontProvider.Font.BOLD, mFollowersTV, mFollowsTV);
        FontProvider.setFont(FontProvider.Font.LIGHT, mProfileLocationTV, mFollowersTitleTV, mFollowsTitleTV);

        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button flips at once, before the server answers, and the success callback
                // later copies the server's followed flag into mUser. Signed-out users get a
                // login-required dialog instead.
                if (mApp.getAppData().loggedIn) {
                    mApp.getProfileController().toggleFollowUser(getPageName(), mUser, mUser.login, mUser.path, new E8Callback<ProfileResponse>() {
                        @Override
                        public void success(ProfileResponse profileResponse, int responseCode) {
                            if (profileResponse != null && profileResponse.user != null) {
                                mUser.followed_by_current_user = profileResponse.user.followed_by_current_user;
                            }
                        }
                    });
                    toggleFollowButton();
                } else {
                    SimpleOkDialogFragment.newInstance(getActivity(), R.string.login_required_generic_message, R.string.login_required).show(getFragmentManager(), "dialog");
                }
            }
        });

        mFollowsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowingClick();
            }
        });

        mFollowersTitleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowersClick();
            }
        });

        mFollowsTitleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowingClick();
            }
        });

        mFollowersTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowersClick();
            }
        });

        mButtonBarView = (ButtonBarView) lv.findViewById(R.id.button_bar_view);

        // The listener removes itself on the first layout pass; removeOnGlobalLayoutListener
        // exists only from API 16, so older devices use the deprecated name.
        lv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    lv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    lv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            }

        });

        // Hands the header to the inherited list so it sits above the tab's rows.
        setHeaderView(lv);
    }

    private void updateUI(User user) {
        // The smaller screen side is used as the high-res avatar size; a 1080x1920 screen asks for
        // 1080.
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        int maxScreenDimen = Math.min(metrics.widthPixels, metrics.heightPixels);

        if (user.avatar_urls != null) {
            // One avatar URL drives the thumbnail, the gallery's low-res request and the blurred
            // background; setOldController lets Fresco reuse the existing controller.
            Imgix img = Imgix.build(mApp, user.avatar_urls, 100);
            if (img != null) {
                mProfileThumbnailIV.setImageURI(Uri.parse(img.toString()));
                mImageZoomGallery.initialise(mProfileThumbnailIV, ImageRequestBuilder.newBuilderWithSource(Uri.parse(img.toString())).build());

                ImageRequest backgroundImageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(img.toString()))
                        .setPostprocessor(new BlurPostprocessor(getContext(), 20))
                        .build();
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setImageRequest(backgroundImageRequest)
                        .setOldController(mProfileBackgroundIV.getController())
                        .build();
                mProfileBackgroundIV.setController(controller);
            }

            // The larger URL is only handed to the gallery, which loads it when the image is
            // zoomed.
            Imgix highresImg = Imgix.build(user.avatar_urls, maxScreenDimen, null);
            if (highresImg != null) {
                mImageZoomGallery.specifyHighresUrl(highresImg.toString());
            }
        }

        syncFollowButton(user);

        mProfileNameTV.setText(user.login);
        mProfileLocationTV.setText(user.location);
        // Followers go through Utils.beautifyNumber while follows use the locale NumberFormat; the
        // followers title is pluralised by the same count.
        mFollowersTV.setText(String.valueOf(Utils.beautifyNumber(user.followers_count, 0)));
        mFollowsTV.setText(String.valueOf(mNumberFormat.format(user.follows_count)));
        mFollowersTitleTV.setText(getResources().getQuantityString(R.plurals.followers, user.followers_count));

        mFollowsTV.setVisibility(View.VISIBLE);
        mFollowersTV.setVisibility(View.VISIBLE);
        mFollowersTitleTV.setVisibility(View.VISIBLE);
        mFollowsTitleTV.setVisibility(View.VISIBLE);

        // The bar is cleared and rebuilt on every update so the mix, liked and collection counts
        // stay current; each button's tab constant comes back in onClick.
        mButtonBarView.removeButtons();
        mButtonBarView.setTextSize(10);
        mButtonBarView.setFont(FontProvider.Font.LIGHT);
        mButtonBarView.setButtonTextColorStates(R.drawable.button_bar_text_selector);
        mButtonBarView.setTextViewClickListener(this);
        mButtonBarView.addButton(R.drawable.about_inactive, R.drawable.about_active, getString(
                R.string.about).toUpperCase(), ABOUT);
        mButtonBarView.addButton(R.drawable.playlists_inactive, R.drawable.playlists_active, getResources().getQuantityString(R.plurals.playlists, mUser.public_mixes_count).toUpperCase(), mUser.public_mixes_count, MIXES);
        mButtonBarView.addButton(R.drawable.liked_inactive, R.drawable.liked_active, getString(R.string.liked).toUpperCase(), mUser.liked_mixes_count, LIKED);
        mButtonBarView.addButton(R.drawable.collections_inactive, R.drawable.collections_active, getResources().getQuantityString(R.plurals.collection, mUser.collections.size()).toUpperCase(), mUser.collections.size(), COLLECTIONS);
        mButtonBarView.setVisibility(View.VISIBLE);
        mButtonBarView.updateViews();

        // A tab chosen earlier makes selectTab return at once because it equals mSelectedTab. Only
        // the first update picks a default: MIXES for the signed-in user's own id, ABOUT
        // otherwise.
        if (mSelectedTab >= 0) {
            selectTab(mSelectedTab);
        } else {
            if (mApp.getAppData() != null && mApp.getAppData().currentUser != null
                    && mUserId == mApp.getAppData().currentUser.id) {
                selectTab(MIXES);
            } else {
                selectTab(ABOUT);
            }
        }

        setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    protected void onDataUpdate() {
        // Resolution order: a positive id reads the cache; otherwise a login is turned into an id.
        // Example: login "abc" with id 0 and getUserIdFor returning 42 recurses once into the id
        // branch, which shows user 42 or requests it. A result of 0 requests by login, and the
        // profile action that follows reruns this method.
        if (mUserId > 0) {
            /*
             * We have a user id
             */
            mUser = mProfileController.getUserByid(mUserId);
            if (mUserLogin == null && mUser != null) {
                mUserLogin = mUser.login;
            }
            if (mUserId <= 0 && mUser != null) {
                mUserId = mUser.id;
            }
            // A page view deferred by logPage is flushed once, as soon as an id is known.
            if (mPendingPageViewEvent) {
                mPendingPageViewEvent = false;
                logPage();
            }
            // A cache miss starts a fetch; the answering profile action reaches onDataSetChanged,
            // which calls back here.
            if (mUser == null) {
                mProfileController.requestProfile(mUserId);
            } else {
                updateUI(mUser);
            }
        } else if (mUserLogin != null) {
            /*
             * Do we have a record for the given login?
             */
            mUserId = mProfileController.getUserIdFor(mUserLogin);
            // After this assignment the id is positive, so the recursive call takes the first
            // branch and goes no deeper.
            if (mUserId > 0) {
                /*
                 * We have a record -- recursive call
                 */
                onDataUpdate();
            } else {
                /*
                 * Else we don't -- perform it now
                 */
                mProfileController.requestProfile(mUserLogin);
            }
        } else {
            Timber.e("WARNING: ProfileFragment: no user id or login in onDataUpdate, returning.");
        }
    }

    private void onFollowingClick() {
        startActivityWithIntent(
                DorbevanIntentFactory.followingIntent(mApp, mUserId), true);
    }

    private void onFollowersClick() {
        startActivityWithIntent(
                DorbevanIntentFactory.followersIntent(mApp, mUserId), true);
    }

    /**
     * The button's text doubles as its state: toggleFollowButton compares it with plus_follow to
     * decide which way to flip.
     */
    private void setFollowButton() {
        mFollowButton.setText(getContext().getResources().getString(R.string.plus_follow));
        mFollowButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mFollowButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.follow_button_background));
        } else {
            mFollowButton.setBackgroundResource(R.drawable.follow_button_background);
        }
    }

    private void setUnfollowButton() {
        mFollowButton.setText(getContext().getResources().getString(R.string.unfollow));
        mFollowButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue_button_back));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mFollowButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.unfollow_button_background));
        } else {
            mFollowButton.setBackgroundResource(R.drawable.unfollow_button_background);
        }
    }

    /**
     * The user's own profile hides the button with INVISIBLE, so its layout space is kept.
     */
    protected void syncFollowButton(User user) {
        if (user.id == mApp.getAppData().currentUser.id) {
            mFollowButton.setVisibility(View.INVISIBLE);
        } else {
            if (user.followed_by_current_user) {
                setUnfollowButton();
            } else {
                setFollowButton();
            }

            mFollowButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the follow direction reaches the tracker; an unfollow just restyles the button.
     */
    private void toggleFollowButton() {
        if (mFollowButton.getText().equals(getContext().getString(R.string.plus_follow))) {
            // FOLLOW
            mApp.getTracker().followedUser(mUser.id);
            setUnfollowButton();
        } else {
            // UNFOLLOW
            setFollowButton();
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper runs the Runnable stored with the matching permission request once it is
        // granted.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDataSetChanged(final Actions action, final Bundle data) {
        super.onDataSetChanged(action, data);
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Calls the superclass's onDataUpdate rather than this class's override; the
                    // override runs below only for profile actions.
                    ProfileListFragment.super.onDataUpdate();
                    // The three profile actions re-resolve the user and close any uploading dialog
                    // shown by onActivityResult.
                    if (action != null && (action.equals(Actions.USER_OWN_PROFILE) || action.equals(Actions.USER_PROFILE) || action.equals(Actions.USER_OWN_PROFILE_NO_RETRY))) {
                        onDataUpdate();
                        if (!isInIllegalState()) {
                            ProgressDialogFragment.getInstance()
                                    .dismissLoadingProgress(getFragmentManager());
                        }
                    }
                    // The About tab refreshes on every change. A mixes tab refreshes only on
                    // GET_MIX_SET whose smart id equals its own, so an update for another list is
                    // ignored. The collections tab is not refreshed here.
                    if (mProfileListViewManager instanceof AboutListViewManager) {
                        mProfileListViewManager.onDataUpdate();
                    } else if (mProfileListViewManager instanceof MixesListViewManager) {
                        if (action != null && action.equals(Actions.GET_MIX_SET)) {
                            if (data != null && data.getString("com.dorbevan.EXTRA_MIX_SET_SMART_ID") != null
                                    && data.getString("com.dorbevan.EXTRA_MIX_SET_SMART_ID").equals(((MixesListViewManager) mProfileListViewManager).getMixSmartId())) {
                                mProfileListViewManager.onDataUpdate();
                            }
                        }
                    }
                }

            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        init();
        // Logs a page view on every resume, then re-registers the listeners removed in onPause.
        logPage();
        mProfileController.addDataChangeListener(this);
        mApp.getMixSetsController().addDataChangeListener(this);

        mImageZoomGallery.attachListeners();

        // Reloads from the cache in case the controllers changed while the listeners were off.
        onDataUpdate();

        final ApplicationData appData = mApp.getAppData();
        // Highlights the drawer's profile entry only when a signed-in user views their own id
        // inside MainActivity.
        if (appData != null
                && appData.currentUser != null
                && appData.loggedIn
                && appData.currentUser.id == mUserId
                && getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).setSelectedDrawerItem(DrawerBuilder.buildProfileItem(getActivity()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops controller callbacks while paused; onResume adds them back.
        mProfileController.removeDataChangeListener(this);
        mApp.getMixSetsController().removeDataChangeListener(this);

        mImageZoomGallery.detachListeners();
    }

    /**
     * Own profiles log "my collections" on the collections tab and "my profile" on the others.
     * Other profiles need a positive id or a login the controller can resolve; otherwise the event
     * waits in mPendingPageViewEvent. Every selectTab calls this as well, so each tab switch logs
     * a view.
     */
    protected void logPage() {
        if (isOwnProfile()) {
            if (mSelectedTab == COLLECTIONS) {
                (new PageViewEvent("user collections"))
                        .profileId(mApp.getAppData().currentUser.id)
                        .section("my collections")
                        .log(mApp);
            } else {
                (new PageViewEvent(getPageName()))
                        .profileId(mApp.getAppData().currentUser.id)
                        .section("my profile")
                        .log(mApp);
            }
        } else {
            if (mUserId > 0 || (mUserLogin != null && mProfileController.getUserIdFor(mUserLogin) > 0)) {
                (new PageViewEvent(getPageName()))
                        .profileId(mUserId > 0 ? mUserId : mProfileController.getUserIdFor(mUserLogin))
                        .log(mApp);
            } else {
                mPendingPageViewEvent = true;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal is repeated here in case the view is destroyed without a matching onPause.
        mProfileController.removeDataChangeListener(this);
        mApp.getMixSetsController().removeDataChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mButtonBarView != null) {
            // Clears the bar's selection listener so it holds no reference back once the fragment
            // is destroyed.
            mButtonBarView.setButtonSelectedListener(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Same keys as the arguments; onActivityCreated reads them back and selects the saved tab.
        outState.putInt("com.dorbevan.EXTRA_USER_ID", mUserId);
        outState.putInt("com.dorbevan.EXTRA_SCROLL_TO", mSelectedTab);
        outState.putString("com.dorbevan.EXTRA_USER_LOGIN", mUserLogin);
        outState.putBoolean("mPendingPageViewEvent", mPendingPageViewEvent);
    }

    @Override
    public void onClick(View v) {
        // The cast expects an Integer tag; a null tag makes selectTab return without changing
        // anything.
        final Integer index = (Integer) v.getTag();
        selectTab(index);
    }

    private void selectTab(Integer which) {
        // Reselecting the current tab does nothing, so its manager and list position are kept.
        if (which == null || mSelectedTab == which) {
            return;
        }

        mSelectedTab = which;
        mButtonBarView.selectButton(which);
        String loginStringToUser = "";
        String objectName = "";
        ApplicationData appData = mApp.getAppData();
        // Title wording: the signed-in user's own id gives "About me" and "My mixes". A login
        // ending in s, in any case, gets only an apostrophe: "chris" gives "chris' mixes" and
        // "anna" gives "anna's mixes". With neither, the strings stay empty, giving " mixes".
        if (appData != null && mApp.getAppData().currentUser != null && mApp.getAppData().currentUser.id == mUserId){
            loginStringToUser = "me";
            objectName = "My";
        } else if (!TextUtils.isEmpty(mUserLogin)) {
            loginStringToUser = mUserLogin;
            if (loginStringToUser.toLowerCase().endsWith("s")) {
                objectName = mUserLogin + "'";
            } else {
                objectName = mUserLogin + "'s";
            }
        }

        switch (which) {
            case ABOUT:
                // Each tab builds a new manager over the shared root view; the mixes and liked
                // tabs differ only in the "dj:" or "liked:" prefix of the id they pass.
                mProfileListViewManager = new AboutListViewManager(mApp, this, mUserId, rootView);
                if (getActivity() != null) {
                    getActivity().setTitle("About " + loginStringToUser);
                }
                break;
            case MIXES:
                mProfileListViewManager = new MixesListViewManager(mApp, this, "dj:" + mUserId, rootView);
                if (getActivity() != null) {
                    getActivity().setTitle(objectName + " mixes");
                }
                break;
            case LIKED:
                mProfileListViewManager = new MixesListViewManager(mApp, this, "liked:" + mUserId, rootView);
                if (getActivity() != null) {
                    getActivity().setTitle(objectName + " liked mixes");
                }
                break;
            case COLLECTIONS:
                mProfileListViewManager = new CollectionsListViewManager(getContext(), this, mUserId, rootView);
                if (getActivity() != null) {
                    getActivity().setTitle(objectName + " collections");
                }
                break;
        }

        // Order matters: the page is logged for the new tab, then the manager initialises, then
        // the inherited onDataSetChanged refreshes the list.
        logPage();
        mProfileListViewManager.init();
        onDataSetChanged();
    }

    @Override
    protected boolean hasNextPage() {
        // Paging is delegated to the current tab's manager, so both methods need a tab to have
        // been selected.
        return mProfileListViewManager.hasNextPage();
    }

    @Override
    protected void requestNextPage() {
        mProfileListViewManager.requestNextPage();
    }

    @Override
    protected String getPageName() {
        // Tracking name, also attached to follow and cast events.
        return isOwnProfile() ? "user profile" : "dj profile";
    }

    /**
     * Hands the zoom gallery to callers that work through ImageGalleryInterface.
     */
    public ImageGalleryInterface getImageGalleryInterface() {
        return mImageZoomGallery;
    }
}
