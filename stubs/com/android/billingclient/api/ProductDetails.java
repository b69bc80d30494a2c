// Google Play Billing stand-in, see README.
package com.android.billingclient.api;

public class ProductDetails {

    final String productId;
    final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }
}
