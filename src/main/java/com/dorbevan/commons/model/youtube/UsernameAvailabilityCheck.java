/*
 * Response object carrying one flag for whether a username is available.
 */
package com.dorbevan.commons.model.youtube;

import com.dorbevan.commons.model.APIResponseObject;

public class UsernameAvailabilityCheck extends APIResponseObject {

	public boolean available;
}
