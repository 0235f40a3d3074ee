/*
 * API response carrying the home feed together with a sponsored collection, each in its own field
 * for the caller to read after decoding.
 */
package com.dorbevan.coms.model.apiresponses;

import com.dorbevan.coms.model.APIResponseObject;
import com.dorbevan.coms.model.HomeFeed;
import com.dorbevan.coms.model.SponsoredCollection;

public class HomeFeedResponse extends APIResponseObject {
    private static final long serialVersionUID = 3737356178115194249L;

    public HomeFeed home_feed;
    public SponsoredCollection sponsored_collection;

}
