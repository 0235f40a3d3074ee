package com.dorbevan.api;

/**
 * Allows to fetch useful infos about some response
 */
public class HttpHelper {
    /**
     * Compares the decimal text, so 200 to 209 pass, 210 and 299 fail, and 20 or 2001 pass.
     */
    public static boolean isOkCode(int code) {
        return String.valueOf(code).startsWith("20");
    }
}
