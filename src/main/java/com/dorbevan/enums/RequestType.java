/*
 * Names three HTTP methods, GET, POST and PUT, as request kinds.
 */
package com.dorbevan.enums;

public enum RequestType {
    GET,
    POST,
    PUT
}
