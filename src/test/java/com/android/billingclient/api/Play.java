package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Test code alone: hands the billing stand-in purchases. */
public class Play {

    /**
     * clear() never resets this, so tokens stay distinct across tests.
     */
    private static int tokens;

    public static Purchase purchase(String product, int state, boolean acknowledged, boolean held) {
        Purchase purchase = new Purchase(List.of(product), state, "token" + tokens++);
        purchase.acknowledged = acknowledged;
        if (held) {
            BillingClient.held.computeIfAbsent("inapp", type -> new ArrayList<>()).add(purchase);
        }
        return purchase;
    }

    public static void clear() {
        BillingClient.held.clear();
    }

    public static String launchedProduct(BillingClient client) {
        return client.launchedFlow.productDetailsParamsList.get(0).productDetails.productId;
    }
}
