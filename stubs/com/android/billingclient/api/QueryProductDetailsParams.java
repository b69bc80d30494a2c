// Google Play Billing stand-in, see README.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {

    List<Product> productList;

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {

        private final QueryProductDetailsParams params = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> productList) {
            params.productList = productList;
            return this;
        }

        /**
         * No check here; Play Billing rejects a missing or empty product list, or products of
         * mixed types.
         */
        public QueryProductDetailsParams a() {
            return params;
        }
    }

    public static class Product {

        String productId;
        String productType;

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {

            private final Product product = new Product();

            public Builder b(String productId) {
                product.productId = productId;
                return this;
            }

            public Builder c(String productType) {
                product.productType = productType;
                return this;
            }

            /**
             * Returns the product unchecked; Play Billing throws when the product id or type is
             * not set.
             */
            public Product a() {
                return product;
            }
        }
    }
}
