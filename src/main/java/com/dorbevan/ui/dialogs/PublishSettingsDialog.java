/*
 * Lets the user pick which activities get posted to Facebook: liked playlists, favorited tracks
 * and listened songs. The three check boxes start from the connected Facebook user's post_likes,
 * post_favs and post_listens flags, or all start checked when setCheckAll(true) was called before
 * the dialog is built. Each change is written straight back to those flags and reported to the
 * hosting activity, which must implement SettingsListener.
 */
package com.dorbevan.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbevan.R;
import com.dorbevan.application.DorbevanApp;
import com.dorbevan.ui.listeners.SettingsListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PublishSettingsDialog extends DialogFragment {

    private DorbevanApp mApp;
    private SettingsListener mListener;

    private boolean mCurrentMixFavSelection;
    private boolean mCurrentTrackFavSelection;
    private boolean mCurrentTrackListenSelection;
    private boolean mCheckAll;

    public static PublishSettingsDialog newInstance() {
        PublishSettingsDialog dialog = new PublishSettingsDialog();

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = (DorbevanApp) getActivity().getApplication();
        mApp.getTracker().onFacebookPublishSettingsScreen();

        try {
            // Throws ClassCastException with a readable message if the host activity does not
            // implement SettingsListener.
            mListener = (SettingsListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement SettingsListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Integer[] preSelectedArray;
        List<Integer> preSelectedList = new ArrayList<>();

        mCurrentTrackListenSelection = mCurrentTrackFavSelection = mCurrentMixFavSelection = true;

        if (isCheckAll()) {
             // set all to checked
            mCurrentTrackListenSelection = mCurrentTrackFavSelection = mCurrentMixFavSelection = true;
        } else {
            mCurrentMixFavSelection = mApp.getAppData().currentUser.getConnectedFacebookUser().post_likes;
            mCurrentTrackFavSelection = mApp.getAppData().currentUser.getConnectedFacebookUser().post_favs;
            mCurrentTrackListenSelection = mApp.getAppData().currentUser.getConnectedFacebookUser().post_listens;
        }

        // Indexes match the item order: 0 is playlists liked, 1 is tracks favorited, 2 is songs
        // listened to. With post_likes true, post_favs false and post_listens true, the
        // preselection is [0, 2].
        if (mCurrentMixFavSelection) {
            preSelectedList.add(0);
        }

        if (mCurrentTrackFavSelection) {
            preSelectedList.add(1);
        }

        if (mCurrentTrackListenSelection) {
            preSelectedList.add(2);
        }

        preSelectedArray = new Integer[preSelectedList.size()];
        preSelectedList.toArray(preSelectedArray);

        // Not cancelable, so the dialog closes only through its Save button.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.allow_facebook_to_access_these_activities)
                .cancelable(false)
                .items(new String[]{"Playlists liked", "Tracks favorited", "Songs listened to"})
                .itemsCallbackMultiChoice(preSelectedArray, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, Integer[] which,
                                               CharSequence[] charSequences) {

                        // Only a selection that differs from the one the dialog opened with is
                        // written. All three flags are cleared and then set again from which. For
                        // example, unchecking playlists from [0, 2] gives [2], so only
                        // post_listens stays true.
                        if (!Arrays.equals(which, preSelectedArray)) {

                            mCurrentMixFavSelection = mCurrentTrackFavSelection = mCurrentTrackListenSelection = false;

                            for (int i = 0; i < which.length; i++) {
                                switch (which[i]) {
                                    case 0:
                                        mCurrentMixFavSelection = true;
                                        break;
                                    case 1:
                                        mCurrentTrackFavSelection = true;
                                        break;
                                    case 2:
                                        mCurrentTrackListenSelection = true;
                                        break;
                                }
                            }

                            // An exception while writing the flags is caught and ends the update,
                            // so the listener is not told. The listener call passes true.
                            try {
                                mApp.getAppData().currentUser.getConnectedFacebookUser().post_likes = mCurrentMixFavSelection;
                                mApp.getAppData().currentUser.getConnectedFacebookUser().post_favs = mCurrentTrackFavSelection;
                                mApp.getAppData().currentUser.getConnectedFacebookUser().post_listens = mCurrentTrackListenSelection;
                                if (mListener != null) {
                                    mListener.onSettingsChanged(true);
                                }
                            } catch (Exception e) {

                            }
                        }
                        // Returning true lets the check box change take effect.
                        return true;
                    }
                })
                .positiveText(R.string.save)
                .build();

        return dialog;
    }

    public boolean isCheckAll() {
        return mCheckAll;
    }

    /**
     * Must be called before onCreateDialog runs, since that is where the flag is read.
     */
    public void setCheckAll(boolean checkAll) {
        mCheckAll = checkAll;
    }
}
