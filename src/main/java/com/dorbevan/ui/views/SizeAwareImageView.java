/*
 * Records how large the current drawable appears on screen after each measure pass, by multiplying
 * its intrinsic size by the scale entries of the image matrix. Callers read the result through the
 * two getters once layout has measured the view; before then, both values are zero.
 */
package com.dorbevan.ui.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SizeAwareImageView extends ImageView {
    private int actualWidth;
    private int actualHeight;

    public SizeAwareImageView(Context context) {
        super(context);
    }

    public SizeAwareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeAwareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Matrix m = getImageMatrix();
        float[] mappedPoints = new float[9];
        m.getValues(mappedPoints);
        // Only the scale entries are read, so translation in the matrix does not affect the
        // result.
        float scaleX = mappedPoints[Matrix.MSCALE_X];
        float scaleY = mappedPoints[Matrix.MSCALE_Y];
        final Drawable d = getDrawable();
        // With no drawable, both sizes reset to zero so stale values from an earlier image are not
        // reported.
        if (d == null) {
            actualWidth = 0;
            actualHeight = 0;
            return;
        }
        int origW = d.getIntrinsicWidth();
        int origH = d.getIntrinsicHeight();
        // Example: a 200x100 drawable with both scales at 0.5 gives 100x50.
        actualWidth = Math.round(origW * scaleX);
        actualHeight = Math.round(origH * scaleY);
    }

    public int getActualHeight() {
        return actualHeight;
    }

    public int getActualWidth() {
        return actualWidth;
    }
}
