/*
 * Shows details about an artist, either for an artist passed in the arguments or for the artist of
 * the track now playing, in a screen or a dialog. The arguments from newInstance set the dialog
 * mode and the initial artist, and onSaveInstanceState and onActivityCreated carry the artist,
 * mode and visibility across recreation. While resumed, a media controller callback redraws the
 * artist whenever track metadata changes. All display goes through
 * updateArtistInfo(ArtistDetails), which fills the text views and builds the link buttons; those
 * buttons feed onButtonSelected, which opens the matching site through the external launcher.
 */
package com.dorbevan.ui.fragments.mixpage;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaMetadataCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.api.tracking.events.EventObject;
import com.dorbevan.api.tracking.events.UIActions.PageViewEvent;
import com.dorbevan.commons.model.ArtistDetails;
import com.dorbevan.commons.model.Track;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.controllers.MixTracksController;
import com.dorbevan.controllers.music.MediaControllerCallback;
import com.dorbevan.ui.FrescoHelper;
import com.dorbevan.ui.activities.DorbevanIntentFactory;
import com.dorbevan.ui.fragments.BaseDialogFragment;
import com.dorbevan.ui.interfaces.FragmentVisibilityInterface;
import com.dorbevan.ui.views.ButtonBarView;
import com.dorbevan.util.Imgix;
import com.facebook.drawee.view.SimpleDraweeView;

public class ArtistDetailsFragment extends BaseDialogFragment implements ButtonBarView.ButtonSelectedListener,
        FragmentVisibilityInterface,
        View.OnClickListener {

    /**
     * Argument keys written by newInstance; the dialog flag is read in onCreate and the artist in
     * onViewCreated.
     */
    private static final String ARG_ARTIST_DETAILS = "DetailedFragment.ARG_ARTIST_DETAILS";
    private static final String ARG_SHOW_AS_DIALOG = "DetailedFragment.ARG_SHOW_AS_DIALOG";

    /**
     * Button ids passed to ButtonBarView.addButton and switched on in onButtonSelected; MORE
     * covers both the last.fm and the Wikipedia bio link.
     */
    private static final int TWITTER = 1;
    private static final int OFFICIAL = 2;
    private static final int MORE = 3;

    private TextView mArtistLocation;
    private TextView mArtistYearsActive;
    private TextView mNowPlayingTV;
    private TextView mArtistBio;
    private TextView mArtistName;

    private SimpleDraweeView mNowPlayingArt;
    private ArtistDetails mArtistDetails;
    private ButtonBarView mButtonBarView;
    private MixTracksController mMixTracksController;
    private MediaControllerCallback mCallback;
    private DorbevanIntentFactory.ExternalLauncher mExternalLauncher;
    /**
     * True while the fragment is on screen; updateArtistInfo loads the artist image only when this
     * is set and clears the image otherwise.
     */
    private boolean visible;
    /**
     * URL last sent to the image view, so that loadArtistImage skips a reload when the URL has not
     * changed.
     */
    private String mCurrentlyLoadedArtistUrl;
    private boolean mIsInDialog;

    /**
     * Packs the dialog flag and the serializable artist into the argument bundle; the context
     * parameter is not used by this method.
     */
    public static ArtistDetailsFragment newInstance(Context context, boolean isDialog, ArtistDetails artistDetails) {
        ArtistDetailsFragment fragment = new ArtistDetailsFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_SHOW_AS_DIALOG, isDialog);
        arguments.putSerializable(ARG_ARTIST_DETAILS, artistDetails);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init runs before the dialog flag is read, but its callback checks mIsInDialog only when
        // metadata changes, so the order does not matter.
        init();

        Bundle args = getArguments();
        if (args != null) {
            setShowsDialog(args.getBoolean(ARG_SHOW_AS_DIALOG, false));
            mIsInDialog = args.getBoolean(ARG_SHOW_AS_DIALOG);
        }

        // This callback refreshes on every metadata change whether or not the fragment is a
        // dialog; onResume calls init again, which replaces it before anything is registered.
        mCallback = new MediaControllerCallback(mApp) {
            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                super.onMetadataChanged(metadata);
                ArtistDetailsFragment.this.updateArtistInfo();
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Shows the artist given at creation as soon as the views exist, before onResume
            // repeats or overrides the update.
            updateArtistInfo((ArtistDetails)args.getSerializable(ARG_ARTIST_DETAILS));
        }
    }

    private void init() {
        // The callback skips metadata updates in dialog mode, because a dialog shows one fixed
        // artist rather than following playback.
        mCallback = new MediaControllerCallback(mApp) {
            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                super.onMetadataChanged(metadata);
                if (!mIsInDialog) {
                    ArtistDetailsFragment.this.updateArtistInfo();
                }
            }
        };

        // Keeps an existing controller, so repeated calls from onCreate and onResume fetch it only
        // once.
        if (mMixTracksController == null) {
            mMixTracksController = mApp.getMixTracksController();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the fields that onSaveInstanceState writes, so a recreated fragment keeps its
        // artist, mode and visibility.
        if (savedInstanceState != null) {
            mArtistDetails = (ArtistDetails) savedInstanceState.getSerializable("artistDetail");
            mIsInDialog = savedInstanceState.getBoolean("isDialog");
            visible = savedInstanceState.getBoolean("visible");
        }
        // The launcher must exist before prepareExternalLauncher or onButtonSelected run, since
        // both use it without a null check.
        mExternalLauncher = new DorbevanIntentFactory.ExternalLauncher(getActivity());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("artistDetail", mArtistDetails);
        outState.putBoolean("isDialog", mIsInDialog);
        outState.putBoolean("visible", visible);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.playing_artist_details_fragment, container, false);

        mNowPlayingArt = (SimpleDraweeView) mainView.findViewById(R.id.now_playing_art);
        mButtonBarView = (ButtonBarView) mainView.findViewById(R.id.artist_details_button_bar);
        // Clears any buttons from the layout; the real buttons are added per artist in
        // updateArtistInfo.
        mButtonBarView.removeButtons();
        mButtonBarView.setTextSize(14);
        mButtonBarView.setFont(FontProvider.Font.LIGHT);
        mButtonBarView.setButtonTextColorStates(R.drawable.button_bar_text_selector);
        mButtonBarView.setButtonSelectedListener(this);
        mButtonBarView.setTextViewClickListener(this);

        mArtistName = (TextView) mainView.findViewById(R.id.artist_name_tv);
        mArtistLocation = (TextView) mainView.findViewById(R.id.artist_location_tv);
        mArtistYearsActive = (TextView) mainView.findViewById(R.id.artist_yearsactive_tv);
        mNowPlayingTV = (TextView) mainView.findViewById(R.id.artist_now_playing_tv);
        mArtistBio = (TextView) mainView.findViewById(R.id.list_item_mix_description);

        FontProvider.setFont(FontProvider.Font.EXTRABOLD, mArtistName);
        FontProvider.setFont(FontProvider.Font.LIGHT, mArtistBio);
        FontProvider.setFont(FontProvider.Font.REGULAR,
                mNowPlayingTV,
                mArtistLocation,
                mArtistYearsActive);

        Bundle arguments = getArguments();
        // Reads a different key than ARG_ARTIST_DETAILS, so this branch sets mArtistDetails only
        // if some caller put an artist under "artistDetails".
        if (arguments != null && arguments.getSerializable("artistDetails") != null) {
            mArtistDetails = (ArtistDetails) getArguments().getSerializable("artistDetails");
        }

        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the callback so that the one registered below is the dialog-aware version from
        // init.
        init();

        // Registration here is paired with unregisterCallback in onPause, so updates arrive only
        // while the fragment is resumed.
        mApp.getPlaybackUIController().getMediaController().registerCallback(mCallback);

        // A dialog counts as visible at once and shows its stored artist; otherwise the artist of
        // the current track is shown.
        if (mIsInDialog) {
            visible = true;
            updateArtistInfo(mArtistDetails);
            prepareExternalLauncher();
        } else {
            updateArtistInfo();
        }

    }

    @Override
    protected EventObject getPageViewEvent() {
        EventObject event;

        // Only the dialog logs a real page view, tagged with the active mix and, when playback
        // controls are shown, the current track id; other cases send the "do_not_track" marker.
        if (mIsInDialog) {
            event = new PageViewEvent("current artist").setCurrentMixFields(mApp.getMixSetsController().getActiveMix());
            if (mApp.getPlaybackUIController().shouldShowControls()) {
                event.trackId(mApp.getPlaybackUIController().getCurrentTrack().id);
            }
        } else {
            event = new PageViewEvent("do_not_track");
        }
        return event;
    }

    @Override
    public void onPause() {
        super.onPause();
        mApp.getPlaybackUIController().getMediaController().unregisterCallback(mCallback);
    }

    /**
     * Does nothing unless app data is loaded and a track is playing; a track without artist
     * details shows the "no artist" state.
     */
    protected void updateArtistInfo() {
        Track track = mApp.getPlaybackUIController().getCurrentTrack();
        if (mApp.getAppData() != null && track != null) {
            this.updateArtistInfo(track);
        }
    }

    public void updateArtistInfo(ArtistDetails artistDetails) {
        // Returns early when the fragment is not attached or is being removed, because the method
        // uses views and getString.
        if (!isAdded() || isRemoving()) {
            return;
        }
        if (artistDetails != null) {
            mArtistDetails = artistDetails;
            if (visible) {
                loadArtistImage(artistDetails);
            } else {
                // Clearing the cached URL makes the next visible load fetch the image again
                // instead of skipping it as unchanged.
                mNowPlayingArt.setImageDrawable(null);
                mCurrentlyLoadedArtistUrl = null;
            }
            mArtistName.setText(artistDetails.name.trim());
            mArtistName.setVisibility(View.VISIBLE);
            // An empty bio, or one that contains the text "--- !ruby/object", leaves the bio
            // blank; any other bio is rendered as HTML.
            if (!TextUtils.isEmpty(artistDetails.bio_intro) && !artistDetails.bio_intro.contains("--- !ruby/object")) {
                mArtistBio.setText(Html.fromHtml(artistDetails.bio_intro));
            } else {
                mArtistBio.setText("");
            }
            mArtistBio.setVisibility(View.VISIBLE);

            if (mArtistDetails.location != null) {
                mArtistLocation.setText(mArtistDetails.location);
                mArtistLocation.setVisibility(View.VISIBLE);
            } else {
                mArtistLocation.setVisibility(View.GONE);
            }

            if (mArtistDetails.years_active != null) {
                mArtistYearsActive.setText(mArtistDetails.years_active);
                mArtistYearsActive.setVisibility(View.VISIBLE);
            } else {
                mArtistYearsActive.setVisibility(View.GONE);
            }

            if (mIsInDialog) {
                mNowPlayingTV.setVisibility(View.GONE);
            } else {
                mNowPlayingTV.setVisibility(View.VISIBLE);
            }
            // Rebuilds the button bar for each artist at a smaller text size than onCreateView
            // sets, starting from an empty bar so that buttons never repeat between updates.
            mButtonBarView.removeButtons();
            mButtonBarView.setTextSize(10);
            mButtonBarView.setFont(FontProvider.Font.LIGHT);
            boolean pickedHowManyButtons = false;

            // Each button is added only for a value that is not blank, in the order website,
            // Twitter, then bio link; for example, an artist with only a Twitter name gets one
            // button.
            if (mArtistDetails.official_url != null && !mArtistDetails.official_url.trim().isEmpty()) {
                mButtonBarView.addButton(R.drawable.artist_website, getString(R.string.website), OFFICIAL);
                pickedHowManyButtons = true;
            }
            if (mArtistDetails.twitter_username != null && !mArtistDetails.twitter_username.trim().isEmpty()) {
                mButtonBarView.addButton(R.drawable.artist_twitter, getString(R.string.twitter), TWITTER);
                pickedHowManyButtons = true;
            }
            if (!TextUtils.isEmpty(mArtistDetails.bio_url)) {
                // A bio URL that mentions neither last.fm nor wikipedia adds no button, even
                // though onButtonSelected could open it.
                if (mArtistDetails.bio_url.contains("last.fm")) {
                    mButtonBarView.addButton(R.drawable.artist_lastfm, getString(R.string.last_fm), MORE);
                    pickedHowManyButtons = true;
                } else if (mArtistDetails.bio_url.contains("wikipedia")) {
                    mButtonBarView.addButton(R.drawable.artist_wikipedia, getString(R.string.wikipedia), MORE);
                    pickedHowManyButtons = true;
                }
            }
            // A bar with no buttons is hidden rather than left empty on screen.
            if (pickedHowManyButtons) {
                mButtonBarView.setButtonSelectedListener(this);
                mButtonBarView.setVisibility(View.VISIBLE);
                mButtonBarView.updateViews();
            } else {
                mButtonBarView.setVisibility(View.GONE);
            }
        } else {
            showNoArtist();
        }
    }

    private void updateArtistInfo(Track currentTrack) {
        if (currentTrack != null && currentTrack.artist_details != null) {
            updateArtistInfo(currentTrack.artist_details);
        } else {
            showNoArtist();
        }
    }

    /**
     * Replaces the artist name with a fixed message and hides the other fields; the now-playing
     * label is left as it was.
     */
    private void showNoArtist() {
        mNowPlayingArt.setImageDrawable(null);
        mButtonBarView.setVisibility(View.GONE);
        mArtistBio.setVisibility(View.GONE);
        mArtistName.setText(R.string.no_artist_info);
        mArtistLocation.setVisibility(View.GONE);
        mArtistYearsActive.setVisibility(View.GONE);
    }

    @Override
    public void onButtonSelected(int buttonId) {
        // Ignores taps when no artist is loaded or the fragment is detached, since opening a site
        // needs both.
        if (mArtistDetails == null || getActivity() == null) {
            return;
        }

        switch (buttonId) {
            case TWITTER:
                if (mArtistDetails.twitter_username != null) {
                    mExternalLauncher.launchArtistTwitterWebsite(DorbevanIntentFactory.ExternalLauncher.getTwitterUrl(mArtistDetails.twitter_username));
                }
                break;
            case OFFICIAL:
                if (mArtistDetails.official_url != null) {
                    mExternalLauncher.launchArtistOfficialWebsite(mArtistDetails.official_url);
                }
                break;
            case MORE:
                if (mArtistDetails.bio_url != null) {
                    mExternalLauncher.launchArtistMoreInfoWebsite(mArtistDetails.bio_url);
                }
                break;
            default:
        }
    }

    @Override
    public void onClick(View view) {
        // Views in the button bar carry their button id as an Integer tag; an untagged view is
        // ignored.
        Integer viewTag = (Integer) view.getTag();
        if (viewTag != null) {
            mButtonBarView.selectButton(viewTag);
        }
    }

    @Override
    public void onFragmentBecameVisible() {
        // Marks the fragment as visible, then loads the image that updateArtistInfo skipped while
        // it was hidden.
        visible = true;
        loadArtistImage(mArtistDetails);
        prepareExternalLauncher();
    }

    private void prepareExternalLauncher() {
        if (mArtistDetails != null) {
            // Passes the bio, official and Twitter URLs to the launcher; the Twitter URL is built
            // from the username even when that username is null.
            mExternalLauncher.addPossibleUrls(mArtistDetails.bio_url,
                    mArtistDetails.official_url,
                    DorbevanIntentFactory.ExternalLauncher.getTwitterUrl(mArtistDetails.twitter_username));
        }
    }

    private void loadArtistImage(ArtistDetails artistDetails) {
        if (artistDetails != null && artistDetails.hasImgixUrl()) {
            // The Imgix.build call can return null; in that case, and for artists without an Imgix
            // URL, the placeholder drawable is shown.
            Imgix imgix = Imgix.build(mApp, artistDetails, 200);
            if (imgix != null) {
                String imgixUrl = imgix.toString();
                // Sets the URI only when it differs from the last one, so repeated metadata
                // updates for the same artist do not reload the image.
                if (mCurrentlyLoadedArtistUrl == null || !mCurrentlyLoadedArtistUrl.equals(imgixUrl)) {
                    mCurrentlyLoadedArtistUrl = imgixUrl;
                    mNowPlayingArt.setImageURI(Uri.parse(imgixUrl));
                }
            } else {
                FrescoHelper.loadRes(mNowPlayingArt, R.drawable.artist_placeholder);
            }
        } else {
            FrescoHelper.loadRes(mNowPlayingArt, R.drawable.artist_placeholder);
        }
    }

    @Override
    public void onFragmentBecameInvisible() {
        // Only clears the flag; the image already shown stays until the next updateArtistInfo
        // clears it.
        visible = false;
    }
}
