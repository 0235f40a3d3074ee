/*
 * Holds one shared constant: the number 12 converted to a String once, when the class loads.
 */
package com.dorbevan.commons;

public final class DorbevanAPIConstants {

    public static final String PER_FIRST_PAGE = Integer.toString(12);

}
