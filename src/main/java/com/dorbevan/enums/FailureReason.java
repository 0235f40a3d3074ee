/*
 * Names the four categories a request failure is sorted into.
 */
package com.dorbevan.enums;

public enum FailureReason {
    UNAUTHORISED,
    FORBIDDEN,
    UNAVAILABLE,
    SERVER_ERROR
}
