/*
 * Builds the overview page, where a grid of square tiles is fitted inside the device-frame image
 * once layout is known. On the first pre-draw it sizes the grid from the frame drawable and its
 * image matrix and makes every tile half the grid width. It then computes a rectangle for the tile
 * at index 2, relative to the root, and passes it to the host's onboarding interface. Scrolling
 * shrinks the tiles for positive offsets and hides that tile for negative ones.
 */
package com.dorbevan.ui.fragments.onboarding;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.dorbevan.R;
import com.dorbevan.util.Utils;

/**
 * A {@link OnboardingFragmentBase} to animate Overview
 */
public class OverviewOnboardingFragment extends OnboardingFragmentBase {

	private GridLayout mGridlayout;
	private ImageView mDeviceFrame;
	private Rect mMixImageRect;
	private ViewGroup mRootView;
	private View mMixTile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewGroup) inflater.inflate(R.layout.onboarding_overview_layout, container, false);

		mGridlayout = (GridLayout) mRootView.findViewById(R.id.grid_layout);
		mDeviceFrame = (ImageView) mRootView.findViewById(R.id.nexus);

		// Deferred to the first pre-draw so the image matrix and screen positions come from a
		// finished layout. The listener removes itself, so this runs once.
		mGridlayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mGridlayout.getViewTreeObserver().removeOnPreDrawListener(this);

				mMixImageRect = new Rect();

				int[] mixLocationOnScreen = new int[2];
				int[] rootViewLocationOnScreen = new int[2];
				View mixTile = mGridlayout.getChildAt(2);


				// Positions are read before the new sizes are applied, so they describe the grid's
				// previous layout.
				mGridlayout.getLocationOnScreen(mixLocationOnScreen);
				mRootView.getLocationOnScreen(rootViewLocationOnScreen);

				ViewGroup.LayoutParams layoutParams = mGridlayout.getLayoutParams();

				// Establish the size of the internal-screen from the drawable dimensions
				float[] matrixValues = new float[9];
				mDeviceFrame.getImageMatrix().getValues(matrixValues);
				float horizontalScale = matrixValues[Matrix.MSCALE_X];
				float verticalScale = matrixValues[Matrix.MSCALE_Y];
				Drawable drawable = mDeviceFrame.getDrawable();
				float horizontalBorder = 30;
				float topBorder = 55;
				float bottomBorder = 70;
				int drawableWidth = drawable.getIntrinsicWidth() - (int) horizontalBorder;
				int drawableHeight = drawable.getIntrinsicHeight() - (int) topBorder - (int) bottomBorder;
				int scaledWidth = Math.round(drawableWidth * horizontalScale);
				int scaledHeight =  Math.round(drawableHeight * verticalScale);

				float widthRatio = 0.9024f;
				float heightRatio = 0.88f;

				// A 500 px tall drawable at vertical scale 2 gives a grid height of 880.
				layoutParams.height = (int) (drawable.getIntrinsicHeight() * verticalScale * heightRatio);
				layoutParams.width = (int) (drawable.getIntrinsicWidth() * horizontalScale * widthRatio);

				int padding = Utils.dpToPx(90);
				// Two tiles span the grid width: a 600 px wide grid gives 300 px tiles.
				int tileSize = (int) (layoutParams.width / 2f);

				// Set the grid layout to appropriate dimensions
				mGridlayout.setLayoutParams(layoutParams);

				for (int i = 0; i < mGridlayout.getChildCount(); i++) {
					View child = mGridlayout.getChildAt(i);

					ViewGroup.LayoutParams gridLayoutParams = child.getLayoutParams();
					gridLayoutParams.width = tileSize;
					gridLayoutParams.height = tileSize;

					child.setLayoutParams(gridLayoutParams);
				}
				mixTile = mGridlayout.getChildAt(2);

				// Calculate region to render the mix image
				mMixImageRect.left = mixLocationOnScreen[0] - rootViewLocationOnScreen[0] + padding - tileSize;
				// Left is the grid's x relative to the root, plus padding, minus one tile: a grid
				// at x 200 with 180 px padding and 300 px tiles gives 80. Top is the grid's
				// relative y, minus half the growth from the current to the new grid height, plus
				// one tile. The rect is one tile square.
				mMixImageRect.top = (int) (mixLocationOnScreen[1] - rootViewLocationOnScreen[1] - (layoutParams.height - mGridlayout.getHeight()) / 2f + tileSize);
				mMixImageRect.right = mMixImageRect.left + tileSize;
				mMixImageRect.bottom = mMixImageRect.top + tileSize;

				mMixTile = mixTile;
				mInterface.onOverviewImageLocationKnown(mMixImageRect);
				return true;
			}
		});

		return mRootView;
	}

	@Override
	protected void onScrollChange(final float scrollOffset) {
		super.onScrollChange(scrollOffset);

		// Shrink the squares as the page scrolls away
		float transitionSection = Math.max(scrollOffset, 0);

		for (int i = 0; i < mGridlayout.getChildCount(); i++) {
			View child = mGridlayout.getChildAt(i);
			child.setScaleX(1 - transitionSection);
			child.setScaleY(1 - transitionSection);
		}
		// At offset 0.3 each tile scales to 0.7. Below zero the tiles stay full size but the mix
		// tile is hidden, and it shows again at zero or above.
		if (scrollOffset < 0 && mMixTile != null) {
			mMixTile.setVisibility(View.INVISIBLE);
		} else if (mMixTile != null) {
			mMixTile.setVisibility(View.VISIBLE);
		}
	}

	public Rect getImageRect() {
		return mMixImageRect;
	}
}
