/*
 * Listing categories that MixSetManager passes to GetMixesRequest to choose which mixes to fetch.
 */
package com.dorbevan.enums;

public enum MixFilterType {
    NORMAL_OR_SEARCH,
    LIKED,
    LISTENING_HISTORY,
    USER,
    FEED,
    FEATURED,
    RECOMMENDED
}
