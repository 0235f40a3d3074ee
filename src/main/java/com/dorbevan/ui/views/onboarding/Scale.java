/*
 * Shrinks or grows a view tree so that content of a given size fits inside a container while
 * keeping its aspect ratio. One factor is computed and then applied recursively to fixed widths
 * and heights, margins and padding of the view and each descendant.
 */
package com.dorbevan.ui.views.onboarding;

import android.view.View;
import android.view.ViewGroup;

import timber.log.Timber;

public class Scale {
    public static void scaleContents(View v, View container) {
        scaleContents(v, container, v.getWidth(), v.getHeight());
    }

    public static void scaleContents(View v, View container, int width, int height) {
        Timber.d("Scale::scaleContents: container: %dx%d", container.getWidth(), container.getHeight());

        // The smaller ratio wins so that both sides fit; content 720x1280 in a 1080x1600 container
        // gives min(1.5, 1.25) = 1.25.
        float scale = Math.min((float) container.getWidth() / width, (float) container.getHeight() / height);

        Timber.d("Scale::scaleContents: scale=%f, width=%d, height=%d", scale, width, height);

        scaleViewAndChildren(v, scale, 0);
    }

    public static void scaleViewAndChildren(View v, float scale, int depth) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();

        // MATCH_PARENT and WRAP_CONTENT are negative flag values, not sizes, so they are left
        // unscaled.
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Compound assignment truncates the float product back to int, so 101 at scale 1.5
            // becomes 151.
            layoutParams.width *= scale;
        }

        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.height *= scale;
        }

        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
            marginLayoutParams.leftMargin *= scale;
            marginLayoutParams.topMargin *= scale;
            marginLayoutParams.rightMargin *= scale;
            marginLayoutParams.bottomMargin *= scale;
        }

        // Setting the params again makes the view lay itself out with the new sizes.
        v.setLayoutParams(layoutParams);
        v.setPadding((int)(v.getPaddingLeft() * scale), (int)(v.getPaddingTop() * scale),
                (int)(v.getPaddingRight() * scale), (int)(v.getPaddingBottom() * scale));

        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for(int i = 0; i < vg.getChildCount(); i++) {
                // Depth is only passed down and does not change the scaling.
                scaleViewAndChildren(vg.getChildAt(i), scale, depth + 1);
            }
        }
    }
}
