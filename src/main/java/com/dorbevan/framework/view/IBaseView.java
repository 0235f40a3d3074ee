package com.dorbevan.framework.view;

import com.dorbevan.application.HasContext;

/**
 * The least interface that a view should implement in order to be allowed to be attached in a presenter.
 *
 */
public interface IBaseView extends HasContext {
}
