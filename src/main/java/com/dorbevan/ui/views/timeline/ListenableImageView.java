/*
 * Animated image view that tells one optional listener whenever its drawable is replaced.
 */
package com.dorbevan.ui.views.timeline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dorbevan.ui.views.gif.AnimatedImageView;

public class ListenableImageView extends AnimatedImageView {
    private ImageListener listener;

    public ListenableImageView(Context context) {
        super(context);
    }

    public ListenableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(ImageListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The superclass runs first, so the listener sees the new drawable with loaded already
        // false.
        super.setImageDrawable(drawable);
        // With no listener set, drawable changes are applied silently.
        if (listener != null) {
            listener.onImageChanged(this);
        }
    }
}
