/*
 * Base activity for the screens that have the side drawer and the sliding now-playing panel.
 * onCreate sets the layout and then runs setUpDrawer and setUpPlayer, and onPostCreate syncs the
 * drawer toggle. While the activity is resumed it registers the player callback, the home data
 * listener, the sleep timer listener and the cast callbacks, and onPause removes all four, so
 * redraws reach only a visible screen. Session callbacks and home data changes touch views only
 * through runOnUiThread. Subclasses use the pager, the IMA views and the art views through
 * protected fields; HomeOnlyActivity, for one, hides the pager.
 */
package com.dorbevan.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbevan.R;
import com.dorbevan.ads.ima.AdVideoView;
import com.dorbevan.api.retrofit.DorbevanApi;
import com.dorbevan.api.retrofit.E8Callback;
import com.dorbevan.api.tracking.events.mix.LikeMixEvent;
import com.dorbevan.commons.model.Mix;
import com.dorbevan.commons.model.MixResponse;
import com.dorbevan.commons.model.SidebarItem;
import com.dorbevan.commons.model.Trunk;
import com.dorbevan.controllers.MixSetsController;
import com.dorbevan.controllers.TooltipsController;
import com.dorbevan.controllers.music.MediaControllerCallback;
import com.dorbevan.controllers.music.PlaybackUIController;
import com.dorbevan.core.Actions;
import com.dorbevan.helpers.PlaybackHelper;
import com.dorbevan.helpers.SettingsHelper;
import com.dorbevan.manager.SleeperTimerController;
import com.dorbevan.sharing.MixShareable;
import com.dorbevan.ui.adapter.DrawerAdapter;
import com.dorbevan.ui.adapter.DrawerBuilder;
import com.dorbevan.ui.dialogs.LoginDialogBuilder;
import com.dorbevan.ui.dialogs.ShareDialogFragment;
import com.dorbevan.ui.listeners.DataChangeListener;
import com.dorbevan.ui.views.viewpager.EightTracksViewPager;
import com.dorbevan.util.Imgix;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

/**
 * Base of the screens with the side drawer and the sliding now-playing panel. It sets the
 * main_activity layout (toolbar, home pager, content_container, ad banner, IMA frame), builds the
 * drawer from the trunk's sidebar, keeps the mini player in step with the playback session while
 * resumed, and offers the mix actions (like, share, similar) that mix fragments call.
 */
public abstract class MainActivity extends BaseActivity implements DataChangeListener,
        SlidingUpPanelLayout.PanelSlideListener, DrawerAdapter.OnDrawerItemClickListener {

    /**
     * Found in onCreate; each subclass decides whether the pager is shown.
     */
    protected EightTracksViewPager mViewPager;
    protected SettingsHelper mSettingsHelper;

    /**
     * Looked up in onCreate and left for subclasses; nothing in this class reads them again.
     */
    protected AdVideoView mImaVideoView;
    protected ViewGroup mImaAdUiContainer;
    protected View mImaFrame;

    /**
     * refreshMusicPlayerView loads the 56 size of the mix cover here and the 640 size into the
     * background view.
     */
    protected SimpleDraweeView mNowPlayingArt;
    protected SimpleDraweeView mPlayerBackgroudArt;

    /**
     * These stay null until onCreate runs setUpDrawer and setUpPlayer, and onResume and
     * onBackPressed rely on them being set.
     */
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerBuilder mDrawerBuilder;
    private DrawerAdapter mDrawerAdapter;

    private SlidingUpPanelLayout mSlidingLayout;
    private TextView mTrackName;
    private TextView mTrackArtist;
    private TextView mMixName;
    private ImageButton mPlayPauseButton;
    private ImageButton mSkipButton;

    /**
     * Redraws the mini player on every session change; registered only while resumed.
     */
    private MediaControllerCallback mPlayerCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before any findViewById below and in the two setup
        // methods.
        setContentView(R.layout.main_activity);

        mViewPager = (EightTracksViewPager) findViewById(R.id.base_home_pager);
        mImaVideoView = (AdVideoView) findViewById(R.id.ima_video_view);
        mImaAdUiContainer = (ViewGroup) findViewById(R.id.ima_ad_ui_container);
        mImaFrame = findViewById(R.id.ima_frame);

        setUpDrawer();
        setUpPlayer();
    }

    private void setUpDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        // The anonymous subclass keeps the toggle's own behaviour and adds a tracker call each
        // time the drawer opens.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.main_drawer_open, R.string.main_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getDorbevanApp().getTracker().onDrawerOpened();
            }
        };
        // Root screens open the drawer from the toolbar; the others keep the up arrow that
        // BaseActivity handles.
        mDrawerToggle.setDrawerIndicatorEnabled(this instanceof RootActivity);
        // Registered as a drawer listener so the toggle's indicator follows the drawer as it opens
        // and closes.
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // The trunk may not be loaded yet at this point; onResume requests it, and updateDrawer
        // rebuilds the items once the home listener reports it.
        mDrawerBuilder = new DrawerBuilder(getAppComponent());
        mDrawerBuilder.updateItems(getHomeController().getTrunk());
        mDrawerAdapter = new DrawerAdapter(this, mDrawerBuilder.getItems(), this);

        final RecyclerView drawerList = (RecyclerView) findViewById(R.id.left_drawer);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        drawerList.setAdapter(mDrawerAdapter);
    }

    private void setUpPlayer() {
        mSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.main_sliding_layout);
        // This activity receives the panel callbacks, but all five handlers below are empty.
        mSlidingLayout.setPanelSlideListener(this);

        mNowPlayingArt = (SimpleDraweeView) findViewById(R.id.now_playing_art);
        mPlayerBackgroudArt = (SimpleDraweeView) findViewById(R.id.player_background_art);
        mTrackName = (TextView) findViewById(R.id.player_track_name);
        mTrackArtist = (TextView) findViewById(R.id.player_track_artist);
        mMixName = (TextView) findViewById(R.id.player_mix_name);
        mPlayPauseButton = (ImageButton) findViewById(R.id.player_play_pause_button);
        mSkipButton = (ImageButton) findViewById(R.id.player_skip_button);

        // The art, the track info block and the mix name share one listener, so all three open the
        // same mix page.
        final View.OnClickListener openMixPage = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMusicPlayerRequestingMixpage();
            }
        };
        mNowPlayingArt.setOnClickListener(openMixPage);
        findViewById(R.id.player_track_info).setOnClickListener(openMixPage);
        mMixName.setOnClickListener(openMixPage);

        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at click time, so the button acts on what the session reports
                // now, not on the icon currently drawn.
                final MediaControllerCompat controller = getPlaybackUIController().getMediaController();
                // isPlaying is false for a null state as well, so a click made before any state
                // arrives sends play.
                if (PlaybackHelper.isPlaying(controller.getPlaybackState())) {
                    controller.getTransportControls().pause();
                } else {
                    controller.getTransportControls().play();
                }
            }
        });

        // Same rule as the widget and the notification: skip the track while the mix allows
        // it, otherwise go to the next mix.
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MediaControllerCompat controller = getPlaybackUIController().getMediaController();
                // canSkip is false for a null state, so with no state the button moves on to the
                // next mix.
                if (PlaybackHelper.canSkip(controller.getPlaybackState())) {
                    controller.getTransportControls().skipToNext();
                } else {
                    getPlaybackUIController().playNextMix();
                }
            }
        });

        // Created once here and added or removed in onResume and onPause, so the same instance is
        // used for both calls.
        mPlayerCallback = new MediaControllerCallback(this) {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                super.onPlaybackStateChanged(state);
                refreshMusicPlayerViewOnUiThread();
                // The player publishes the server's refusals (no more skips, mix not playable).
                if (state.getState() == PlaybackStateCompat.STATE_ERROR && state.getErrorMessage() != null) {
                    Toast.makeText(MainActivity.this, state.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                super.onMetadataChanged(metadata);
                refreshMusicPlayerViewOnUiThread();
            }

            @Override
            public void onMixDataChanged(Mix currentMix) {
                super.onMixDataChanged(currentMix);
                refreshMusicPlayerViewOnUiThread();
            }
        };
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after the activity state is restored, so the indicator matches whether the drawer
        // was left open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session changes made while paused were not delivered, so the player is redrawn once
        // right after registering.
        getPlaybackUIController().addUpdateInterface(mPlayerCallback);
        refreshMusicPlayerView();

        // The listener is added before the requests below, so it is already in place to rebuild
        // the drawer when they answer.
        getHomeController().addDataChangeListener(this);
        final Trunk trunk = getHomeController().getTrunk();
        // No trunk means the whole home payload is requested; a trunk without an Android sidebar
        // only needs the sidebar.
        if (trunk == null) {
            getHomeController().requestTrunk();
        } else if (trunk.sidebar_android == null) {
            getHomeController().fetchSidebar(null);
        }
        // Draws at once with whatever data is present; a later data callback redraws it again.
        updateDrawer();

        mDrawerAdapter.registerSleepTimerListener();
        getCastController().addCallbacks();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume step by step, so nothing keeps calling back into a paused activity.
        getPlaybackUIController().removeUpdateInterface(mPlayerCallback);
        getHomeController().removeDataChangeListener(this);
        mDrawerAdapter.unregisterSleepTimerListener();
        getCastController().removeCallbacks();
    }

    @Override
    public void onBackPressed() {
        // Back is used up in steps: first it closes an open drawer, then it collapses an expanded
        // or anchored panel, and only after that does it leave the screen.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        final PanelState state = mSlidingLayout.getPanelState();
        if (state == PanelState.EXPANDED || state == PanelState.ANCHORED) {
            mSlidingLayout.setPanelState(PanelState.COLLAPSED);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        // Gives the cast controller the inflated menu, so it can set up its button.
        getCastController().initialiseMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the drawer indicator is on, the toggle consumes the home button; otherwise the
        // event falls through to BaseActivity.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ----------------------------------------------------------------------------- drawer

    private void updateDrawer() {
        // The items are rebuilt from the current trunk before the adapter is told to redraw.
        mDrawerBuilder.updateItems(getHomeController().getTrunk());
        mDrawerAdapter.notifyDataSetChanged();
    }

    public void setSelectedDrawerItem(SidebarItem item) {
        mDrawerAdapter.setSelectedItem(item);
    }

    /**
     * Highlights the drawer collection whose id is this smart id; does nothing when there is none.
     */
    public void tryToSetSelectedCollection(String smartId) {
        // getCollection returns null when no drawer collection has this id, which leaves the
        // current selection unchanged.
        final SidebarItem collection = mDrawerAdapter.getCollection(smartId);
        if (collection != null) {
            setSelectedDrawerItem(collection);
        }
    }

    @Override
    public void onDrawerItemClicked(final SidebarItem item) {
        // The drawer is closed for every kind of item, including the kinds that do nothing.
        mDrawerLayout.closeDrawer(GravityCompat.START);

        switch (item.kind) {
            case HOME:
                final Intent homeIntent = DorbevanIntentFactory.homeIntent(this);
                // The home screen is not started over itself.
                if (!homeIntent.getComponent().getClassName().equals(getClass().getName())) {
                    startActivity(homeIntent);
                }
                break;
            case PROFILE:
                // A logged-out user has no currentUser, so tapping PROFILE only closes the drawer.
                if (getDorbevanApp().getAppData().currentUser != null) {
                    startActivity(DorbevanIntentFactory.profileIntent(this,
                            getDorbevanApp().getAppData().currentUser.id,
                            getDorbevanApp().getAppData().currentUser.login));
                }
                break;
            case FEED:
                // The feed opens with the controller's feed smart id, not with item.id as MIXSET
                // does.
                startActivity(DorbevanIntentFactory.mixListIntent(this,
                        getMixSetsController().getFeedSmartId(), 0, item.name));
                break;
            case MIXSET:
                startActivity(DorbevanIntentFactory.mixListIntent(this, item.id, 0, item.name));
                break;
            case FAVORITE_TRACKS:
                startActivity(DorbevanIntentFactory.favoriteTracksIntent(this));
                break;
            case EXPLORE:
                startActivity(DorbevanIntentFactory.searchIntent(this));
                break;
            case SETTINGS:
                startActivity(DorbevanIntentFactory.settingsIntent(this));
                break;
            case SLEEP_TIMER:
                // The controller is fetched per call through getInstance, and its dialog is shown
                // over this activity.
                SleeperTimerController.getInstance(this).showSleepTimerDialog(this);
                break;
            case LOGOUT:
                performLogout();
                break;
            default:
                break;
        }
    }

    // ----------------------------------------------------------------------------- data

    /**
     * Trunk and sidebar updates from HomeController rebuild the drawer.
     */
    @Override
    public void onDataSetChanged(Actions actions, Bundle extras) {
        // Only these four home actions rebuild the drawer; any other action is ignored.
        if (Actions.GET_HOME_MOBILE.equals(actions)
                || Actions.GET_HOME_TIMELINE.equals(actions)
                || Actions.GET_HOME_SIDEBAR.equals(actions)
                || Actions.GET_HOME_SHORTCUTS.equals(actions)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateDrawer();
                }
            });
        }
    }

    /**
     * Loading and failed fetches leave the drawer as it is.
     */
    @Override
    public void onDataSetLoading(Actions actions, Bundle extras) {
    }

    @Override
    public void onDataFetchFailed(int statusCode, String statusMessage) {
    }

    // ----------------------------------------------------------------------------- player

    private void refreshMusicPlayerViewOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshMusicPlayerView();
            }
        });
    }

    /**
     * Hides the panel while nothing is loaded in the player; otherwise shows it and draws the
     * current track, mix and transport state.
     */
    public void refreshMusicPlayerView() {
        final PlaybackUIController playbackUIController = getPlaybackUIController();
        // When shouldShowControls is false the panel is hidden and nothing else is drawn.
        if (!playbackUIController.shouldShowControls()) {
            mSlidingLayout.setPanelState(PanelState.HIDDEN);
            return;
        }
        // Only a hidden panel is brought back, so a redraw never collapses a panel the user has
        // expanded.
        if (mSlidingLayout.getPanelState() == PanelState.HIDDEN) {
            mSlidingLayout.setPanelState(PanelState.COLLAPSED);
        }

        final MediaControllerCompat controller = playbackUIController.getMediaController();
        final MediaMetadataCompat metadata = controller.getMetadata();
        // With null metadata the old track texts stay on screen.
        if (metadata != null) {
            mTrackName.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            mTrackArtist.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        }

        final Mix mix = playbackUIController.getCurrentMix();
        // With no current mix the mix name and both images keep their previous content.
        if (mix != null) {
            mMixName.setText(mix.name);
            // Imgix.build can return null; in that case the image already shown is kept.
            final Imgix thumbnail = Imgix.build(this, mix.cover_urls, Imgix._56);
            if (thumbnail != null) {
                mNowPlayingArt.setImageURI(Uri.parse(thumbnail.toString()));
            }
            final Imgix background = Imgix.build(this, mix.cover_urls, Imgix._640);
            if (background != null) {
                mPlayerBackgroudArt.setImageURI(Uri.parse(background.toString()));
            }
        }

        final PlaybackStateCompat state = controller.getPlaybackState();
        // The icon and its spoken label follow the same isPlaying check that the click handler
        // uses.
        if (PlaybackHelper.isPlaying(state)) {
            mPlayPauseButton.setImageResource(R.drawable.pause_button_miniplayer);
            mPlayPauseButton.setContentDescription(getString(R.string.pause));
        } else {
            mPlayPauseButton.setImageResource(R.drawable.play_button_miniplayer);
            mPlayPauseButton.setContentDescription(getString(R.string.play));
        }
        // This matches the skip click rule: a session that allows skipping shows skip, anything
        // else shows next mix.
        if (PlaybackHelper.canSkip(state)) {
            mSkipButton.setImageResource(R.drawable.skip_button_miniplayer);
            mSkipButton.setContentDescription(getString(R.string.skip));
        } else {
            mSkipButton.setImageResource(R.drawable.next_mix_button_miniplayer);
            mSkipButton.setContentDescription(getString(R.string.next_mix));
        }
    }

    /**
     * Shows the panel right after a mix was started, before the session reports it.
     */
    public void forcePlayer() {
        // Uses the same rule as refreshMusicPlayerView: only a hidden panel is collapsed, and any
        // other state is left alone.
        if (mSlidingLayout.getPanelState() == PanelState.HIDDEN) {
            mSlidingLayout.setPanelState(PanelState.COLLAPSED);
        }
    }

    /**
     * A short pulse of the player's thumbnail, used when the mix asked for is already on screen.
     */
    public void animateMixThumbnailInPlayer() {
        // The thumbnail grows to 1.2 times its size over 150 ms, then shrinks back over another
        // 150 ms, for 300 ms in all.
        mNowPlayingArt.animate().scaleX(1.2f).scaleY(1.2f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                mNowPlayingArt.animate().scaleX(1f).scaleY(1f).setDuration(150);
            }
        });
    }

    /**
     * Opens the page of the mix in the player. A mix page scrolls to it instead (or pulses the
     * thumbnail when it is already centred).
     */
    public void onMusicPlayerRequestingMixpage() {
        final MixSetsController controller = getMixSetsController();
        // The mix comes from MixSetsController's active mix, not from the player, and with no
        // active mix the tap does nothing.
        final Mix mix = controller.getActiveMix();
        if (mix == null) {
            return;
        }
        // On a mix page the final argument true is passed to scrollIfAble, and no new activity is
        // started.
        if (this instanceof MixSetActivityInterface) {
            ((MixSetActivityInterface) this).scrollIfAble(mix.smartSetId, mix.id, true);
        } else {
            startActivity(DorbevanIntentFactory.mixsetIntent(this, mix.smartSetId, mix.id,
                    controller.getTitle(mix.smartSetId)));
        }
    }

    /**
     * All five panel callbacks are empty; the panel state is read directly wherever it is needed.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelCollapsed(View panel) {
    }

    @Override
    public void onPanelExpanded(View panel) {
    }

    @Override
    public void onPanelAnchored(View panel) {
    }

    @Override
    public void onPanelHidden(View panel) {
    }

    // ----------------------------------------------------------------------------- mix actions

    /**
     * Likes or unlikes the mix; a logged-out user is asked to log in instead.
     */
    public void likeMix(final Mix mix) {
        // A logged-out user gets only the dialog; no local change and no request is made.
        if (!getDorbevanApp().getAppData().loggedIn) {
            new LoginDialogBuilder(this).create(R.string.main_login_required_like).show();
            return;
        }

        // The target is the opposite of the current flag: for a mix with liked_by_current_user
        // true, like is false and unlikeMix is sent.
        final boolean like = !mix.liked_by_current_user;
        // The local toggle happens before the request, so the screen changes at once; the server's
        // answer only corrects the count.
        getMixSetsController().toggleMixLike(mix, like);

        // The server's count replaces the mix's own, so the page shows it when it is drawn again.
        final E8Callback<MixResponse> answer = new E8Callback<MixResponse>() {
            @Override
            public void success(MixResponse data, int status) {
                // A null response or mix leaves likes_count as it was.
                if (data != null && data.mix != null) {
                    mix.likes_count = data.mix.likes_count;
                }
            }
        };
        final DorbevanApi api = new DorbevanApi(this);
        if (like) {
            api.likeMix(mix.id, answer);
            // The event, the Kahuna call and the tooltip are sent only when liking, never when
            // unliking.
            new LikeMixEvent().mixId(mix.id).log(getDorbevanApp());
            getKahunaEventsController().likeMix();
            processTooltip(TooltipsController.LIKED_MIX, false, false, null);
        } else {
            api.unlikeMix(mix.id, answer);
        }
    }

    /**
     * Opens the share chooser for the mix; the dialog logs the share events.
     */
    public void shareMix(Mix mix, String pageName) {
        // The share is tracked when the chooser opens, whether or not anything is shared
        // afterwards.
        getDorbevanApp().getTracker().shareMix();
        ShareDialogFragment.newInstance(this, new MixShareable(this, mix), pageName)
                .show(getFragmentManager(), "share");
    }

    /**
     * Opens the set of mixes similar to this one, starting with it. When it is the mix playing,
     * playback goes on into that set.
     */
    public void queueSimilarMix(Mix mix) {
        final MixSetsController controller = getMixSetsController();
        // The similar set is created for every mix, but playback is queued into it only when this
        // mix is the one currently playing.
        final String smartId = controller.createSimilarSetWithFirstMix(mix);
        if (controller.isThisTheCurrentMix(mix)) {
            controller.queueSimilar(mix.id);
        }
        // The new page opens at this mix inside the similar set, titled with that set's title.
        startActivityWithIntent(DorbevanIntentFactory.mixsetIntent(this, smartId, mix.id,
                controller.getTitle(smartId)), true);
    }
}
