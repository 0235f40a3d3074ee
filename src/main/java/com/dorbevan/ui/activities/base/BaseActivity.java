/*
 * Gives every screen shared behaviour: an AQuery helper, analytics sessions started in onStart and
 * stopped in onStop, and the app's network error dialog helper pointed at the current activity on
 * create and resume. It builds the common options menu from login state, rebuilding it each time
 * it is shown. Menu choices route to now playing, settings, about, login, and a confirmed logout
 * or shutdown. Subclasses also get helpers for dp-to-pixel conversion, hiding the soft keyboard,
 * checking for the running playback service, and showing one saving progress dialog.
 */
package com.dorbevan.ui.activities.base;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.androidquery.AQuery;
import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.manager.UserManager;
import com.dorbevan.service.DorbevanService;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.activities.LauncherActivity;
import com.dorbevan.ui.activities.LoginSignUpActivity;
import com.dorbevan.ui.activities.MixActivity;
import com.dorbevan.ui.activities.SearchActivity;
import com.dorbevan.ui.listeners.UserCancelRequestListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.kahuna.sdk.KahunaAnalytics;

public class BaseActivity extends FragmentActivity implements UserCancelRequestListener {
    /**
     * Created in onCreate, so it is null until super.onCreate has run.
     */
    public AQuery aq;
    /**
     * Set true in onStart and false in onPause. A paused activity that is still visible therefore
     * reads false.
     */
    protected boolean isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aq = new AQuery(this);
        // Repointing the helper on both create and resume ties its dialogs to the activity now in
        // front. The null check covers an app with no helper set.
        if (((DorbevanApp) getApplication()).getNetworkErrorDialogHelper() != null) {
            ((DorbevanApp) getApplication()).getNetworkErrorDialogHelper().setContext(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // End your session
        KahunaAnalytics.stop();
        // Paired with activityStart in onStart; both calls pass this same activity instance.
        EasyTracker.getInstance().activityStop(BaseActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (((DorbevanApp) getApplication()).getNetworkErrorDialogHelper() != null) {
            ((DorbevanApp) getApplication()).getNetworkErrorDialogHelper().setContext(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start of your session
        KahunaAnalytics.start();
        isActive = true;
        EasyTracker.getInstance().activityStart(BaseActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean result;
        switch (keyCode) {
        case KeyEvent.KEYCODE_SEARCH:
            // The search key opens SearchActivity and returns false, reporting the key as
            // unhandled. Every other key gets the default handling.
            Intent aIntent = new Intent(getApplicationContext(), SearchActivity.class);
            startActivity(aIntent);
            result = false;
            break;

        default:
            result = super.onKeyUp(keyCode, event);
            break;
        }
        return result;
    }

    // Prevent the default search dialog from launching. The search key is
    // handled in onKeyUp, which shows the search activity itself.
    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Login state is read on every inflation, so the menu matches the state at that moment.
        if (DorbevanApp.getInstance().getAppData().loggedIn) {
            inflater.inflate(R.menu.common_logged_in, menu);
        } else {
            inflater.inflate(R.menu.common_logged_out, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clear all items from the menu
        menu.clear();

        // Inflate what we normally have
        boolean createOptionsMenu = onCreateOptionsMenu(menu);

        // Remove "Now Playing" menu item if there is no mix currently playing
        if (DorbevanApp.getInstance().getAppData().currentMix == null) {
            // The menu is cleared and rebuilt each time it is shown, so logging in or out swaps
            // the item set. Now Playing stays only while currentMix is set.
            menu.removeItem(R.id.menu_item_now_playing);
        }
        return createOptionsMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_item_now_playing:
            // Checked again because the mix may have ended since the menu was prepared.
            if (DorbevanApp.getInstance().getAppData().currentMix != null) {
                Intent nowPlayingIntent = new Intent(getApplicationContext(), MixActivity.class);
                nowPlayingIntent.putExtra("EXTRA_MIX",
                        DorbevanApp.getInstance().getAppData().currentMix);
                startActivity(nowPlayingIntent);
            }
            break;
        case R.id.menu_item_settings:
            startActivity(DorbevanIntentFactory.settingsIntent());
            break;
        case R.id.menu_item_about:
            startActivity(DorbevanIntentFactory.aboutIntent());
            break;
        case R.id.menu_item_logout:
            // Logout runs only after the user presses OK; Cancel just closes the dialog.
            new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.confirm)
                    .setMessage(R.string.confirm_logout).setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            performLogout();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create().show();

            break;
        case R.id.menu_item_shut_down:
            // Shutdown likewise waits for OK.
            new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.confirm)
                    .setMessage(R.string.confirm_shut_down)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            triggerShutDown();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create().show();

            break;

        case R.id.menu_item_login:
            Intent nextIntent = new Intent(getApplicationContext(), LoginSignUpActivity.class);
            // REORDER_TO_FRONT brings an existing LoginSignUpActivity forward instead of creating
            // a new one.
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(nextIntent);
            break;

        default:
            break;
        }
        // Returns true for every id, including ids not listed, so each selection is reported as
        // handled here.
        return true;
    }

    // Utility Methods
    public int dipToPixels(int dipValue) {
        // The result is truncated toward zero. For example, 30 dp at density 1.5 gives 45 px, and
        // 10 dp at density 1.33 gives 13.3, returned as 13.
        int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                getBaseContext().getResources().getDisplayMetrics());
        return value;
    }

    public void closeSoftKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            // With no focused view, getCurrentFocus returns null and this call throws. The catch
            // turns that, and any other failure, into a printed stack trace.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void performLogout() {
        // Stop any audio
        ((DorbevanApp) getApplication()).stopAnyAudio();

        // Set the app data to reflect the fact that the user is now logged out
        UserManager userManager = new UserManager(getApplicationContext());

        userManager.logout();

        // Route to the launcher.
        Intent i = new Intent(getApplicationContext(), LauncherActivity.class);
        // CLEAR_TOP finishes any activities above an existing launcher in the task, so the
        // launcher comes back on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

    }

    protected boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans all running services (MAX_VALUE lifts the count limit) and matches DorbevanService
        // by its fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DorbevanService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void triggerShutDown() {
        ((DorbevanApp) getApplication()).getTracker().shutdownApp();

        Intent i = new Intent(this, LauncherActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Same routing as logout, but with EXTRA_SHUTDOWN set for the launcher. Only the tracker
        // event precedes it here; no logout or audio stop happens in this method.
        i.putExtra("EXTRA_SHUTDOWN", true);
        startActivity(i);
    }

    /**
     * Default no-op for UserCancelRequestListener; subclasses override it.
     */
    public void onUserCancel() {
    }

    /**
     * Holds only the most recent saving dialog.
     */
    private ProgressDialog mProgressDialog;

    public void showSavingDialog() {
        // Each call builds and stores a new dialog, so dismissSavingDialog closes only the one
        // from the latest call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setProgressDialog(new ProgressDialog(BaseActivity.this, 4));
        } else {
            this.setProgressDialog(new ProgressDialog(BaseActivity.this));
        }

        getProgressDialog().setMessage(BaseActivity.this.getResources().getString(R.string.saving));
        getProgressDialog().show();
    }

    public void dismissSavingDialog() {
        // Does nothing if showSavingDialog has never run.
        if (this.getProgressDialog() != null) {
            this.getProgressDialog().dismiss();
        }
    }

    public ProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.mProgressDialog = progressDialog;
    }
}
