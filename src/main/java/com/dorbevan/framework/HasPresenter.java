package com.dorbevan.framework;

import com.dorbevan.framework.presenter.IPresenter;

/**
 * Interface for a component that has a presenter.
 *
 * @param <T> - The class of presenter
 */
public interface HasPresenter<T extends IPresenter> {

    /**
     * The return type is bound to IPresenter, so callers need no cast.
     */
    T getPresenter();
}
