/*
 * A clickable text span base that draws its text in a teal color, read once from resources, with
 * fake bold and no underline.
 */
package com.dorbevan.commons.ui.fonts;

import android.content.res.Resources;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.dorbevan.R;

public abstract class ClickableSpanLink extends ClickableSpan {

    private final int mTealColor;

    public ClickableSpanLink(Resources res) {
        mTealColor = res.getColor(R.color.eight_teal);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mTealColor);
        ds.setFakeBoldText(true);
        ds.setUnderlineText(false);
    }
}
