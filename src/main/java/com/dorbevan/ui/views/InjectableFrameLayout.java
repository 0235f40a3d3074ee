/*
 * Base FrameLayout for views that need their Activity given by injection: the activity field is
 * filled from outside through InjectableFrameLayout_MembersInjector, and getActivity returns null
 * until that has run. Each constructor passes its arguments straight to FrameLayout; the
 * four-argument one exists only on Lollipop and later.
 */
package com.dorbevan.ui.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dorbevan.framework.view.IBaseView;

import javax.inject.Inject;

public abstract class InjectableFrameLayout extends FrameLayout implements IBaseView {

    /**
     * Package-private so the members injector in this package can assign it.
     */
    @Inject
    Activity activity;


    public InjectableFrameLayout(final Context context) {
        super(context);
    }


    public InjectableFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    public InjectableFrameLayout(final Context context, final AttributeSet attrs,
                                final int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InjectableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public Activity getActivity() {
        return activity;
    }


}
