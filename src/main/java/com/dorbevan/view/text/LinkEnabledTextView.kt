/*
 * Turns names wrapped in @ markers into clickable spans. linkifyText strips the markers and
 * records each name's range, then attaches spans whose clicks go to the listener set through
 * setOnTextLinkClickListener. Every link it creates has the PROFILE type.
 */
package com.dorbevan.view.text

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import h7.LinkClickListener

import java.util.regex.Pattern

class LinkEnabledTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    var screenNamePattern: Pattern
    var spans: ArrayList<LinkRange> = ArrayList()
    var mListener: LinkClickListener? = null

    init {
        // The character class allows spaces, so a match is 2 to 22 characters between two @ signs.
        this.screenNamePattern = Pattern.compile("(@[\\S ]{2,22}@)", 34)
    }

    fun linkifyText(text: String) {
        // Replaced on each call, so ranges from earlier text are dropped.
        spans = ArrayList()

        val message = SpannableStringBuilder(text)
        val linkRanges = spans
        val pattern = screenNamePattern
        val linkType = LinkType.PROFILE
        val matcher = pattern.matcher(message)

        while (matcher.find()) {
            val matchStart = matcher.start()
            val linkRange = LinkRange()

            // Strip the surrounding @ markers and keep the name between them
            message.delete(matchStart, matchStart + 1)

            // end() still refers to the text before the first delete. For "hi @bob@ x" the match
            // spans 3 to 8; removing the leading @ moves the trailing @ to 6, which delete(6, 7)
            // removes, leaving "bob" at 3 to 6.
            val matchEnd = matcher.end()
            message.delete(matchEnd - 2, matchEnd - 1)

            linkRange.text = message.subSequence(matchStart, matchEnd - 2)
            linkRange.span = LinkSpan(linkRange.text.toString(), linkType)
            linkRange.start = matchStart
            linkRange.end = matchEnd - 2

            linkRanges.add(linkRange)
            // Re-binds the matcher to the shortened text and resumes after the name, so the
            // stripped text is not searched again.
            matcher.reset(message).region(matchEnd - 2, message.length)
        }

        var linkRange2: LinkRange
        var i: Int = 0
        while (spans.size > i) {
            linkRange2 = spans[i]
            i++
            message.setSpan(linkRange2.span, linkRange2.start, linkRange2.end, 33)
        }

        setText(message)
    }

    fun setOnTextLinkClickListener(listener: LinkClickListener?) {
        mListener = listener
    }

    inner class LinkSpan(private val text: String, private val type: LinkType) : ClickableSpan() {

        override fun onClick(widget: View) {
            // Clicks are ignored while no listener is set.
            if (mListener != null) {
                mListener!!.onTextLinkClick(widget, text, type)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.setARGB(255, 89, 178, 161)
            ds.isFakeBoldText = true
            ds.isUnderlineText = false
        }
    }

    class LinkRange {
        var text: CharSequence? = null
        var span: LinkSpan? = null
        var start: Int = 0
        var end: Int = 0
    }

    enum class LinkType {
        PROFILE,
        TRACK,
        MIX
    }
}
