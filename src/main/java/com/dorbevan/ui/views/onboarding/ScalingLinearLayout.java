/*
 * Makes a linear layout scale its whole child tree to fit the size it is given. At inflate it
 * measures its content's natural size as the base; at draw time, when no scale has been applied
 * yet or the size has changed since the last scale, it computes a fitting factor and rescales the
 * tree through Scale. A draw that rescales paints nothing and leaves the painting to a later draw.
 */
package com.dorbevan.ui.views.onboarding;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import timber.log.Timber;

public class ScalingLinearLayout extends LinearLayout {
    boolean alreadyScaled;
    /**
     * The last factor applied, relative to the state the tree was in just before that rescale.
     */
    float scale;
    /**
     * Natural content size, measured once after inflation and used as the reference for every fit.
     */
    int baseWidth;
    int baseHeight;
    /**
     * The size the tree was last scaled to fit, used to spot size changes between draws.
     */
    int expectedWidth;
    int expectedHeight;

    public ScalingLinearLayout(Context context) {
        super(context);
        Timber.d("ScalingLinearLayout: width=%d, height=%d", getWidth(), getHeight());
        alreadyScaled = false;
    }

    public ScalingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Timber.d("ScalingLinearLayout: width=%d, height=%d", getWidth(), getHeight());
        alreadyScaled = false;
    }

    @Override
    public void onFinishInflate() {
        Timber.d("ScalingLinearLayout::onFinishInflate: 1 width=%d, height=%d", getWidth(), getHeight());

        //just pick big numbers
        this.measure(1000, 1000);

        baseWidth = getMeasuredWidth();
        baseHeight = getMeasuredHeight();
        Timber.d("ScalingLinearLayout::onFinishInflate: 2 width=%d, height=%d", getWidth(), getHeight());

        Timber.d("ScalingLinearLayout::onFinishInflate: alreadyScaled=%b", alreadyScaled);
        Timber.d("ScalingLinearLayout::onFinishInflate: scale=%f", scale);
        if (alreadyScaled) {
            Scale.scaleViewAndChildren(this, scale, 0);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();

        if (!alreadyScaled || width != expectedWidth || height != expectedHeight) {
            // A base of 500x800 drawn at 1000x1200 gives wScale 2 and hScale 1.5, so scale is 1.5.
            float wScale = ((float) width) / baseWidth;
            float hScale = ((float) height) / baseHeight;
            scale = Math.min(wScale, hScale);
            if (alreadyScaled) {
                // After the first pass the content already matches the fit for expectedWidth and
                // expectedHeight, so the scale is relative to that. Going from 1000 to 800 wide
                // applies 0.8 on top of the earlier scale when width is the limiting side.
                scale /= Math.min(((float) expectedWidth) / baseWidth,
                        ((float) expectedHeight) / baseHeight);
            }

            Timber.d("ScalingLinearLayout::onLayout: Scaling!");
            // The layout params change makes the view lay out again, and the later draw that finds
            // the size unchanged paints the scaled content.
            Scale.scaleViewAndChildren(this, scale,0);
            alreadyScaled = true;
            expectedWidth = width;
            expectedHeight = height;
        } else {
            super.draw(canvas);
        }
    }
}
