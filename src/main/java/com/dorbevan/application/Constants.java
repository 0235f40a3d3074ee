/*
 * Holds application constants inherited from SharedConstants and is not meant to be instantiated.
 */
package com.dorbevan.application;

import com.dorbevan.commons.SharedConstants;

public final class Constants extends SharedConstants {

    /**
     * Protected on a final class, so only code in this package can create an instance.
     */
    protected Constants(){}

}
