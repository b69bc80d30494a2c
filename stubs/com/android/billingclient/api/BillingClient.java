// Google Play Billing stand-in, see README.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import billing.*;

import java.util.*;

public class BillingClient {

    public interface PurchasesListener {
        void onPurchases(BillingResult billingResult, List<Purchase> purchases);
    }

    public interface AcknowledgeListener {
        void onAcknowledged(BillingResult billingResult);
    }

    static final Map<String, List<Purchase>> held = new HashMap<>();
    private static final BillingResult OK = new BillingResult(0, "");
    private final Handler main = new Handler(Looper.getMainLooper());
    private PurchasesListener listener;
    private boolean ready;
    BillingFlowParams launchedFlow;

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient enablePendingPurchases(PendingPurchasesParams params) {
        return this;
    }

    public BillingClient setListener(PurchasesListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient a() {
        return this;
    }

    public boolean b() {
        return ready;
    }

    public void startConnection(BillingConnectionListener connectionListener) {
        // Connects at once and always reports code 0, unlike the real client, which binds to
        // Google Play first.
        ready = true;
        main.post(() -> connectionListener.onSetupFinished(OK));
    }

    public void queryPurchasesAsync(PurchaseQueryParams params, PurchasesListener purchasesListener) {
        List<Purchase> purchases = held.getOrDefault(params.productType, List.of());
        main.post(() -> purchasesListener.onPurchases(OK, purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsCallback callback) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            // Gives details for any requested id, unlike the real query, which returns only
            // configured products.
            details.add(new ProductDetails(product.productId, product.productType));
        }
        main.post(() -> callback.onResult(OK, new QueryProductDetailsResult(details)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launchedFlow = params;
        // Never shows a purchase screen and always posts a canceled result with null purchases,
        // unlike the real client, which opens Google Play's purchase flow.
        main.post(() -> listener.onPurchases(new BillingResult(1, "Canceled"), null));
        return OK;
    }

    public void acknowledgePurchase(AcknowledgeParams params, AcknowledgeListener acknowledgeListener) {
        for (List<Purchase> purchases : held.values()) {
            for (Purchase purchase : purchases) {
                if (purchase.d().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                    main.post(() -> acknowledgeListener.onAcknowledged(OK));
                    return;
                }
            }
        }
        main.post(() -> acknowledgeListener.onAcknowledged(new BillingResult(8, "Not held")));
    }
}
