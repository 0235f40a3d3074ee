/*
 * Inflates a badge layout into this frame and styles its text view from a designation key, read
 * from XML attributes at construction or set later through setDesignation. The key picks a
 * background color, a text color and a label string from three parallel lookups. A key outside
 * those lookups leaves the badge with transparent colors and no text.
 */
package com.dorbevan.view.text

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import c0.CompatResources

import com.dorbevan.R

import v2.FontUtils

import y1.StyleableAttrs

class BadgeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0) {
    /**
     * Bound in init before any designation is applied; setDesignation writes colors, text and font
     * to it.
     */
    lateinit var badgeText: TextView

    init {
        val layoutInflater = LayoutInflater.from(context)
        // With attachToRoot true, the layout's views become children of this frame, so the lookup
        // below finds the badge text inside this view.
        val inflated = layoutInflater.inflate(R.layout.view_badge_view, this, true)

        badgeText = inflated.findViewById(R.id.badge_text)

        if (attrs != null) {
            val styledAttributes =
                context.theme.obtainStyledAttributes(attrs, StyleableAttrs.badgeView, 0, 0)

            try {
                // Only index 0 of the obtained array is read; a missing value gives null, which
                // setDesignation ignores.
                val designation = styledAttributes.getString(0)

                setDesignation(designation)
            } finally {
                // Recycled in finally so the typed array is released even if applying the
                // designation throws.
                styledAttributes.recycle()
            }
        }
    }

    /**
     * A null designation leaves the badge unchanged. Each key must appear in all three when blocks
     * below; a key added to only one gives, for example, a colored badge with no text.
     */
    fun setDesignation(designation: String?) {
        designation?.let {
            val context = this.context
            val colorId = when (it) {
                "investor" -> R.color.badge_investor_bg
                "official" -> R.color.badge_official_bg
                "plus" -> R.color.badge_plus_bg
                "staff" -> R.color.badge_staff_bg
                "artist" -> R.color.badge_artist_bg
                "label" -> R.color.badge_label_bg
                "venue" -> R.color.badge_venue_bg
                "music_blog" -> R.color.badge_music_blog_bg
                "college_radio" -> R.color.badge_college_radio_bg
                else -> 0
            }

            // An unknown key keeps 0, which as an ARGB color is fully transparent.
            val bgColor = if (colorId != 0) {
                CompatResources.ColorResolver.getColor(context, colorId)
            } else {
                0
            }

            val fgColorId = when (it) {
                "investor" -> R.color.badge_investor_fg
                "official" -> R.color.badge_official_fg
                "plus" -> R.color.badge_plus_fg
                "staff" -> R.color.badge_staff_fg
                "artist" -> R.color.badge_artist_fg
                "label" -> R.color.badge_label_fg
                "venue" -> R.color.badge_venue_fg
                "music_blog" -> R.color.badge_music_blog_fg
                "college_radio" -> R.color.badge_college_radio_fg
                else -> 0
            }

            val fgColor = if (fgColorId != 0) {
                CompatResources.ColorResolver.getColor(context, fgColorId)
            } else {
                0
            }

            val designationStringId = when (it) {
                "investor" -> R.string.designation_investor
                "official" -> R.string.designation_official
                "plus" -> R.string.designation_plus
                "staff" -> R.string.designation_staff
                "artist" -> R.string.designation_artist
                "label" -> R.string.designation_label
                "venue" -> R.string.designation_venue
                "music_blog" -> R.string.designation_music_blog
                "college_radio" -> R.string.designation_college_radio
                else -> 0
            }

            // Null text for an unknown key empties the badge instead of leaving an earlier label.
            val designationString = if (designationStringId != 0) {
                context.resources.getString(designationStringId)
            } else {
                null
            }

            badgeText.setBackgroundColor(bgColor)
            badgeText.setTextColor(fgColor)
            badgeText.text = designationString

            FontUtils.applyFont(FontUtils.FontWeight.SEMIBOLDITALIC, badgeText)
        }
    }
}
