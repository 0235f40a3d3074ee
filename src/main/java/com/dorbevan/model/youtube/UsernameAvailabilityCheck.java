/*
 * Response model whose single flag reports whether a username is available.
 */
package com.dorbevan.model.youtube;

import com.dorbevan.model.APIResponseObject;

public class UsernameAvailabilityCheck extends APIResponseObject {
    public boolean available;
}
