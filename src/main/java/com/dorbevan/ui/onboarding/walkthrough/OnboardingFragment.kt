/*
 * Runs a six-page onboarding walkthrough in a ViewPager filled by OnboardingPagerAdapter, with a
 * CirclePageIndicator bound to the pager and this fragment registered as the indicator's page
 * listener. When a page is selected, it stores the index and sends a ScreenViewEvent naming the
 * screen and section. While the pager scrolls, it gives each page fragment a horizontal offset, so
 * neighbouring pages slide and the rest sit off screen. As OnboardingListener it lets child pages
 * jump to the last page or hand Rects to two specific pages. The selected index is kept across
 * recreation through the saved-state bundle.
 */
package com.dorbevan.ui.onboarding.walkthrough

import analytics.Analytics
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import com.dorbevan.DorbevanApp
import com.dorbevan.R
import com.dorbevan.view.drawer.SwipeControlDrawerLayout
import com.dorbevan.view.pager.CirclePageIndicator
import logging.Logger
import navigation.FragmentNavigationHelper
import onboarding.OnboardingListener
import onboarding.OnboardingViewModel
import onboardingadapter.OnboardingPagerAdapter
import onboardinglogin.LoginOnboardingFragment
import onboardingpages.PeopleOnboardingFragment
import onboardingpages.PlaylistOnboardingFragment
import screenevents.ScreenViewEvent

class OnboardingFragment : Fragment(), OnboardingListener, OnPageChangeListener {

	private lateinit var mPager : ViewPager
	private lateinit var mPagerAdapter : OnboardingPagerAdapter
	private var currentPage = 0

	override fun onCreate(savedInstanceState : Bundle?) {
		super.onCreate(savedInstanceState)
		// Writes a flag on SwipeControlDrawerLayout's companion rather than on an instance, so it
		// affects every drawer that reads it.
		SwipeControlDrawerLayout.swipeAllowed = false
		if (savedInstanceState != null)
			// Only the field is restored here; this class never moves mPager to this index.
			currentPage = savedInstanceState.getInt("current_page")
	}

	override fun onActivityCreated(savedInstanceState : Bundle?) {
		super.onActivityCreated(savedInstanceState)
		val viewModel = ViewModelProvider(this)[OnboardingViewModel::class.java]
	}

	override fun onCreateView(inflater : LayoutInflater,
							  container : ViewGroup?, savedInstanceState : Bundle?) : View? {
		val rootView = inflater.inflate(R.layout.onboarding_layout_old_view_pager, container, false)
		mPager = rootView.findViewById(R.id.viewpager)

		mPagerAdapter = OnboardingPagerAdapter(childFragmentManager, this)

		mPager.adapter = mPagerAdapter
		// With NUM_PAGES at 6 the limit is 5, so the pager keeps every other page attached instead
		// of destroying it off screen.
		mPager.offscreenPageLimit = NUM_PAGES - 1
		val circlePageIndicator = rootView.findViewById<CirclePageIndicator>(R.id.page_indicator)
		circlePageIndicator.setViewPager(mPager)
		// setViewPager runs first so the indicator is bound before this fragment is registered on
		// the indicator rather than on mPager.
		circlePageIndicator.setOnPageChangeListener(this)

		Logger.tag("CURRENT_STACK").log("OnboardingFragment")

		Analytics.record(FragmentNavigationHelper.from(this))

		return rootView
	}

	/**
	 * Index 5 is the login/signup page; true animates the scroll.
	 */
	override fun goToLastPage() {
		mPager.setCurrentItem(NUM_PAGES - 1, true)
	}

	override fun onPageScrollStateChanged(state : Int) {}

	/**
	 * For example, position 2 gives the screen name "tutorial" with page_section "tutorial page
	 * 3". Position 5 gives "signup" or "login" from LoginOnboardingFragment.isSignUp(), or
	 * "tutorial" when the adapter has no fragment there yet.
	 */
	override fun onPageSelected(position : Int) {
		currentPage = position
		Logger.tree.debug("Page selected $position")
		val screenViewEvent = ScreenViewEvent(when (currentPage) {
			NUM_PAGES -1 -> if (mPagerAdapter.getFragment(NUM_PAGES -1) != null) {
							// This is Logging in or Signing Up
				if (((mPagerAdapter.getFragment(NUM_PAGES
						- 1)) as LoginOnboardingFragment).isSignUp()) "signup" else "login"
			} else "tutorial"
			else -> "tutorial"
		})
		// Positions 0–4 map to "tutorial page n+1", position 5 adds no section, and any other
		// value falls back to page 1.
		when (currentPage) {
			0 -> screenViewEvent.properties.put("page_section", "tutorial page 1")
			1 -> screenViewEvent.properties.put("page_section", "tutorial page 2")
			2 -> screenViewEvent.properties.put("page_section", "tutorial page 3")
			3 -> screenViewEvent.properties.put("page_section", "tutorial page 4")
			4 -> screenViewEvent.properties.put("page_section", "tutorial page 5")
			5 -> {
			}
			else -> screenViewEvent.properties.put("page_section", "tutorial page 1")
		}
		screenViewEvent.send(DorbevanApp.getInstance())
	}

	/**
	 * Worked example: position 1 with offset 0.25 gives page 1 −0.25 and page 2 0.75. Page 0 gets
	 * −1 and pages 3–5 get 1.
	 */
	override fun onPageScrolled(position : Int, positionOffset : Float,
								positionOffsetPixels : Int) {
		// Set neighboring pages to horizontal slide off screen. Left most
		// page is position = 0. Right most page position = NUM_PAGES -1
		// Current page

		val currentAnimated = mPagerAdapter.fragments.get(position)
		currentAnimated?.applyOffset(-positionOffset)

		// Pages to the Right
		val nextPosition = position + 1
		// The last page has no right-hand neighbour.
		if (nextPosition < NUM_PAGES) {
			val nextAnimated = mPagerAdapter
				.getFragment(nextPosition)
			nextAnimated?.applyOffset(1 - positionOffset)
		}
		// All other pages, pushed fully off screen on their side
		var i = 0
		while (i < NUM_PAGES) {
			// These two pages were already offset above.
			if (i == position || i == nextPosition) {
				i++
				continue
			}
			val animatedFragment = mPagerAdapter.getFragment(i)
			if (position < i) animatedFragment?.applyOffset(1f) else animatedFragment
				?.applyOffset(-1f)
			i++
		}
	}

	override fun onSaveInstanceState(outState : Bundle) {
		outState.putInt("current_page", currentPage)
	}

	override fun setPeopleRect(rect : Rect) {
		// Index 3 is cast to PeopleOnboardingFragment; nothing happens when the adapter has no
		// fragment there.
		if (mPagerAdapter.getFragment(3) != null) (mPagerAdapter.getFragment(3) as PeopleOnboardingFragment).rect =
			rect
	}

	override fun setPlaylistRect(rect : Rect) {
		// Same as setPeopleRect, but for index 2 and PlaylistOnboardingFragment.
		if (mPagerAdapter.getFragment(2) != null) (mPagerAdapter.getFragment(2) as PlaylistOnboardingFragment).rect =
			rect
	}

	companion object {
		/**
		 * Also sets the last-page index (5) and the offscreen page limit.
		 */
		private const val NUM_PAGES = 6
	}
}
