/*
 * Keeps a header floating above the list that slides out of view as the rows move up and slides
 * back as they move down. The real header is added to the root view. A blank placeholder of the
 * same height is handed to the base class as the list header, so the first row starts below the
 * real one. Layout listeners keep the placeholder height, the empty view's top margin and the
 * clamp bound equal to the real header's height. onViewCreated and onActivityCreated must run
 * before setHeaderView, because it uses the root view, the empty container and the list.
 */
package com.dorbevan.ui.fragments;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.dorbevan.R;

import timber.log.Timber;

/**
 * Shared scroll state lives in the outer fields, so the scroll listener, the data-change animation
 * and the touch handler all read and write the same mHeaderYTranslate.
 */
public abstract class QuickReturnListFragment extends BaseListFragment {

	protected ViewGroup mRootView;
	private View mHeaderView;
	private int mHeaderHeight;
	private View mHeader;
	private int mCachedVerticalScrollRange = 0;
	private int mScrollY;
	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;
	private final int mState = STATE_ONSCREEN;
	private final int mMinRawY = 0;
	private ViewGroup mEmptyContainer;
	private int mPrevFirstVisibleItemTopPosition;
	private int mPrevFirstVisibleItem;
	/**
	 * Current header offset in pixels, kept between minus mHeaderHeight and zero by the scroll
	 * listener.
	 */
	private int mHeaderYTranslate;
	private ValueAnimator translationAnimator;
	private ListView mListView;
	private TranslateAnimation anim;


	@Override
	public void setHeaderView(View newHeader) {
		// The placeholder has no content and only reserves space; its height is fixed later, once
		// the real header has been laid out.
		mHeader = new View(getActivity());
		mHeaderView = newHeader;
		mRootView.addView(mHeaderView);
		super.setHeaderView(mHeader);
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				mHeaderHeight = mHeaderView.getHeight();
				Timber.v("###headerHeight### height reported as: %d", mHeaderHeight);
				// Only acts when the heights differ, so later layout passes with an unchanged
				// height do nothing.
				if(mHeader != null && mHeader.getHeight() != mHeaderHeight) {
					Timber.v("###headerHeight### setting header");
					mHeader.getLayoutParams().height = mHeaderHeight;

					((FrameLayout.LayoutParams) mEmptyContainer.getLayoutParams()).topMargin = mHeaderHeight;
					// Passed to the base class again so the list picks up the placeholder's new
					// height.
					QuickReturnListFragment.super.setHeaderView(mHeader);
				}
			}
		});
		mListView.setOnScrollListener(new QuickReturnListScrollListener());
	}

	/**
	 * Animates the header, and the list with it, from the current offset back to zero over 200 ms,
	 * so a hidden header reappears when the data changes.
	 */
	protected void onDataSetChanged() {
		if(mHeaderYTranslate != 0) {
			translationAnimator = ValueAnimator.ofInt(mHeaderYTranslate, 0);
			translationAnimator.setDuration(200);
			translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mHeaderYTranslate = (int)animation.getAnimatedValue();
					if(mHeaderView != null) {
						mHeaderView.setTranslationY(mHeaderYTranslate);
						mListView.setTranslationY(mHeaderYTranslate);
					}
				}
			});
			translationAnimator.start();
		}
	}

	private class QuickReturnListScrollListener extends PaginationScrollListener {
		private int fakeScrollCount;
		private int step;
		private boolean scrollingDown;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

			// Detect scroll direction
			if (mListView.getChildCount() > 0) {
				int firstChildTop = mListView.getChildAt(0).getTop();

				if(mPrevFirstVisibleItem < firstVisibleItem) {
					scrollingDown = false;
					// When the first visible row changes, child tops belong to different rows and
					// can't be compared, so the last measured step is scaled by how many row
					// changes happened in a row. With step 15, the first change moves 15 and the
					// second moves 30.
					fakeScrollCount++;
					mHeaderYTranslate -= fakeScrollCount * step;
				} else if(mPrevFirstVisibleItem > firstVisibleItem) {
					scrollingDown = true;
					fakeScrollCount++;
					mHeaderYTranslate += fakeScrollCount * step;
				} else if (mPrevFirstVisibleItemTopPosition > firstChildTop) {
					scrollingDown = false;
					fakeScrollCount = 0;
					// Same row as before, so the change in its top is the real scroll distance. A
					// top going from -10 to -25 gives step 15 and shifts the header up by 15.
					step = mPrevFirstVisibleItemTopPosition - firstChildTop;
					mHeaderYTranslate -= step;
				} else if (mPrevFirstVisibleItemTopPosition < firstChildTop) {
					scrollingDown = true;
					fakeScrollCount = 0;
					step = firstChildTop - mPrevFirstVisibleItemTopPosition;
					mHeaderYTranslate += step;
				}

				mPrevFirstVisibleItemTopPosition = firstChildTop;
				mPrevFirstVisibleItem = firstVisibleItem;

				// With a 120 px header, an offset of -130 becomes -120 and +5 becomes 0.
				mHeaderYTranslate = Math.max(-mHeaderHeight, Math.min(mHeaderYTranslate, 0));

				mHeaderView.setTranslationY(mHeaderYTranslate);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView = getListView();
		mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Refreshes the clamp bound on each list layout, using the header view set by
				// setHeaderView.
				mHeaderHeight = mHeaderView.getHeight();
			}
		});
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(translationAnimator != null && translationAnimator.isRunning()) {
					// end() jumps the animator to its final value of zero, so a touch shows the
					// header fully at once; returning false still lets the list handle the touch.
					translationAnimator.end();
				}

				return false;
			}
		});
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		mRootView = (ViewGroup) rootView;
		// Stored as a ViewGroup; setHeaderView later shifts it down by the header height.
		mEmptyContainer = (ViewAnimator) rootView.findViewById(R.id.mix_list_empty_view_animator);
	}
}
