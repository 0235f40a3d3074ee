/*
 * Declares a factory that builds a presenter of a given type from a context.
 */
package com.dorbevan.framework.experiment.factory;

import android.content.Context;

import com.dorbevan.framework.presenter.IPresenter;

public interface PresenterFactory <P extends IPresenter>{
    P createPresenter(Context context);
}
