/*
 * Three orderings for mix set listings: hot, popular or recent.
 */
package com.dorbevan.enums;

public enum MixSetSort {
    HOT,
    POPULAR,
    RECENT
}
