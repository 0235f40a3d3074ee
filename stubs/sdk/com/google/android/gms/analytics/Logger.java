/* Stand-in for Google Analytics' Logger (see GoogleAnalytics): there is nothing to log. */
package com.google.android.gms.analytics;

public class Logger {

    public void setLogLevel(int level) {
    }

    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int ERROR = 3;
    }
}
