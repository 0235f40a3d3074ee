/*
 * Shows a sample playlist on an onboarding page, scaled to fit a placeholder view, and moves a
 * floating copy of the mix artwork from its place in the list toward a source rectangle as the
 * page scrolls. onCreateView inflates the layout, builds the hidden floating image and registers a
 * two-pass pre-draw listener. The first pass sizes and scales the list to the stub's height. The
 * second measures the mix and user artwork relative to the root, centers the list and places the
 * floating view. onScrollChange then feeds the scroll offset to updateFloatingMixView, which does
 * nothing until the second pass has set mMixImageRect.
 */
package com.dorbevan.ui.fragments.onboarding;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorbevan.R;
import com.dorbevan.ui.views.onboarding.DumbScrollView;

import timber.log.Timber;

public class PlaylistOnboardingFragment extends OnboardingFragmentBase {
	private View mMixArt;
	private View mUserArt;
	private DumbScrollView mPlaylistView;
	private View playlistStub;// used to adjust the scroll view's size and contents like scaling
	private FrameLayout mFloatingView;
	private static final String SOURCE_IMAGE_RECT = "rect";
	/**
	 * Target rectangle the floating mix image grows toward at offset 1; when null the image keeps
	 * scale 1.
	 */
	private Rect mSourceImageRect;
	private Rect mMixImageRect;
	private Rect mUserImageRect;
	private ViewGroup mRootView;

	/**
	 * The rect travels in the arguments bundle and is read back in onCreate.
	 */
	public static PlaylistOnboardingFragment newInstance(Rect sourceImageRect) {
		PlaylistOnboardingFragment frag = new PlaylistOnboardingFragment();

		Bundle args = new Bundle();
		args.putParcelable(SOURCE_IMAGE_RECT, sourceImageRect);
		frag.setArguments(args);
		return frag;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewGroup) inflater.inflate(R.layout.onboarding_playlist_layout, container, false);
		mPlaylistView = (DumbScrollView) mRootView.findViewById(R.id.sample_mix_Scrollview);
		playlistStub = mRootView.findViewById(R.id.stub);
		mPlaylistView.setScrollingEnabled(false);

		mMixArt = mRootView.findViewById(R.id.mix_art);
		mUserArt = mRootView.findViewById(R.id.list_item_user_avatar);
		// Added to the root last, so it draws above the list; it stays invisible until
		// onScrollChange sees an offset strictly between 0 and 1.
		mFloatingView = new FrameLayout(getActivity());

		ImageView floatingMixImage = new ImageView(getActivity());
		floatingMixImage.setImageResource(R.drawable.onboarding_mix_art3);
		floatingMixImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		mFloatingView.setVisibility(View.INVISIBLE);
		mFloatingView.addView(floatingMixImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mRootView.addView(mFloatingView);

		// The shorter screen side becomes the list width, so landscape does not widen the list.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		final int screenWidth = size.x;
		final int screenHeight = size.y;

		// first pass sizes and scales the list, second pass measures the image positions
		mPlaylistView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean mHasSetParams = false;
			@Override
			public boolean onPreDraw() {
				if(mHasSetParams) {
					// Removed here so the measuring pass runs once; the first pass leaves it
					// attached so it runs again after relayout.
					mPlaylistView.getViewTreeObserver().removeOnPreDrawListener(this);

					int[] mixLoc = new int[2];
					int[] userLoc = new int[2];
					int[] rootViewLocation = new int[2];
					int[] playlistLocation = new int[2];
					mMixArt.getLocationOnScreen(mixLoc);
					mUserArt.getLocationOnScreen(userLoc);
					mRootView.getLocationOnScreen(rootViewLocation);
					mPlaylistView.getLocationOnScreen(playlistLocation);
					mMixImageRect = new Rect();
					mUserImageRect = new Rect();
					// Positions are made relative to the root; width and height are multiplied by
					// the list's scale because getWidth reports the unscaled size.
					mMixImageRect.left = mixLoc[0] - rootViewLocation[0];
					mMixImageRect.top = mixLoc[1] - rootViewLocation[1];
					mMixImageRect.right = (int) (mMixImageRect.left + mMixArt.getWidth() * mPlaylistView.getScaleX());
					mMixImageRect.bottom = (int) (mMixImageRect.top + mMixArt.getHeight() * mPlaylistView.getScaleY());

					mUserImageRect.left = userLoc[0] - rootViewLocation[0];
					mUserImageRect.top = userLoc[1] - rootViewLocation[1];
					mUserImageRect.right = (int) (mUserImageRect.left + mUserArt.getWidth() * mPlaylistView.getScaleX());
					mUserImageRect.bottom = (int) (mUserImageRect.top + mUserArt.getHeight() * mPlaylistView.getScaleY());
					// The listener gets this same Rect instance, so the vertical shift applied
					// below also changes what it holds.
					mInterface.onProfileImageLocationKnown(mUserImageRect);
					if(playlistStub.getHeight() > mPlaylistView.getHeight()) {
						// For example a stub 800 high and a list 600 high give yOffset 100,
						// centering the list. The int fields take the float through compound
						// assignment, which truncates.
						float yOffset = (playlistStub.getHeight() - mPlaylistView.getHeight()) / 2.0f;
						mPlaylistView.setTranslationY(yOffset);
						mMixImageRect.top += yOffset;
						mMixImageRect.bottom += yOffset;
						mUserImageRect.top += yOffset;
						mUserImageRect.bottom += yOffset;
					} else if(playlistStub.getHeight() < mPlaylistView.getHeight()) {
						// The list was scaled in the first pass, so its scaled height is used:
						// height 800 at scale 0.75 in a 600 stub gives offset 0.
						float yOffset = (playlistStub.getHeight() - mPlaylistView.getScaleY() * mPlaylistView.getHeight()) / 2.0f;
						mPlaylistView.setTranslationY(yOffset);
						mMixImageRect.top += yOffset;
						mMixImageRect.bottom += yOffset;
						mUserImageRect.top += yOffset;
						mUserImageRect.bottom += yOffset;
					}
					// The cast assumes the root layout is a RelativeLayout; these params are
					// applied by the setLayoutParams call inside updateFloatingMixView.
					RelativeLayout.LayoutParams floatingViewParams = (RelativeLayout.LayoutParams) mFloatingView.getLayoutParams();

					floatingViewParams.leftMargin = mMixImageRect.left;
					floatingViewParams.topMargin = mMixImageRect.top;

					floatingViewParams.width = mMixImageRect.width();
					floatingViewParams.height = mMixImageRect.height();

					// Offset 0 gives scale 1 and no translation, so the floating view sits exactly
					// over the mix art.
					updateFloatingMixView(0f);
				} else {
					// Full content height: the inner list's height plus its vertical margins and
					// the scroll view's vertical padding.
					int playlistListHeight = mPlaylistView.findViewById(R.id.playlistLinearLayout).getHeight() +
							((FrameLayout.LayoutParams)mPlaylistView.findViewById(R.id.playlistLinearLayout).getLayoutParams()).topMargin +
							((FrameLayout.LayoutParams)mPlaylistView.findViewById(R.id.playlistLinearLayout).getLayoutParams()).bottomMargin +
							mPlaylistView.getPaddingTop() + mPlaylistView.getPaddingBottom();
					// For example a stub 600 high and content 800 high give 0.75.
					float scaleFactor = (float) playlistStub.getHeight() / (float) playlistListHeight;

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlaylistView.getLayoutParams();
					params.height = playlistListHeight;

					// force the list to be the size of the screen
					if(playlistListHeight < playlistStub.getHeight()) {
						params.width = screenWidth < screenHeight ? screenWidth : screenHeight;
						mPlaylistView.setLayoutParams(params);
					} else {
						// Width is divided by the scale so that after scaling it spans the screen
						// side again: 1080 / 0.75 = 1440, shown as 1080. The pivot at the top
						// keeps the top edge in place while shrinking.
						params.width = (int) ((screenWidth < screenHeight ? screenWidth : screenHeight) / scaleFactor);
						mPlaylistView.setLayoutParams(params);
						mPlaylistView.setPivotY(0);
						mPlaylistView.setPivotX(mPlaylistView.getWidth() / 2.0f);
						mPlaylistView.setScaleX(scaleFactor);
						mPlaylistView.setScaleY(scaleFactor);
					}

					mHasSetParams = true;
				}
				// Returning true lets drawing go on; the next pre-draw runs the measuring pass.
				return true;
			}
		});
		return mRootView;
	}

	/**
	 * Interpolates linearly from the mix rect at offset 0 to the source rect at offset 1. The axis
	 * with the smaller scale is shrunk until the box is square. Example: mix 200x100, source
	 * 300x300 gives xScale 1.5 and yScale 3, so width goes 200 to 100 and at offset 1 the 100x100
	 * box is scaled by 3 to 300x300.
	 */
	private void updateFloatingMixView(float offset) {
		if(mFloatingView != null && mMixImageRect != null) {
			float childHeight = mMixImageRect.height();
			float childWidth = mMixImageRect.width();
			float finalScale;
			if(mSourceImageRect != null) {
				float xScale;
				xScale = mSourceImageRect.width() / (float) mMixImageRect.width();
				float yScale;
				yScale = mSourceImageRect.height() / (float) mMixImageRect.height();
				if(xScale > yScale) {
					childHeight = mMixImageRect.height() - (mMixImageRect.height() - mMixImageRect.width()) * offset;
					finalScale = xScale;
				} else {
					childWidth = mMixImageRect.width() - (mMixImageRect.width() - mMixImageRect.height()) * offset;
					finalScale = yScale;
				}
			} else {
				finalScale = 1.0f;
			}
			// At offset 1 the translation moves the view left by these amounts; mFragmentWidth
			// from the base class is added to the horizontal shift.
			float finalPivotX = mMixImageRect.left + mFragmentWidth - (mSourceImageRect != null ? mSourceImageRect.left : 0);
			float finalPivotY = mMixImageRect.top - (mSourceImageRect != null ? mSourceImageRect.top : 0);
			// A top-left pivot keeps the scale from moving the corner, so only the translation
			// sets the position.
			mFloatingView.setPivotX(0);
			mFloatingView.setPivotY(0);
			float scale = 1.0f - (1.0f - finalScale) * offset;
			mFloatingView.setScaleX(scale);
			mFloatingView.setScaleY(scale);
			mFloatingView.setTranslationX(-offset * finalPivotX);
			mFloatingView.setTranslationY(-offset * finalPivotY);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFloatingView.getLayoutParams();
			params.height = (int) childHeight;
			params.width = (int) childWidth;
			mFloatingView.setLayoutParams(params);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null) {
			if(getArguments().containsKey(SOURCE_IMAGE_RECT)) {
				mSourceImageRect = getArguments().getParcelable(SOURCE_IMAGE_RECT);
			}
		}
	}

	/**
	 * Takes effect on the next updateFloatingMixView call.
	 */
	public void setSourceImageRect(Rect r) {
		mSourceImageRect = r;
	}

	@Override
	protected void onScrollChange(float offset) {
		super.onScrollChange(offset);
		Timber.d("PlaylistOnboardingFragment offset: %f", offset);
		float clampedOffset = Math.max(offset, 0.0f);
		// The real mix art is shown at offset 0, at 1 and outside that range, and the floating
		// copy only in between.
		if(offset > 0.0f && offset < 1.0f && mFloatingView != null && mMixArt != null) {
			mFloatingView.setVisibility(View.VISIBLE);
			mMixArt.setVisibility(View.INVISIBLE);
			updateFloatingMixView(clampedOffset);
		} else if(mFloatingView != null && mMixArt != null) {
			mFloatingView.setVisibility(View.INVISIBLE);
			mMixArt.setVisibility(View.VISIBLE);
		}
		// Negative offsets hide the user avatar.
		if(offset < 0) {
			mUserArt.setVisibility(View.INVISIBLE);
		} else {
			mUserArt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Null until the second pre-draw pass has measured the layout.
	 */
	public Rect getImageRect() {
		return mUserImageRect;
	}
}
