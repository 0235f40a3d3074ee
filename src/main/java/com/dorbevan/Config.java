package com.dorbevan;

import com.dorbevan.enums.Environment;

/** Configuration parameters for the current build environment. */
public final class Config {

    /**
     * The environment is fixed at compile time. currentConfiguration is derived from it once, when
     * the class is initialised.
     */
    public static final Environment currentEnvironment = Environment.PRODUCTION;
    public static final Environment.Configuration currentConfiguration = currentEnvironment.configuration();
    /** The environment whose analytics token Constants.MIXPANEL_API_TOKEN picks; set apart from currentEnvironment. */
    public static final Environment mixPanelEnvironment = Environment.PRODUCTION;

    private Config() {}

}
