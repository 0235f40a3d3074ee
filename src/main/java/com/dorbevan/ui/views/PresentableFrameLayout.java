/*
 * Ties a presenter's lifetime to window attachment: the view hands itself to its presenter when it
 * is attached to a window and detaches it when it is removed. Subclasses supply getPresenter,
 * which must return a non-null presenter at both points. The constructors only pass through to
 * InjectableFrameLayout.
 */
package com.dorbevan.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.dorbevan.framework.HasPresenter;
import com.dorbevan.framework.presenter.IPresenter;

public abstract class PresentableFrameLayout<P extends IPresenter> extends InjectableFrameLayout
        implements HasPresenter<P> {
    public PresentableFrameLayout(Context context) {
        super(context);
    }

    public PresentableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PresentableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Marked for Lollipop because the four-argument View constructor exists only from that API
     * level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PresentableFrameLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getPresenter().attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getPresenter().detachView();
    }
}
