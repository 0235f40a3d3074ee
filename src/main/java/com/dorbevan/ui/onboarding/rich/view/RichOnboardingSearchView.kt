/*
 * A text field for search input whose minimum query length and debounce delay come from SearchView
 * styleable attributes, falling back to 2 characters and 400 ms. The init block reads those
 * attributes when attrs is given, then attaches a SearchTextWatcher built over this view;
 * searchListener stays a NoOpSearchListener until a caller replaces it, as RichOnboardingView
 * does.
 */
package com.dorbevan.ui.onboarding.rich.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import com.dorbevan.R

import listeners.NoOpSearchListener
import listeners.SearchListener
import listeners.SearchTextWatcher

class RichOnboardingSearchView
constructor(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs, 0) {
    var minQueryLength = 2
    var debounceMillis: Int = 400
    private val handler: Handler = Handler(Looper.getMainLooper())

    var searchListener: SearchListener = NoOpSearchListener()

    // Declared above the init block, and Kotlin runs property initializers and init blocks in
    // declaration order, so textWatcher is already set when init attaches it.
    private val textWatcher = SearchTextWatcher(this)

    init {
        // When the view is created from code with null attrs, the defaults 2 and 400 stay in
        // place.
        attrs?.let {

            val typedArray = context.theme.obtainStyledAttributes(
                    attrs,
                    R.styleable.SearchView,
                    0, 0)

            try {
                // attribute indices 17 and 9 of the SearchView styleable
                minQueryLength = typedArray.getInteger(17, 2)
                debounceMillis = typedArray.getInteger(9, 400)
            } finally {
                // In finally so the typed array is released even if reading an attribute throws.
                typedArray.recycle()
            }
        }

        addTextChangedListener(textWatcher)
    }
}
