/*
 * Draws one grey dot per adapter page, then one coloured dot on top at position mCurrentPage +
 * mPageOffset, so the coloured dot moves continuously with a drag. setViewPager must run first.
 * Until then getPageCount() gives 0, which measures to padding only and draws nothing. The pager's
 * callbacks update the two position fields and invalidate. onMeasure and onDraw use the same
 * radius and a centre-to-centre step of four radii, so the measured row fits what is drawn.
 */
package com.dorbevan.ui.views.onboarding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.dorbevan.R;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled in; the filled
 * dot slides along while the pager is dragged. It listens to the pager itself and hands every page
 * event on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Scaled by display density: at density 2 this is 8 px, giving 16 px dots.
     */
    private static final float RADIUS_DP = 4f;

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRadius = RADIUS_DP * getResources().getDisplayMetrics().density;
        mPagePaint.setStyle(Paint.Style.FILL);
        mPagePaint.setColor(Color.argb(0x66, 0x88, 0x88, 0x88));
        mCurrentPaint.setStyle(Paint.Style.FILL);
        mCurrentPaint.setColor(ContextCompat.getColor(context, R.color.eight_blue));
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        // Rejects a pager without an adapter, since the dot count comes from the adapter.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        // Starts from the pager's current page with no drag offset. requestLayout is needed
        // because the page count, and so the width, may differ from the previous pager's.
        mCurrentPage = viewPager.getCurrentItem();
        mPageOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private int getPageCount() {
        PagerAdapter adapter = mViewPager != null ? mViewPager.getAdapter() : null;
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // With a radius of 8 px and 3 pages, the row is 3 dots of 16 px plus 2 gaps of 16 px = 80
        // px, plus padding; the extra 1 px covers rounding.
        float diameter = 2 * mRadius;
        // Dots are one diameter apart, edge to edge.
        int wantedWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * diameter + Math.max(0, count - 1) * diameter) + 1;
        int wantedHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + diameter) + 1;
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Four radii centre to centre leaves one diameter of gap, matching onMeasure.
        float spacing = 4 * mRadius;
        float rowWidth = (count - 1) * spacing;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centres the row in the content width. For example, 3 pages at a 32 px spacing make a 64
        // px row, so in 100 px of content the first centre sits 18 px past the left padding.
        float firstX = getPaddingLeft() + (contentWidth - rowWidth) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < count; i++) {
            canvas.drawCircle(firstX + i * spacing, y, mRadius, mPagePaint);
        }
        // Drawn last so it covers the grey dot. On page 1 with offset 0.25 it sits 1.25 * 32 = 40
        // px past the first centre.
        canvas.drawCircle(firstX + (mCurrentPage + mPageOffset) * spacing, y, mRadius, mCurrentPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        // Events are passed on after the indicator updates itself, because the pager has this
        // view, not the outer listener, registered.
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Moves the dot only when no scroll offset is pending. Mid-scroll, onPageScrolled keeps
        // placing the dot, so it does not jump to the new page early.
        if (mPageOffset == 0) {
            mCurrentPage = position;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
