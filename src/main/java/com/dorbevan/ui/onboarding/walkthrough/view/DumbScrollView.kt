/*
 * A ScrollView whose scrolling can be switched off at runtime through setScrollingEnabled. While
 * disabled, it neither intercepts touches from its children nor accepts the opening ACTION_DOWN of
 * a gesture.
 */
package com.dorbevan.ui.onboarding.walkthrough.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class DumbScrollView : ScrollView {
	constructor(context : Context?, attrs : AttributeSet?) : super(
		context, attrs, 0
	)

	private var scrollingEnabled = true
	override fun onInterceptTouchEvent(ev : MotionEvent) : Boolean {
		return if (!scrollingEnabled) {
			false
		} else super.onInterceptTouchEvent(ev)
	}

	@SuppressLint("ClickableViewAccessibility")
	override fun onTouchEvent(ev : MotionEvent) : Boolean {
		// Returning false on ACTION_DOWN declines the gesture, so the view receives none of its
		// later events.
		return if (ev.action == MotionEvent.ACTION_DOWN && !scrollingEnabled) {
			scrollingEnabled
		} else super.onTouchEvent(ev)
	}

	fun setScrollingEnabled(scrollable : Boolean) {
		scrollingEnabled = scrollable
	}
}
