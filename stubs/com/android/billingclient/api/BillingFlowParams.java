// Google Play Billing stand-in, see README.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {

    List<ProductDetailsParams> productDetailsParamsList;

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {

        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            params.productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        /**
         * Returns the params with no check, whereas Play Billing's build rejects a missing or
         * empty product details list.
         */
        public BillingFlowParams a() {
            return params;
        }
    }

    public static class ProductDetailsParams {

        ProductDetails productDetails;

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {

            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                params.productDetails = productDetails;
                return this;
            }

            /**
             * No check here; Play Billing requires product details to be set before building.
             */
            public ProductDetailsParams a() {
                return params;
            }
        }
    }
}
