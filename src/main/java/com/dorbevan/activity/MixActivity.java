/*
 * Shows one mix and a playback panel for it. The mix arrives as a serialized EXTRA_MIX extra, and
 * every playback request (start, play/pause, skip, next mix) goes to DorbevanService as an action
 * intent rather than a direct call. The activity learns player state through a broadcast receiver
 * that is live only between onStart and onStop; its events toggle the buttons, the loading
 * switcher, the progress bar and a blocking dialog. On onStart the page also reads a snapshot from
 * the service's static getters, so it catches up on events it missed while stopped. mCurrentMix is
 * the shared state: handleIntent and the NEW_MIX_LOADED event replace it, and setMixInfo, the like
 * logic and the click handlers all read it.
 */
package com.dorbevan.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorbevan.DorbevanApp;
import com.dorbevan.R;
import com.dorbevan.api.DorbevanAPI;
import com.dorbevan.api.EmptyAPIRequestListener;
import com.dorbevan.manager.TracklistManager;
import com.dorbevan.model.Mix;
import com.dorbevan.model.Track;
import com.dorbevan.model.User;
import com.dorbevan.service.DorbevanService;
import com.dorbevan.util.DateUtil;
import com.dorbevan.util.ImageUtil;
import com.gdub.widget.FlowLayout;
import com.google.android.imageloader.ImageLoader;
import com.mopub.mobileads.MoPubView;

public class MixActivity extends BaseActivity
{
	/**
	 * Registered in onStart and unregistered in onStop, so player events only reach the views
	 * while the activity is visible.
	 */
	private ServiceReceiver mServiceReceiver;

	/**
	 * Created on the main thread in onCreate and passed to registerReceiver, so onReceive runs on
	 * that thread and may touch views directly.
	 */
	private Handler mHandler;

	private LayoutInflater layoutInflater;

	/**
	 * Stays null if the activity is started without EXTRA_MIX; onStart then skips the mix display
	 * entirely.
	 */
	private Mix mCurrentMix;

	private ImageLoader mImageLoader;

	/**
	 * A new dialog is created for each NEW_MIX_LOAD_START event, and any earlier one is dismissed
	 * first, so at most one is showing. onDestroy dismisses the last one so it does not outlive
	 * the window.
	 */
	private ProgressDialog loadingDialog;

	private Resources res;

	/**
	 * Built in onCreate, given an ad request by loadAds only for users without a subscription, and
	 * destroyed in onDestroy.
	 */
	private MoPubView adView;

	private View headerLogo;

	// Views

	private ScrollView mixPageContent;

	private ImageView mixImage;

	private TextView mixDate;

	private TextView mixName;

	private TextView mixDesc;

	private TextView mixPlaysCount;

	private TextView mixLikesCount;

	private Button mixLikeButton;

	private Button mixShareButton;

	private View mixDJButton;

	private TextView mixDJName;

	private ImageView mixDJAvatar;

	private FlowLayout mixTagContainer;

	private TextView trackName;

	private TextView trackArtist;

	private ImageButton trackListButton;

	private ImageButton commentsButton;

	private Button trackFavButton;

	private ImageButton playPauseBtn;

	private ImageButton skipBtn;

	private ProgressBar progressBar;

	private ViewSwitcher trackLoadingViewSwitcher;

	private Button nextMixButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mix_view);

		layoutInflater = LayoutInflater.from(this.getApplicationContext());

		res = getResources();

		mImageLoader = ImageLoader.get(this.getApplicationContext());

		mServiceReceiver = new ServiceReceiver();

		mHandler = new Handler();

		headerLogo = findViewById(R.id.logo_mix_page);

		mixPageContent = (ScrollView) findViewById(R.id.mix_page_content);
		mixImage = (ImageView) findViewById(R.id.mix_image);
		mixName = (TextView) findViewById(R.id.mix_name);
		mixDate = (TextView) findViewById(R.id.mix_date);
		mixDesc = (TextView) findViewById(R.id.mix_description);
		mixPlaysCount = (TextView) findViewById(R.id.mix_plays_count);
		mixLikesCount = (TextView) findViewById(R.id.mix_likes_count);
		mixDJButton = findViewById(R.id.mix_dj_button);
		mixDJName = (TextView) findViewById(R.id.mix_dj_name);
		mixDJAvatar = (ImageView) findViewById(R.id.mix_dj_avatar);
		mixTagContainer = (FlowLayout) findViewById(R.id.mix_tag_container);
		trackName = (TextView) findViewById(R.id.player_track_name);
		trackArtist = (TextView) findViewById(R.id.player_track_artist);
		trackLoadingViewSwitcher = (ViewSwitcher) findViewById(R.id.track_loading_viewswitcher);
		trackListButton = (ImageButton) findViewById(R.id.track_list_button);
		commentsButton = (ImageButton) findViewById(R.id.comments_button);
		playPauseBtn = (ImageButton) findViewById(R.id.player_play_pause_button);
		skipBtn = (ImageButton) findViewById(R.id.player_skip_button);
		progressBar = (ProgressBar) findViewById(R.id.player_progress_bar);
		mixLikeButton = (Button) findViewById(R.id.mix_like_button);
		mixShareButton = (Button) findViewById(R.id.mix_share_button);
		nextMixButton = (Button) findViewById(R.id.next_mix_button);
		trackFavButton = (Button) findViewById(R.id.track_fav_button);
		
		// The ad view must exist before handleIntent runs, because handleIntent calls loadAds,
		// which uses it.
		adView = new MoPubView(this);
		adView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
		
		final ViewGroup adLayout = (ViewGroup) findViewById(R.id.ad_container);
		adLayout.addView(adView);

		// handleIntent sets mCurrentMix and may start playback. setupPlayer and setupButtons only
		// attach listeners, which read mCurrentMix when clicked rather than when attached.
		handleIntent(getIntent());
		setupPlayer();
		setupButtons();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// A redelivered intent goes through the same handling as the launching one: a new
		// EXTRA_MIX replaces mCurrentMix, and EXTRA_START_MIX starts playback again.
		handleIntent(intent);
	}

	private void handleIntent(Intent intent)
	{
		// Intents without EXTRA_MIX leave mCurrentMix and the ads untouched. EXTRA_START_MIX is
		// tested only for presence, not for its value.
		if (intent.hasExtra("EXTRA_MIX"))
		{
			mCurrentMix = (Mix) intent.getSerializableExtra("EXTRA_MIX");
			
			if(intent.hasExtra("EXTRA_START_MIX"))
			{
				Intent i = new Intent(getApplicationContext(), DorbevanService.class);
				i.setAction("DorbevanService.action.START_MIX");
				i.putExtra("EXTRA_MIX", mCurrentMix);
				startService(i);
			}
			
			loadAds();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// From API 33, a receiver registered at runtime must state whether it is exported;
		// RECEIVER_NOT_EXPORTED limits it to this app's broadcasts. Older versions use the
		// overload without the flag. The null is the permission argument.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mServiceReceiver, mServiceReceiver.intentFilter, null, mHandler, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mServiceReceiver, mServiceReceiver.intentFilter, null, mHandler);
		}

		// Redraws the page from the service's current state, since events sent while the receiver
		// was unregistered are lost.
		if (mCurrentMix != null)
		{
			updateMixDisplay();

			// Google Analytics
			DorbevanApp.GAtracker.trackPageView("/android/mix/" + mCurrentMix.id);
		}
		
		// Shows the current set's track name and star state without waiting for a fresh
		// TRACK_INFO_LOADED event.
		if(DorbevanApp.getAppData().currentSet != null)
			setTrackInfo(DorbevanApp.getAppData().currentSet.track);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The page scrolls back to the top every time the activity returns to the foreground.
		scrollContentToTop();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Must stay paired with the registration in onStart; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(mServiceReceiver);
	}

	@Override
	protected void onDestroy()
	{
		if (adView != null)
		{
			adView.destroy();
		}

		if (loadingDialog != null)
			loadingDialog.dismiss();

		super.onDestroy();
	}

	/**
	 * A logged-out user always sees the unselected star, whatever TracklistManager reports; a
	 * logged-in user sees the star set when isFaved holds for the track id.
	 */
	private void syncFavoriteTrack(Track t)
	{
		if (DorbevanApp.getAppData().loggedIn)
		{
			if (TracklistManager.isFaved(t.id))
			{
				setFavButton();
			}
			else
			{
				unsetFavButton();
			}
		}
		else
		{
			unsetFavButton();
		}
	}

	/**
	 * The like state shown comes from liked_by_current_user on the mix. The button is disabled
	 * when the owner's login equals the current user's login. When logged out, the button is shown
	 * unliked and its enabled state is left as it was.
	 */
	private void syncLikeMix()
	{
		// If user is logged in, set the Like button state
		if (DorbevanApp.getAppData().loggedIn)
		{
			if (mCurrentMix.liked_by_current_user)
			{
				setLikedButton();
			}
			else
			{
				unsetLikedButton();
			}

			User currentUser = DorbevanApp.getAppData().currentUser;
			if (currentUser != null && mCurrentMix.user.login.equals(currentUser.login))
			{
				mixLikeButton.setEnabled(false);
			}
			else
			{
				mixLikeButton.setEnabled(true);
			}
		}
		else
		{
			unsetLikedButton();
		}
	}

	/**
	 * An ad is requested when there is no current user or the user is not subscribed; subscribers
	 * get no request at all.
	 */
	private void loadAds()
	{
		User u = DorbevanApp.getAppData().currentUser;
		
		if(u == null || !u.subscribed)
		{
			adView.loadAd();
		}
	}

	/**
	 * The max is set before the progress because ProgressBar clamps progress to its current max.
	 * For example, a duration of 300 followed by a progress of 120 shows the bar 40% full. Skip is
	 * enabled whether or not a track is loading; only play follows the loading flag.
	 */
	private void updateMixDisplay()
	{
		setTrackDurationBar(DorbevanService.getCurrentTrackDuration());
		updateTrackProgressBar(DorbevanService.getCurrentTrackProgress());

		if (DorbevanService.isLoadingTrack())
		{
			disablePlay();
			showTrackLoading();
		}
		else
		{
			enablePlay();
			hideTrackLoading();
		}
		enableSkip();

		updatePlayPauseButton();
		setMixInfo();
		syncLikeMix();
	}

	private void setMixInfo()
	{
		// The cover is bound and made tappable only when validImageURL accepts max200. Otherwise
		// the view is unbound and its listener cleared, so the previous mix's cover and tap target
		// do not remain after NEW_MIX_LOADED.
		if (ImageUtil.validImageURL(mCurrentMix.cover_urls.max200))
		{
			mImageLoader.bind(mixImage, mCurrentMix.cover_urls.max200, null);
			mixImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent imageIntent = new Intent(getApplicationContext(), ImageDetailActivity.class);
					imageIntent.putExtra("EXTRA_MIX", mCurrentMix);
					startActivity(imageIntent);
				}
			});
		}
		else
		{
			mImageLoader.unbind(mixImage);
			mixImage.setOnClickListener(null);
		}

		mixName.setText(mCurrentMix.name);

		// Only published mixes show a date. Other mixes get an empty line, which also clears a
		// date left over from the previous mix.
		if (mCurrentMix.published)
		{
			mixDate.setText(getString(R.string.created_at, DateUtil.mixDateFormat(mCurrentMix.first_published_at.rawDate)));
		}
		else
		{
			mixDate.setText("");
		}

		mixDesc.setText(mCurrentMix.description);
		mixPlaysCount.setText(Integer.toString(mCurrentMix.plays_count));
		mixLikesCount.setText(Integer.toString(mCurrentMix.likes_count));
		mixDJName.setText(mCurrentMix.user.login);

		if (ImageUtil.validImageURL(mCurrentMix.user.avatar_urls.sq56))
		{
			mImageLoader.bind(mixDJAvatar, mCurrentMix.user.avatar_urls.sq56, null);
		}
		else
		{
			mImageLoader.unbind(mixDJAvatar);
		}

		// Opens OwnProfileActivity when the current user's id matches the owner's id, and
		// ProfileActivity for the owner otherwise. Both receive the id as EXTRA_USER_ID.
		mixDJButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mCurrentMix != null)
				{
					Intent profileIntent;
					User user = DorbevanApp.getAppData().currentUser;
					
					if(user != null && user.id == mCurrentMix.user.id)
					{
						profileIntent = new Intent(getApplicationContext(), OwnProfileActivity.class);
						profileIntent.putExtra("EXTRA_USER_ID", user.id);
					}
					else
					{
						profileIntent = new Intent(getApplicationContext(), ProfileActivity.class);
						profileIntent.putExtra("EXTRA_USER_ID", mCurrentMix.user.id);
					}

					startActivity(profileIntent);
				}
			}
		});

		// FlowLayout Tags
		mixTagContainer.removeAllViews();
		// The container was emptied above because setMixInfo runs again for each new mix. Tags are
		// split on a comma plus a space: "house, deep" gives two buttons, but "house,deep" gives
		// one. An empty string is skipped, because splitting it would produce a single empty tag.
		if (!mCurrentMix.tag_list_cache.equals(""))
		{
			String[] tags = mCurrentMix.tag_list_cache.split(", ");
			for (int i = 0; i < tags.length; i++)
			{
				Button tagBtn = (Button) layoutInflater.inflate(R.layout.tag_button, null);
				// The final local copy gives each listener its own tag; the loop index cannot be
				// captured.
				final String tag = tags[i];
				tagBtn.setText(tag);

				// Each button gets its own params instance, because a LayoutParams object belongs
				// to a single view.
				FlowLayout.LayoutParams buttonSpacing = new FlowLayout.LayoutParams(10, 10);
				tagBtn.setLayoutParams(buttonSpacing);

				tagBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Opens MixSetActivity as a search whose only tag is the one on this
						// button.
						Intent mixSetIntent = new Intent(getApplicationContext(), MixSetActivity.class);
						mixSetIntent.putExtra("EXTRA_MIX_QUERY_TYPE", "MIX_QUERY_TYPE_SEARCH");
						mixSetIntent.putExtra("EXTRA_MIXES_SEARCH_TYPE", 1);
						mixSetIntent.putExtra("EXTRA_MIXES_TAGS", tag);
						startActivity(mixSetIntent);
					}
				});
				mixTagContainer.addView(tagBtn);
			}
		}
	}

	/**
	 * Also refreshes the star, because fav state is stored per track.
	 */
	private void setTrackInfo(Track t)
	{
		trackName.setText(t.name);
		trackArtist.setText(t.performer);
		syncFavoriteTrack(t);
	}

	/**
	 * Clears the text only; the star keeps its state until the next setTrackInfo call.
	 */
	private void clearTrackInfo()
	{
		trackName.setText("");
		trackArtist.setText("");
	}

	private void setLikedButton()
	{
		mixLikeButton.setSelected(true);
		mixLikeButton.setText(res.getString(R.string.liked));
	}

	private void unsetLikedButton()
	{
		mixLikeButton.setSelected(false);
		mixLikeButton.setText(res.getString(R.string.like));
	}

	/**
	 * The button's selected state is treated as the current like state. An analytics event is sent
	 * only when liking, not when unliking.
	 */
	private void toggleLikedButton()
	{
		if (mixLikeButton.isSelected())
		{
			unsetLikedButton();
		}
		else
		{
			setLikedButton();
			// Google Analytics
			DorbevanApp.GAtracker.trackEvent("Mix", "Like", null, 1);
		}
	}

	private void setFavButton()
	{
		trackFavButton.setSelected(true);
		trackFavButton.setBackgroundResource(R.drawable.star_selected);
	}

	private void unsetFavButton()
	{
		trackFavButton.setSelected(false);
		trackFavButton.setBackgroundResource(R.drawable.star_unselected);
	}

	/**
	 * Same pattern as toggleLikedButton: the selected state is the truth, and only the fav
	 * direction is tracked.
	 */
	private void toggleFavButton()
	{
		if (trackFavButton.isSelected())
		{
			unsetFavButton();
		}
		else
		{
			setFavButton();
			// Google Analytics
			DorbevanApp.GAtracker.trackEvent("Track", "Fav", null, 1);
		}
	}

	/**
	 * Queries the service directly; the overload below instead takes the play state carried by a
	 * broadcast event.
	 */
	private void updatePlayPauseButton()
	{
		if (DorbevanService.isAudioPlaying())
		{
			playPauseBtn.setImageResource(R.drawable.pause_button);
		}
		else
		{
			playPauseBtn.setImageResource(R.drawable.play_button);
		}
	}

	private void updatePlayPauseButton(boolean playing)
	{
		if (playing)
		{
			playPauseBtn.setImageResource(R.drawable.pause_button);
		}
		else
		{
			playPauseBtn.setImageResource(R.drawable.play_button);
		}
	}

	private void updateTrackProgressBar(int progress)
	{
		progressBar.setProgress(progress);
	}

	private void setTrackDurationBar(int duration)
	{
		progressBar.setMax(duration);
	}

	private void setupButtons()
	{
		headerLogo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		trackListButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(getApplicationContext(), TracklistingActivity.class);
				startActivity(i);
			}
		});

		commentsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(getApplicationContext(), CommentsActivity.class);
				i.putExtra("EXTRA_MIX", mCurrentMix);
				startActivity(i);
			}
		});

		// Checks in order: a missing mix or logged-out user gets the login dialog; a mix whose
		// owner id equals the current user's id gets the notice dialog; everything else toggles
		// the like. A null currentUser passes the ownership check.
		mixLikeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mCurrentMix != null && DorbevanApp.getAppData().loggedIn)
				{
					// Disable a user from liking their own mix
					if (DorbevanApp.getAppData().currentUser == null || mCurrentMix.user.id != DorbevanApp.getAppData().currentUser.id)
					{
						// Tell the 8tracks API server to toggle
						DorbevanAPI.toggleLikeMix(new EmptyAPIRequestListener<>(), mCurrentMix.id);
						// Must run before the next line, which copies the flipped selected state
						// into mCurrentMix. Later syncLikeMix calls then show the same state. The
						// request's response is ignored.
						toggleLikedButton();
						mCurrentMix.liked_by_current_user = mixLikeButton.isSelected();
					}
					else
					{
						showDialog(R.string.notice, R.string.not_allowed_like);
					}
				}
				else
				{
					showDialog(R.string.login_required, R.string.not_logged_in_like);
				}
			}
		});

		trackFavButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Nothing happens without a currentSet, since the track id comes from it. The star
				// flips before the request is sent, and the listener discards the result.
				if (DorbevanApp.getAppData().loggedIn)
				{
					if (DorbevanApp.getAppData().currentSet == null)
						return;
					// Update UI immediately
					toggleFavButton();
					
					// Tell the 8tracks API server to toggle
					DorbevanAPI.toggleFavTrack(new EmptyAPIRequestListener<>(), 
							DorbevanApp.getAppData().currentSet.track.id);
				}
				else
				{
					showDialog(R.string.login_required, R.string.not_logged_in_fav);
				}
			}
		});

		mixShareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// The message combines the mix name with the mix path appended to a fixed site
				// address, then goes through a chooser titled share_this_mix_via.
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "#NowPlaying on @8tracks: \"" + mCurrentMix.name + "\" at http://8tracks.com" + mCurrentMix.path
						+ " - Sent from the 8tracks Android app");
				startActivity(Intent.createChooser(shareIntent, res.getString(R.string.share_this_mix_via)));
			}
		});

		nextMixButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The page changes only once the service broadcasts NEW_MIX_LOAD_START and then
				// NEW_MIX_LOADED.
				Intent i = new Intent(getApplicationContext(), DorbevanService.class);
				i.setAction("DorbevanService.action.NEXT_MIX");
				startService(i);
			}
		});
	}

	private void setupPlayer()
	{
		playPauseBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The icon is not changed here; it flips when the service broadcasts AUDIO_PLAY or
				// AUDIO_PAUSE.
				Intent i = new Intent(getApplicationContext(), DorbevanService.class);
				i.setAction("DorbevanService.action.AUDIO_TOGGLE_PLAY");
				startService(i);
			}
		});

		// A tap disables the skip button. TRACK_INFO_LOADED, TRACK_AUDIO_LOADED, NOTICE or a later
		// updateMixDisplay enables it again.
		skipBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Disable button
				v.setEnabled(false);
				Intent i = new Intent(getApplicationContext(), DorbevanService.class);
				i.setAction("DorbevanService.action.TRACK_SKIP");
				startService(i);
			}
		});
	}

	private void scrollContentToTop()
	{
		mixPageContent.fullScroll(ScrollView.FOCUS_UP);
	}

	/**
	 * Title and message are string resource ids. The single OK button only dismisses the dialog.
	 */
	private void showDialog(final int title, final int msg)
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

		alertBuilder.setTitle(title).setMessage(msg).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		});

		alertBuilder.create().show();
	}

	private void enablePlaybackButtons()
	{
		playPauseBtn.setEnabled(true);
		skipBtn.setEnabled(true);
	}
	
	private void disablePlaybackButtons()
	{
		playPauseBtn.setEnabled(false);
		skipBtn.setEnabled(false);
	}
	
	/**
	 * Changes one button, for events that should leave the other one alone.
	 */
	private void enableSkip()
	{
		skipBtn.setEnabled(true);
	}

	private void disablePlay()
	{
		playPauseBtn.setEnabled(false);
	}

	private void enablePlay()
	{
		playPauseBtn.setEnabled(true);
	}

	/**
	 * Child 1 of the switcher is shown while loading and child 0 otherwise. The indices follow the
	 * child order in the layout.
	 */
	private void showTrackLoading()
	{
		trackLoadingViewSwitcher.setDisplayedChild(1);
	}

	private void hideTrackLoading()
	{
		trackLoadingViewSwitcher.setDisplayedChild(0);
	}

	/**
	 * Turns service broadcasts into view updates by matching the action string; actions with no
	 * matching branch change nothing.
	 */
	private final class ServiceReceiver extends BroadcastReceiver
	{

		/**
		 * Read by onStart when registering; it lists fourteen service event actions.
		 */
		public IntentFilter intentFilter;

		public ServiceReceiver()
		{
			super();

			intentFilter = new IntentFilter();

			intentFilter.addAction("DorbevanService.event.AUDIO_PLAY");
			intentFilter.addAction("DorbevanService.event.AUDIO_PAUSE");
			intentFilter.addAction("DorbevanService.event.AUDIO_STOP");
			intentFilter.addAction("DorbevanService.event.TRACK_INFO_LOAD_START");
			intentFilter.addAction("DorbevanService.event.TRACK_INFO_LOADED");
			intentFilter.addAction("DorbevanService.event.TRACK_AUDIO_LOAD_START");
			intentFilter.addAction("DorbevanService.event.TRACK_AUDIO_LOADED");
			intentFilter.addAction("DorbevanService.event.NEXT_TRACK_INFO_LOAD_START");
			intentFilter.addAction("DorbevanService.event.NEXT_TRACK_AUDIO_LOAD_START");
			intentFilter.addAction("DorbevanService.event.TRACK_ONPROGRESS");
			intentFilter.addAction("DorbevanService.event.TRACK_COMPLETE");
			intentFilter.addAction("DorbevanService.event.NEW_MIX_LOAD_START");
			intentFilter.addAction("DorbevanService.event.NEW_MIX_LOADED");
			intentFilter.addAction("DorbevanService.event.NOTICE");

		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Update the view elements based on the player state
			if ("DorbevanService.event.TRACK_ONPROGRESS".equals(intent.getAction()))
			{
				updateTrackProgressBar(intent.getIntExtra("EXTRA_TRACK_PROGRESS", 0));
			}
			else if ("DorbevanService.event.AUDIO_PLAY".equals(intent.getAction()))
			{
				updatePlayPauseButton(true);
			}
			else if ("DorbevanService.event.AUDIO_PAUSE".equals(intent.getAction()))
			{
				updatePlayPauseButton(false);
			}
			else if ("DorbevanService.event.AUDIO_STOP".equals(intent.getAction()))
			{
				// Stop also resets the play icon; TRACK_COMPLETE below resets only the bar and the
				// track text.
				updatePlayPauseButton(false);

				updateTrackProgressBar(0);
				clearTrackInfo();
			}
			else if ("DorbevanService.event.TRACK_COMPLETE".equals(intent.getAction()))
			{
				updateTrackProgressBar(0);
				clearTrackInfo();
			}
			else if ("DorbevanService.event.TRACK_INFO_LOAD_START".equals(intent.getAction()))
			{
				// Both buttons are disabled here. TRACK_INFO_LOADED re-enables only skip, and play
				// waits for TRACK_AUDIO_LOADED.
				disablePlaybackButtons();
				showTrackLoading();
			}

			else if ("DorbevanService.event.TRACK_INFO_LOADED".equals(intent.getAction()))
			{
				// The track extra is checked before casting. Skip is re-enabled whether or not it
				// is present.
				if (intent.getSerializableExtra("EXTRA_TRACK") != null)
					setTrackInfo((Track) intent.getSerializableExtra("EXTRA_TRACK"));
				enableSkip();
			}
			else if ("DorbevanService.event.NEXT_TRACK_INFO_LOAD_START".equals(intent.getAction()))
			{
				// Prefetching the next track blocks only play; the skip button keeps its current
				// state.
				disablePlay();
				showTrackLoading();
			}
			else if ("DorbevanService.event.TRACK_AUDIO_LOAD_START".equals(intent.getAction()))
			{
				disablePlaybackButtons();
				showTrackLoading();
			}
			else if ("DorbevanService.event.TRACK_AUDIO_LOADED".equals(intent.getAction()))
			{
				setTrackDurationBar(intent.getIntExtra("EXTRA_TRACK_DURATION", 0));
				hideTrackLoading();
				enablePlaybackButtons();
			}
			else if ("DorbevanService.event.NEW_MIX_LOAD_START".equals(intent.getAction()))
			{
				// Disables both buttons and shows a cancelable progress dialog. Cancelling
				// restores the buttons and hides the loading view but sends nothing to the
				// service, so NEW_MIX_LOADED can still arrive and redraw the page.
				disablePlaybackButtons();
				showTrackLoading();

				// Display progress dialog to block UI while loading mix
				if (loadingDialog != null)
					loadingDialog.dismiss();
				loadingDialog = ProgressDialog.show(MixActivity.this, "", res.getString(R.string.loading));
				loadingDialog.setCancelable(true);
				loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface arg0)
					{
						// If user cancels dialog, allow playback buttons to
						// enable again
						enablePlaybackButtons();
						hideTrackLoading();
					}
				});
			}
			else if ("DorbevanService.event.NEW_MIX_LOADED".equals(intent.getAction()))
			{
				scrollContentToTop();
				if (loadingDialog != null)
				{
					loadingDialog.dismiss();
				}

				// The broadcast's mix replaces mCurrentMix before the redraw. Ads are then
				// requested again for the new page.
				mCurrentMix = (Mix) intent.getSerializableExtra("EXTRA_MIX");
				updateMixDisplay();
				loadAds();
			}
			else if ("DorbevanService.event.NOTICE".equals(intent.getAction()))
			{
				enableSkip();
			}
		}
	}
}
