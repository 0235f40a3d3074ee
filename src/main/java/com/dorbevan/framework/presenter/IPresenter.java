package com.dorbevan.framework.presenter;

import com.dorbevan.framework.view.IBaseView;

/**
 *
 * Interface that all Presenters should implement.
 * Clients should create new presenters instances implementing this interface,
 * whenever they need to implement a new feature with new views.
 *
 * It is up to the implementing Presenters to call the appropriate methods.
 * Views should implement the {@link IBaseView} interface.
 *
 * The default implementation is the {@link Presenter} class
 *
 * @param <T> The view bound to the presenter.
 */
public interface IPresenter<T extends IBaseView> {

    /**
     * Binding a view replaces any view bound earlier; detachView unbinds it.
     */
    void attachView(T view);

    void detachView();

    T getView();

    /**
     * True only for the exact view instance currently bound.
     */
    boolean isAttachedTo(T view);

}
