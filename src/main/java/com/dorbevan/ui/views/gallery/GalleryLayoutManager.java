/*
 * Keeps a horizontal list's items centred by padding both ends with half of the free space around
 * one item. The item width is read once, in the constructor, from the layout_width of the
 * gallery_container style, and every padding and extra-space result is derived from it.
 */
package com.dorbevan.ui.views.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dorbevan.R;

public class GalleryLayoutManager extends LinearLayoutManager {

    private final int galleryItemWidth;

    public GalleryLayoutManager(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        TypedArray a = context.getTheme().obtainStyledAttributes(R.style.gallery_container, new int[] { android.R.attr.layout_width });
        // If the style has no layout_width, MATCH_PARENT (-1) is stored, and -1 / 2 in integer
        // division gives 0.
        galleryItemWidth = a.getDimensionPixelSize(0, ViewGroup.LayoutParams.MATCH_PARENT);
        a.recycle();
    }

    @Override
    public int getPaddingLeft() {
        // Lets the first and last items rest at the centre; with a width of 1080 and an item width
        // of 600 this is 540 - 300 = 240.
        return Math.round((getWidth() / 2f - galleryItemWidth / 2));
    }

    @Override
    public int getPaddingRight() {
        return getPaddingLeft();
    }

    @Override
    public int getExtraLayoutSpace(RecyclerView.State state) {
        //Gives some extra space on the left and the right to have a smooth swipe
        return galleryItemWidth * 2;
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return true;
    }

}
