/*
 * Runs a six-page onboarding flow in a ViewPager. The last page handles login or signup. The
 * activity tracks which page is shown, so page-view events and saved state can report it. A
 * private FragmentStatePagerAdapter maps each live fragment to its position. The activity uses
 * that map to animate pages while scrolling, to pass image rectangles from one tutorial page to
 * the next, and to forward activity results to the login page. The page index is restored from the
 * saved Bundle, then updated in onPageSelected, which also logs the page view.
 */
package com.dorbevan.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dorbevan.R;
import com.dorbevan.api.tracking.events.EventObject;
import com.dorbevan.api.tracking.events.UIActions.PageViewEvent;
import com.dorbevan.ui.fragments.onboarding.ExploreOnboardingFragment;
import com.dorbevan.ui.fragments.onboarding.InitialOnboardingFragment;
import com.dorbevan.ui.fragments.onboarding.LoginOnboardingFragment;
import com.dorbevan.ui.fragments.onboarding.OnboardingFragmentBase;
import com.dorbevan.ui.fragments.onboarding.OverviewOnboardingFragment;
import com.dorbevan.ui.fragments.onboarding.PeopleOnboardingFragment;
import com.dorbevan.ui.fragments.onboarding.PlaylistOnboardingFragment;
import com.dorbevan.ui.interfaces.OnboardingInterface;
import com.dorbevan.ui.views.onboarding.CirclePageIndicator;

public class OnboardingActivity extends BaseActivity implements ViewPager.OnPageChangeListener, OnboardingInterface {

	private final static String CURRENT_PAGE_KEY = "current_page";
	/**
	 * The last index, NUM_PAGES - 1 = 5, is the login page, and several methods cast the fragment
	 * there to LoginOnboardingFragment.
	 */
	private static final int NUM_PAGES = 6;
	
	private int mCurrentPage = 0;

	private ViewPager mPager;
	private OnboardingPagerAdapter mPagerAdapter;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.onboarding_layout);
		
		if (savedInstanceState != null) {
			mCurrentPage = savedInstanceState.getInt(CURRENT_PAGE_KEY);
		}

		mPager = (ViewPager) findViewById(R.id.viewpager);
		mPagerAdapter = new OnboardingPagerAdapter(getFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		// Only pages next to the current one stay alive, so getRegisteredFragment can return null
		// for the rest, and every caller checks for that.
		mPager.setOffscreenPageLimit(1);
		
		if (getIntent().getBooleanExtra("com.dorbevan.scroll_to_login", false)) {
			// This jump happens before this activity is registered as the page listener, so
			// onPageSelected is not called for it and mCurrentPage is set here instead.
			mPager.setCurrentItem(NUM_PAGES - 1);
			mCurrentPage = NUM_PAGES - 1;
		}
		
		CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
		pageIndicator.setViewPager(mPager);
		pageIndicator.setOnPageChangeListener(this);
	}

	@Override protected boolean isLoginActivity() {
		return true;
	}
	

	/**
	 * Reports login or signup only when the last page is current and its fragment is registered;
	 * in every other case it reports the tutorial.
	 */
	@Override public String getPageName() {
		if (mCurrentPage == NUM_PAGES - 1 && mPagerAdapter.getRegisteredFragment(NUM_PAGES - 1) != null) {
			LoginOnboardingFragment fragment = ((LoginOnboardingFragment) mPagerAdapter.getRegisteredFragment(NUM_PAGES - 1));
			if (fragment.isInSignupMode()) {
				return "signup";
			} else {
				return "login";
			}
		}
		return "tutorial";
	}
	
	/**
	 * The login page gets a null section because getPageName already names it; an index outside 0
	 * to 5 falls back to the first page's name.
	 */
	private String getCurrentSubpage() {
		switch (mCurrentPage) {
		case 0:
			return "tutorial page 1";
		case 1:
			return "tutorial page 2";
		case 2:
			return "tutorial page 3";
		case 3:
			return "tutorial page 4";
		case 4: 
			return "tutorial page 5";
		case 5:		
			return null;
		}
		return "tutorial page 1";
	}
	

	/**
	 * If the page at index 2 is not alive yet, it gets the rectangle later, from getItem, which
	 * reads it off the page at index 1 when the page is created.
	 */
	@Override public void onOverviewImageLocationKnown(Rect imageRect) {
		// I'm not using any fancy communication methods here, but I'm going to assume everyone knows we only have 6 pages
		if (mPagerAdapter.getRegisteredFragment(2) != null)
			((PlaylistOnboardingFragment) mPagerAdapter.getRegisteredFragment(2)).setSourceImageRect(imageRect);
	}
	
	/**
	 * The same hand-off, one page later: the rectangle goes to index 3, which getItem otherwise
	 * seeds from index 2.
	 */
	@Override public void onProfileImageLocationKnown(Rect imageRect) {
		if (mPagerAdapter.getRegisteredFragment(3) != null)
			((PeopleOnboardingFragment) mPagerAdapter.getRegisteredFragment(3)).setSourceImageRect(imageRect);
	}


	@Override public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Gives each live page an offset relative to the viewport. At position 2 with offset 0.25,
	 * page 2 gets -0.25 and page 3 gets 0.75. Pages 4 and 5 further right get -1, and pages 0 and
	 * 1 further left get 1.
	 */
	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mPagerAdapter.getRegisteredFragment(position) != null)
			mPagerAdapter.getRegisteredFragment(position).setScrollOffset(-positionOffset);
		// The last page has no right-hand neighbour, so this bound check stops a lookup past the
		// end.
		if (position + 1 < mPagerAdapter.getCount() && mPagerAdapter.getRegisteredFragment(position + 1) != null)
			mPagerAdapter.getRegisteredFragment(position + 1).setScrollOffset(1.0f - positionOffset);
		
		for (int i = 0; i < mPagerAdapter.getCount(); i++) {
			if (i != position && i != (position + 1)) {
				if (position < i) {
					if (mPagerAdapter.getRegisteredFragment(i) != null)
						mPagerAdapter.getRegisteredFragment(i).setScrollOffset(-1f);
				} else {
					if (mPagerAdapter.getRegisteredFragment(i) != null)
						mPagerAdapter.getRegisteredFragment(i).setScrollOffset(1f);						
				}
			}
		}
	}

	@Override public void onSkipToLogin() {
		mPager.setCurrentItem(NUM_PAGES - 1, true);
	}
	
	@Override protected EventObject getPageViewEvent() {
		return new PageViewEvent(getPageName()).section(getCurrentSubpage());
	}

	/**
	 * The index is updated before logging so the event built by getPageViewEvent names the newly
	 * selected page.
	 */
	@Override public void onPageSelected(int position) {
		mCurrentPage = position;
		getPageViewEvent().log(getDorbevanApp());
	}

	/**
	 * Only the login page receives activity results; when it is not registered, the result goes
	 * nowhere.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPagerAdapter.getRegisteredFragment(NUM_PAGES - 1) != null)
			mPagerAdapter.getRegisteredFragment(NUM_PAGES - 1).onActivityResult(requestCode, resultCode, data);
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		outState.putInt(CURRENT_PAGE_KEY, mCurrentPage);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Each fragment is stored under its position when the pager instantiates it, whether new or
	 * restored, and removed when it is destroyed. The map therefore holds only live pages.
	 */
	private class OnboardingPagerAdapter extends FragmentStatePagerAdapter {
		SparseArray<OnboardingFragmentBase> registeredFragments = new SparseArray<OnboardingFragmentBase>();

		public OnboardingPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override public Fragment getItem(int pos) {
			switch (pos) {
			case 0:
				return new InitialOnboardingFragment();
			case 1:
				return new OverviewOnboardingFragment();
			case 2:
				// When the overview page is alive, its image rectangle seeds the new playlist
				// page; otherwise the page starts without one.
				if (mPagerAdapter.getRegisteredFragment(1) != null) {
					return PlaylistOnboardingFragment.newInstance(((OverviewOnboardingFragment) mPagerAdapter.getRegisteredFragment(1)).getImageRect());
				}				
				return new PlaylistOnboardingFragment();
			case 3:
				if (mPagerAdapter.getRegisteredFragment(2) != null) {
					return PeopleOnboardingFragment.newInstance(((PlaylistOnboardingFragment) mPagerAdapter.getRegisteredFragment(2)).getImageRect());
				}
				return new PeopleOnboardingFragment();
			case 4:
				return new ExploreOnboardingFragment();
			case 5:
				return new LoginOnboardingFragment();
			default:
				return new InitialOnboardingFragment();
			}
		}

		@Override public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			registeredFragments.put(position, (OnboardingFragmentBase) fragment);
			return fragment;
		}

		@Override public void destroyItem(ViewGroup container, int position, Object object) {
			registeredFragments.remove(position);
			super.destroyItem(container, position, object);
		}

		public OnboardingFragmentBase getRegisteredFragment(int position) {
			return registeredFragments.get(position);
		}
		
		@Override public int getCount() {
			return NUM_PAGES;
		}
	}

}
