/*
 * Shares scroll and layout behavior across the onboarding pages. setScrollOffset stores the offset
 * and calls the overridable onScrollChange, which by default fades the title and summary;
 * subclasses add their own animation, mostly calling super first. onCreate takes the host activity
 * as the onboarding interface. onViewCreated styles the optional title and summary, records the
 * view width on the first pre-draw, and moves the page's view among its siblings so the pages sit
 * in a fixed sequence.
 */
package com.dorbevan.ui.fragments.onboarding;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dorbevan.R;
import com.dorbevan.commons.ui.fonts.FontProvider;
import com.dorbevan.ui.fragments.BaseFragment;
import com.dorbevan.ui.interfaces.OnboardingInterface;

/**
 * A base class for all of OnboardingFragments to define some common callback methods
 */
public abstract class OnboardingFragmentBase extends BaseFragment {

	/**
	 * Zero until the first pre-draw after onViewCreated. Subclasses scale slide distances by it.
	 */
	protected int mFragmentWidth;
	protected OnboardingInterface mInterface;
	private float mScrollOffset;
	private TextView mTitle;
	private TextView mSummary;

	public void setScrollOffset(float scrollOffset) {
		mScrollOffset = scrollOffset;
		onScrollChange(mScrollOffset);
	}

	protected void onScrollChange(final float scrollOffset) {
		// Fade the title and summary as the page scrolls away
		float descriptionAlpha = 1 - Math.abs(scrollOffset) * 0.8f;
		// Alpha falls with the offset's magnitude on either side: offset 0.5 or -0.5 gives 0.6,
		// and 1 gives 0.2. Within -1..1 the text never goes fully transparent.
		if (mTitle != null && mSummary != null) {
			mTitle.setAlpha(descriptionAlpha);
			mSummary.setAlpha(descriptionAlpha);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A host that does not implement the interface only gets a printed stack trace, and
		// mInterface stays null.
		if (getActivity() instanceof OnboardingInterface) {
			mInterface = (OnboardingInterface) getActivity();
		} else {
			try {
				throw new Exception(getActivity().getClass().getCanonicalName() + " must implement OnboardingInterface");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mTitle = (TextView) view.findViewById(R.id.onboarding_title);
		mSummary = (TextView) view.findViewById(R.id.onboarding_summary);

		// Not every layout has a title and summary
		if (mTitle != null && mSummary != null) {
			FontProvider.setFont(FontProvider.Font.EXTRABOLD, mTitle);
			FontProvider.setFont(FontProvider.Font.LIGHT, mSummary);
			mTitle.setTextColor(ContextCompat.getColor(view.getContext(), R.color.eight_blue));
			mSummary.setTextColor(ContextCompat.getColor(view.getContext(), R.color.eight_blue));
		}

		// To gain the width of the fragment
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removing the listener first makes this run once, and returning true lets that
				// frame draw.
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				mFragmentWidth = view.getWidth();
				return true;
			}
		});

		ensureCorrectFragmentOrder(view);
	}

	/**
	 * Manually enforcing the order of the fragment views within their parent
	 */
	private void ensureCorrectFragmentOrder(final View view) {
		if (view.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) view.getParent();
			int desiredFragmentOrder = getDesiredFragmentOrder(view, parent);
			int currentIndexInParent = getCurrentIndexInParent(parent, view);
			// -1 means leave the view in place. Example: overview at 3 with playlist at 1 gives
			// desired 1, so it moves from 3 to 1. If playlist at 1 must follow overview at 2,
			// desired is 3, lowered to 2 because removing index 1 shifts overview down to 1.
			if (desiredFragmentOrder != -1 && desiredFragmentOrder != currentIndexInParent) {
				// When we're moving an item forward in the parent child list, the indexes shift
				if (currentIndexInParent < desiredFragmentOrder) {
					desiredFragmentOrder -= 1;
				}

				parent.removeViewAt(currentIndexInParent);
				parent.addView(view, desiredFragmentOrder);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					// Manually invalidating the parent below API 19
					parent.requestLayout();
					parent.invalidate();
				}

			}
		}
	}

	/**
	 * Finds each neighbor page root by id in the same parent and derives this page's target index
	 * from them. Returns -1 when the page has no rule or no neighbor to anchor on.
	 */
	private int getDesiredFragmentOrder(final View view, final ViewGroup parent) {
		View parentPlaylistFragment = parent.findViewById(R.id.playlist_layout_root);
		View parentOverviewFragment = parent.findViewById(R.id.overview_layout_root);
		View parentPeopleFragment = parent.findViewById(R.id.people_layout_root);
		View parentExploreFragment = parent.findViewById(R.id.explore_layout_root);

		// Each page takes the slot right after its predecessor when present, and otherwise its
		// successor's slot so it lands just before it. Overview only has a successor rule and
		// explore only a predecessor rule.
		switch (view.getId()) {
			case R.id.initial_layout_root: // Initial shouldn't be moved ever
				return -1;
			case R.id.account_layout_root: // Account shouldn't be moved ever
				return -1;
			case R.id.overview_layout_root: // Overview should always be before Playlist
				if (parentPlaylistFragment != null) {
					return getCurrentIndexInParent(parent, parentPlaylistFragment);
				}
				break;
			case R.id.playlist_layout_root:
				// Playlist goes after Overview, otherwise before People
				if (parentOverviewFragment != null) {
					return getCurrentIndexInParent(parent, parentOverviewFragment) + 1;
				} else if (parentPeopleFragment != null) {
					return getCurrentIndexInParent(parent, parentPeopleFragment);
				}
				break;
			case R.id.people_layout_root:
				// People goes after Playlist, otherwise before Explore
				if (parentPlaylistFragment != null) {
					return getCurrentIndexInParent(parent, parentPlaylistFragment) + 1;
				} else if (parentExploreFragment != null) {
					return getCurrentIndexInParent(parent, parentExploreFragment);
				}
				break;
			case R.id.explore_layout_root:
				if (parentPeopleFragment != null) {
					return getCurrentIndexInParent(parent, parentPeopleFragment) + 1;
				}
				break;
		}

		return -1;
	}

	/**
	 * Matches by view id rather than identity and returns the first child with that id, or -1 when
	 * none matches.
	 */
	private int getCurrentIndexInParent(final ViewGroup parent, final View fragment) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i).getId() == fragment.getId()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public String getPageName() {
		return "do_not_track";
	}
}
