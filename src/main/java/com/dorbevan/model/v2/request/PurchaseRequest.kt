/*
 * Pairs a purchase receipt with its sku, and both are required.
 */
package com.dorbevan.model.v2.request

data class PurchaseRequest
    constructor(var receipt: String,
                var sku: String) {
}
