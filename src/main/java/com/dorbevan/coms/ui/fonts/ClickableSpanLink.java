/*
 * Base for text links whose click action subclasses supply, drawn bold without underline in a
 * color read once from resources.
 */
package com.dorbevan.coms.ui.fonts;

import android.content.res.Resources;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.dorbevan.coms.R;

public abstract class ClickableSpanLink extends ClickableSpan {

    private final int mTealColor;

    public ClickableSpanLink(Resources resources) {
        mTealColor = resources.getColor(R.color.eight_teal);
    }

    /**
     * Does not call the superclass, so ClickableSpan's default link color and underline are
     * replaced.
     */
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mTealColor);
        ds.setFakeBoldText(true);
        ds.setUnderlineText(false);
    }

}
