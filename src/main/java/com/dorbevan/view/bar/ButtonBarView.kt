/*
 * Builds a bar of equal-width TextView buttons from a list of Button records, reading text
 * visibility, text size and icon padding from styled attributes at construction. addButton and the
 * setters only store values. The child views are rebuilt from the list, and reflect those values,
 * only when refreshButtons runs, which this class does from setShowText. Each child carries its
 * record's tag, which findButtonView and setButtonIcon use to match views to records.
 */
package com.dorbevan.view.bar

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import c0.a_2
import com.dorbevan.R
import fonts.FontUtils
import styles.StyleableAttrs

public class ButtonBarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs, 0) {
    private var buttons = mutableListOf<Button>()

    /**
     * Negative means the first button is shown selected; otherwise the button whose tag equals
     * this value is selected.
     */
    private var selectedId: Int = 0;

    private var buttonSelectedListener: ButtonSelectedListener? = null
    private var textViewClickListener: View.OnClickListener? = null

    private var showText = true
    private var textSize = 10
    /**
     * In dp; refreshButtons multiplies it by the system density, so 10 at density 2.0 gives 20 px.
     */
    public var drawablePadding = 10
    public var buttonTextColorStates: Int
    public var font = FontUtils.FontWeight.LIGHT

    init {
        var a = context.theme.obtainStyledAttributes(attrs, StyleableAttrs.ButtonBarView, 0, 0)

        try {
            // Indices are positions in the StyleableAttrs.ButtonBarView array; the array is
            // recycled in finally even if a read throws.
            showText = a.getBoolean(1, true)
            textSize = a.getInt(2, 10)
            drawablePadding = a.getInt(0, 10)
        } finally {
            a.recycle()
        }

        font = FontUtils.FontWeight.LIGHT
        buttonTextColorStates = R.drawable.button_bar_text_selector
    }

    /**
     * Returns null when no record has this tag, or when no matching child TextView exists yet.
     */
    public fun findButtonView(tag: Int): TextView? {
        for(button in buttons) {
            if(button.tag == tag) {
                return findViewWithTag<View>(tag) as? TextView
            }
        }

        return null
    }

    /**
     * Updates the current view and stores the icon as the unselected one, so later rebuilds keep
     * it; selectedIconRes stays unchanged.
     */
    public fun setButtonIcon(tag: Int, iconResId: Int) {
        findButtonView(tag)?.setCompoundDrawablesWithIntrinsicBounds(null, a_2.b_2.b(context, iconResId), null, null)

        buttons.forEach() {
            if(it.tag == tag) {
                it.unselectedIconRes = iconResId
            }
        }
    }

    private fun refreshButtons() {
        this.removeAllViews()

        for (button in buttons) {
            val buttonView = TextView(context)

            val label = if(showText) button.label else ""
            buttonView.text = label

            // With tags 5 and 7, a selectedId of -1 selects tag 5, and a selectedId of 7 selects
            // only tag 7.
            if(selectedId < 0 && button.tag == buttons[0].tag || selectedId >= 0 && button.tag == selectedId) {
                buttonView.isSelected = true
                buttonView.setCompoundDrawablesWithIntrinsicBounds(null, a_2.b_2.b(context, button.selectedIconRes), null, null)
            } else {
                buttonView.isSelected = false
                buttonView.setCompoundDrawablesWithIntrinsicBounds(null, a_2.b_2.b(context, button.unselectedIconRes), null, null)
            }

            buttonView.compoundDrawablePadding = (drawablePadding * Resources.getSystem().displayMetrics.density).toInt()
            buttonView.gravity = Gravity.CENTER
            buttonView.tag = button.tag
            buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
            buttonView.setSingleLine(true)
            buttonView.setTextColor(context.resources.getColorStateList(buttonTextColorStates, context.theme))
            buttonView.ellipsize = TextUtils.TruncateAt.END

            FontUtils.setFontWeight(font, buttonView)

            if (textViewClickListener != null) {
                buttonView.setOnClickListener(textViewClickListener)
            }

            // Zero width with weight 1 splits a horizontal bar evenly between the buttons.
            addView(buttonView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    public fun addButton(selectedIconRes: Int, title: String, tag: Int) {
        buttons.add(Button(selectedIconRes, title, tag))
    }

    public fun setButtonSelectedListener(buttonSelectedListener: ButtonSelectedListener) {
        this.buttonSelectedListener = buttonSelectedListener
    }

    public fun setShowText(showText: Boolean) {
        this.showText = showText
        refreshButtons()
    }

    public fun setTextSize(size: Int) {
        textSize = size
    }

    public fun setTextViewClickListener(textViewClickListener: View.OnClickListener) {
        this.textViewClickListener = textViewClickListener
    }

    public class Button(iconRes: Int, title: String, tag: Int) {
        var unselectedIconRes = iconRes
        /**
         * Both icons start as the same resource until setButtonIcon changes the unselected one.
         */
        var selectedIconRes = iconRes
        var label = title
        var tag = tag
    }

    public interface ButtonSelectedListener {
        fun onButtonSelected(position: Int)
    }
}
