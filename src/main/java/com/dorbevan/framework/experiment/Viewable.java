package com.dorbevan.framework.experiment;

import com.dorbevan.framework.experiment.factory.PresenterFactory;
import com.dorbevan.framework.experiment.factory.ViewFactory;

/**
 * Interface describing Variation which is associated with a {@link com.dorbevan.framework.experiment.factory.ViewFactory} and
 * a {@link com.dorbevan.framework.experiment.factory.PresenterFactory}. Variations in Experiments implementing this can be used
 * to generate Experiment Views.
 *
 */
public interface Viewable {

    /**
     * Get the viewFactory
     *
     * @return {@link com.dorbevan.framework.experiment.factory.ViewFactory}
     */
    ViewFactory getViewFactory();

    /**
     * Get the presenterFactory
     *
     * @return {@link com.dorbevan.framework.experiment.factory.PresenterFactory}
     */
    PresenterFactory getPresenterFactory();
}
