/*
 * Holds the shared status, errors, notices and login fields, with errors kept as a list of
 * strings.
 */
package com.dorbevan.model.v2.response

import java.util.ArrayList

@Deprecated("APIResponseObject not used as base class as in previous version of app")
data class APIResponseObject
    constructor(var status: String? = null,
                var errors: ArrayList<String>? = null,
                var notices: String? = null,
                var logged_in: Boolean = false) {
}
