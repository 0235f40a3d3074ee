/*
 * Hosts the settings screen: a SettingsFragment, plus a headless Facebook helper fragment that is
 * added once by tag and found again later. Every settings change funnels into onSettingsChanged.
 * That method shows a saving dialog, then either saves at once with publishing off or first asks
 * the helper fragment for Facebook publish permissions, whose listener saves with the outcome.
 * Saving goes through a SettingsHelper created on first use; its callback closes the dialog and
 * stores the returned user, or shows an error. Shared preference changes are handled only between
 * onResume and onPause, and push notification settings are pushed onto the back stack over the
 * main fragment.
 */
package com.dorbevan.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.dorbevan.R;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.tracking.events.UIActions.PageViewEvent;
import com.dorbevan.commons.model.User;
import com.dorbevan.helpers.SettingsHelper;
import com.dorbevan.manager.Preferences.PreferenceManager;
import com.dorbevan.manager.UserManager;
import com.dorbevan.ui.dialogs.ErrorDialogBuilder;
import com.dorbevan.ui.dialogs.PublishSettingsDialog;
import com.dorbevan.ui.fragments.PushNotificationSettingsFragment;
import com.dorbevan.ui.fragments.SettingsFragment;
import com.dorbevan.ui.fragments.workers.FacebookHelperFragment;
import com.dorbevan.ui.listeners.SettingsListener;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;

import java.util.List;

import timber.log.Timber;

public class SettingsActivity extends BaseSingleActivity implements
        SettingsListener, SettingsFragment.OnSettingsFragmentListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Tag used both to add the helper fragment in onCreate and to look it up in onSettingsChanged,
     * so both places must use this same value.
     */
    public static final String FBWORKERFRAG = "FBWORKERFRAG";
    private PreferenceManager mPreferenceManager;
    private SettingsHelper mSettingsHelper;

    /**
     * The main settings fragment handed to the base activity.
     */
    @Override
    protected Fragment createFragment() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The lookup by tag keeps a second helper from being added when the activity is re-created
        // and the fragment manager has already restored the first one.
        FragmentManager fm = getFragmentManager();
        // add the worker fragment
        if (fm.findFragmentByTag(FBWORKERFRAG) == null) {
            FacebookHelperFragment fbHelper = FacebookHelperFragment.newInstance(this);
            fm.beginTransaction().add(fbHelper, FBWORKERFRAG).commit();
        }
        // Created after super.onCreate. onResume, onPause and the preference callback all use it,
        // so they depend on onCreate having run first.
        mPreferenceManager = new PreferenceManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page view on every resume, not only on first creation, under the name returned by
        // getPageName.
        new PageViewEvent(getPageName()).log(getDorbevanApp());
        // Paired with the unregister call in onPause, so preference changes reach this activity
        // only while it is in the foreground.
        mPreferenceManager.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
        mPreferenceManager.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the settings screen to the tracker on each start.
        getDorbevanApp().getTracker().onSettingsScreen();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar actions click
        switch (item.getItemId()) {
            // Up button. When the push notification fragment fills the container, popping the back
            // stack returns to the main settings fragment that onShowPushNotificationSettings
            // replaced. Any other fragment falls through to the superclass.
            case android.R.id.home:
                final FragmentManager fragmentManager = getFragmentManager();
                final Fragment currentFragment = fragmentManager.findFragmentById(R.id.content_container);
                if (currentFragment instanceof PushNotificationSettingsFragment) {
                    fragmentManager.popBackStack();
                    return true;
                }
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onUserCancel() {
        // Only closes the saving dialog; nothing here touches a save request that has already been
        // sent.
        dismissSavingDialog();
    }

    /**
     * Opens the publish settings dialog under the tag "dialog"; reached through
     * onShowFacebookSettings.
     */
    public void showPublishingSettings() {
        PublishSettingsDialog dialog = PublishSettingsDialog.newInstance();
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Stores true under the has-asked-to-share key. It runs only when the user turns publishing
     * on.
     */
    private void turnOffSharingActivityDialogForever() {
        mPreferenceManager.setPreference(R.string.has_asked_to_share_key, true);
    }

    /**
     * Common entry point for saves. With no current user it returns before the saving dialog is
     * shown. With publishing off it saves directly. With publishing on, the save happens only
     * later, in the permission listener, and only if the helper fragment is found by its tag.
     */
    @Override
    public void onSettingsChanged(boolean enablePublishing) {
        User currentUser = getDorbevanApp().getAppData().currentUser;
        if (currentUser == null) {
            return;
        }
        // Shown before branching so both paths are covered. It is closed by the save callback in
        // saveSettings or by onUserCancel.
        showSavingDialog();
        // when publishing is enabled, the Facebook worker fragment asks for publish permissions first
        if (enablePublishing) {
            turnOffSharingActivityDialogForever();
            FragmentManager fm = getFragmentManager();
            Fragment helperFirstFrag = fm.findFragmentByTag(FBWORKERFRAG);
            if (helperFirstFrag != null) {
                FacebookHelperFragment fbHelper = (FacebookHelperFragment) helperFirstFrag;
                fbHelper.updateFacebookPublishing(currentUser, facebookPermissionListener);
            }
        } else {
            saveSettings(currentUser, false, null);
        }
    }
    /**
     * Creates the SettingsHelper on first use and reuses it afterwards. facebookId is null
     * whenever publishing is off. Only success is overridden in the callback. A non-null user
     * returned by the server replaces the application user through UserManager; a null user shows
     * a generic error dialog instead.
     */
    private void saveSettings(User user, boolean enablePublishing, String facebookId) {
        if (mSettingsHelper == null) {
            mSettingsHelper = new SettingsHelper(this);
        }
        mSettingsHelper.onSettingsChanged(enablePublishing, user, facebookId, new E8Callback<User>() {
            @Override
            public void success(User user, int code) {
                dismissSavingDialog();
                if (user != null) {
                    UserManager userManager = new UserManager(SettingsActivity.this);
                    userManager.updateApplicationUser(user);
                }
                else {
                    new ErrorDialogBuilder(SettingsActivity.this).create().show();
                }
            }
        });
    }

    /**
     * Receives the result of the publish-permission request. Cancel, or any declined permission,
     * saves with publishing off. Publishing is saved on, with the Facebook user id, only when
     * nothing was declined. onException and onFail log and save with publishing off.
     */
    OnNewPermissionsListener facebookPermissionListener = new OnNewPermissionsListener() {
        @Override
        public void onException(Throwable throwable) {
            Timber.d(throwable, "onException SettingsActivity");
            // The user is read again from app data when the callback fires, rather than carried
            // over from the onSettingsChanged call that started the request.
            saveSettings(getDorbevanApp().getAppData().currentUser, false, null);
        }

        @Override
        public void onFail(String reason) {
            Timber.d("onFail SettingsACtivity");
            saveSettings(getDorbevanApp().getAppData().currentUser, false, null);
        }

        @Override
        public void onCancel() {
            // A cancel is reported to the tracker as a rejection, the same as declined permissions
            // in onSuccess.
            getDorbevanApp().getTracker().rejectFacebookPublishPermissions();
            saveSettings(getDorbevanApp().getAppData().currentUser, false, null);
        }

        @Override
        public void onSuccess(String userId, List<Permission> accepted, List<Permission> declined) {
            // Any declined permission counts as a refusal. For example, accepted [publish] with
            // declined [] saves publishing on with userId, while a single entry in declined saves
            // it off.
            final boolean revoked = !declined.isEmpty();
            if (!revoked) {
                getDorbevanApp().getTracker().acceptFacebookPublishPermissions();
                saveSettings(getDorbevanApp().getAppData().currentUser, true, userId);
            }
            else {
                Timber.d("onNotAcceptingPermissions SettingsACtivity");
                getDorbevanApp().getTracker().rejectFacebookPublishPermissions();
                saveSettings(getDorbevanApp().getAppData().currentUser, false, null);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the SimpleFacebook instance so that a permission
        // request it started can finish and reach facebookPermissionListener.
        SimpleFacebook mSimpleFacebook = SimpleFacebook.getInstance(this);
        mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onShowFacebookSettings() {
        // The Facebook entry in SettingsFragment opens the publish settings dialog.
        showPublishingSettings();
    }

    @Override
    public void onShowPushNotificationSettings() {
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction transactionManager = fragmentManager.beginTransaction();

        final Fragment currentFragment = fragmentManager.findFragmentById(R.id.content_container);

        // Does nothing when the container is empty or already shows push settings, so repeated
        // taps do not stack copies. The transaction begun above is simply never committed.
        if (currentFragment == null || currentFragment instanceof PushNotificationSettingsFragment) {
            return;
        }

        // The same fade pair is used for enter/exit and for the pop animations, so going back
        // fades like going forward.
        transactionManager.setCustomAnimations(R.animator.fade_in_quick_frag,
                R.animator.fade_out_quick_frag, R.animator.fade_in_quick_frag,
                R.animator.fade_out_quick_frag);
        transactionManager.replace(R.id.content_container, new PushNotificationSettingsFragment());
        // Adding to the back stack is what lets the Up handling in onOptionsItemSelected, and the
        // Back key, pop back to the main settings fragment.
        transactionManager.addToBackStack(null).commit();

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String updatedKey) {
        // Only the hide-NSFW key is handled. Its boolean is copied onto the current user's
        // mobile_safe_browse and saved through onSettingsChanged with publishing off, so no
        // Facebook permission request is made.
        if (updatedKey.equals(mPreferenceManager.getPreferenceKey(R.string.hide_nsfw_pref_key))) {
            User currentUser = getDorbevanApp().getAppData().currentUser;
            if (currentUser != null) {
                currentUser.mobile_safe_browse = mPreferenceManager.getBooleanPreference(R.string.hide_nsfw_pref_key);
                onSettingsChanged(false);
            }
        }
    }

    @Override
    public String getPageName() {
        // Name logged with the page view event in onResume.
        return "do_not_track";
    }
}
