package com.dorbevan.framework.experiment;

import com.dorbevan.framework.experiment.factory.FragmentFactory;
import com.dorbevan.framework.experiment.factory.PresenterFactory;

/**
 * Interface for any Experiment MODEL associated with a Fragment. Enables the Variation to obtain
 * {@link FragmentFactory} and {@link com.dorbevan.framework.experiment.factory.PresenterFactory}.
 */
public interface FragmentViewable {

    /**
     * Create a FragmentFactory
     *
     * @return FragmentFactory
     */
    FragmentFactory getFragmentFactory();

    /**
     * Return the PresenterFactory correlating to the fragment
     *
     * @return {@link com.dorbevan.framework.experiment.factory.PresenterFactory}
     */
    PresenterFactory getPresenterFactory();
}
