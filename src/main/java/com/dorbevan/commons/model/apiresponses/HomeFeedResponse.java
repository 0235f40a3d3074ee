/*
 * Response model pairing a home feed with a sponsored collection; both are public fields that
 * callers read and assign directly, with no accessors.
 */
package com.dorbevan.commons.model.apiresponses;

import com.dorbevan.commons.model.APIResponseObject;
import com.dorbevan.commons.model.HomeFeed;
import com.dorbevan.commons.model.SponsoredCollection;

public class HomeFeedResponse extends APIResponseObject {

    private static final long serialVersionUID = 3737356178115194249L;

    public HomeFeed home_feed;

    public SponsoredCollection sponsored_collection;

}
