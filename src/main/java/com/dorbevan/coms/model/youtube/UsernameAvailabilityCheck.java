/*
 * API response carrying one flag that says whether a username is available.
 */
package com.dorbevan.coms.model.youtube;

import com.dorbevan.coms.model.APIResponseObject;

public class UsernameAvailabilityCheck extends APIResponseObject {

    public boolean available;
}
