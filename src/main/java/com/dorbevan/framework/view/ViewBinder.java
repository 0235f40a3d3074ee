package com.dorbevan.framework.view;

/**
 * A simple interface helpers should implement in order to bind a model to a view.
 * The helper should do all the dirty stuff needed to render the model. The view should be all empty.
 *
 * @param <M> The Model class
 * @param <V> The view
 */
public interface ViewBinder<M, V> {

    /**
     * Puts the model into the view, keeping rendering logic out of the view itself.
     */
    void bind(M model, V view);
}
