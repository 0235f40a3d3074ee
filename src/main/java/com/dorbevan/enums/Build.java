/*
 * Lists the two distribution targets the app can be built for: Google Play and Amazon.
 */
package com.dorbevan.enums;

public enum Build {
    GOOGLE_PLAY,
    AMAZON
}
