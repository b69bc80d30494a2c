/*
 * Runs a one-time in-app purchase screen for a single product. onCreate builds the billing client
 * and connects. Once connected, it first checks existing "inapp" purchases. If a purchased entry
 * matching productId is found, it records it in Preferences and shows a dialog whose OK button
 * returns to MainActivity. Otherwise it queries that product's details and launches the purchase
 * flow. New purchases come back through the client's listener into handlePurchase, which
 * acknowledges them if needed before recording. UI changes are posted with runOnUiThread from the
 * billing callbacks.
 */
package dordelin.alldict.com.base.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;

import dordelin.alldict.com.R;
import billing.AcknowledgeParams;
import billing.BillingConnectionListener;
import billing.ProductDetailsCallback;
import billing.PurchaseQueryParams;
import util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class BillingActivity extends AppCompatActivity {

    /**
     * Built in onCreate before the connection starts, and every other method dereferences it, so
     * none of them may run before onCreate.
     */
    private BillingClient billingClient;
    /**
     * Looked up in onCreate and hidden once a purchase has been recorded.
     */
    private ProgressBar progressBar;

    private final String publicKey = "YOUR_LICENSE_PUBLIC_KEY";
    /**
     * The only product requested from the store, and the id each purchase's b() list must contain
     * before it counts.
     */
    private final String productId = "dordelin.alldict.essv.buy";

    private int resolveThemeColor(int attr) {
        TypedValue typedValue = new TypedValue();
        // Passing true follows references, so an attribute that points at a color resource yields
        // the final color int in data.
        getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    private void navigateToMain() {
        Intent navigateToMain = new Intent(this, MainActivity.class);
        // CLEAR_TOP drops activities stacked above an existing MainActivity, so Back from there
        // does not reopen this screen.
        navigateToMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // finish only schedules this activity's removal, so the startActivity call after it still
        // runs from a valid context.
        finish();
        startActivity(navigateToMain);
    }

    private void showMessageDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(message);
        dialog.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK leads to MainActivity; cancelling the dialog with Back just
                        // closes it and leaves this activity open.
                        navigateToMain();
                    }
                }
        );
        final AlertDialog alertDialog = dialog.create();
        // An AlertDialog's buttons are only available once it is shown, so the color is applied in
        // the show callback rather than right after create().
        alertDialog.setOnShowListener(
                new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        int mainColor = ContextCompat.getColor(BillingActivity.this, R.color.main_color_grey_tint);
                        final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        positiveButton.setTextColor(mainColor);
                    }
                }
        );

        alertDialog.show();
    }

    /**
     * Asks for exactly one product, productId, as type "inapp". On a 0 result with a non-empty
     * list it starts the purchase flow. Every other outcome is only logged, so the screen stays up
     * with no flow and no message.
     */
    void queryProductDetails() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.a()
                        .b(productId)
                        .c("inapp")
                        .a()
        );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.a()
                        .setProductList(productList)
                        .a();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsCallback() {
                    @Override
                    public void onResult(BillingResult billingResult,
                                                               QueryProductDetailsResult productDetailsResult) {
                        // Process the result.
                        int responseCode = billingResult.c();
                        // 0 is the success test used for every billing result in this class.
                        if (responseCode == 0) {
                            List<ProductDetails> productDetailsList =
                                    productDetailsResult.a();
                            if (productDetailsList != null && !productDetailsList.isEmpty()) {
                                // Only one product was requested, so the first entry is taken as
                                // that product.
                                ProductDetails productDetails = productDetailsList.get(0);
                                launchBillingFlow(productDetails);
                            } else {
                                Log.e("BillingActivity", "Product details list is empty");
                            }
                        } else {
                            Log.e("BillingActivity", "Failed to get product details: " + billingResult.a());
                        }
                    }
                }
        );
    }

    /**
     * The returned result only says whether the flow could start. The purchase outcome arrives
     * later in the listener set in onCreate, which forwards it to handlePurchase.
     */
    void launchBillingFlow(ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.a().setProductDetails(productDetails).a());

        BillingFlowParams billingFlowParams = BillingFlowParams.a()
                .setProductDetailsParamsList(productDetailsParamsList)
                .a();

        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        // A failure to start is only logged, leaving the user on this screen without feedback.
        if (billingResult.c() != 0) {
            Log.e("BillingActivity", "Failed to launch billing flow: " + billingResult.a());
        }
    }

    /**
     * A non-zero setup result ends here with nothing shown. A 0 result goes on to
     * restorePurchases, which decides between restoring and offering the product.
     */
    void startBillingConnection() {
        billingClient.startConnection(new BillingConnectionListener() {
            @Override
            public void onSetupFinished(BillingResult billingResult) {
                if (billingResult.c() == 0) {
                    restorePurchases();
                }
            }

            // Each disconnect calls this method again, starting a fresh connection with a new
            // listener. A successful reconnect runs restorePurchases again.
            @Override
            public void onDisconnected() {
                // Auto-retry connection if the service is disconnected
                startBillingConnection();
            }
        });
    }

    /**
     * Acts only on purchases whose c() equals PURCHASED; any other state is ignored. An
     * unacknowledged purchase is recorded only after acknowledgement succeeds and it names
     * productId. An acknowledged one is recorded directly if it names productId.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.c() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.f()) {
                // Acknowledge the purchase if it hasn't been acknowledged
                AcknowledgeParams acknowledgePurchaseParams =
                        AcknowledgeParams.newBuilder()
                                .setPurchaseToken(purchase.d())
                                .build();

                // The acknowledgement token is the purchase's d() value. The callback may arrive
                // off the main thread, hence the runOnUiThread below.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, (BillingResult acknowledgeBillingResult) -> {
                    if (acknowledgeBillingResult.c() == 0) {
                        // Purchase acknowledged
                        if (purchase.b().contains(productId)) {
                            // Handle purchase of the specific product
                            runOnUiThread(() -> {
                                // Mark as purchased and notify the user
                                Preferences.getInstance(BillingActivity.this).setPurchased(true);
                                showMessageDialog(BillingActivity.this.getString(R.string.you_subnsribed_to_ullcat));
                                progressBar.setVisibility(View.GONE);
                            });
                        }
                    } else {
                        // On failure nothing is recorded, so the purchase stays unacknowledged and
                        // the user sees no message.
                        Log.e("BillingActivity", "Failed to acknowledge purchase: " + acknowledgeBillingResult.a());
                    }
                });
            } else {
                // Purchase already acknowledged, process the purchase
                if (purchase.b().contains(productId)) {
                    runOnUiThread(() -> {
                        Preferences.getInstance(BillingActivity.this).setPurchased(true);
                        showMessageDialog(BillingActivity.this.getString(R.string.you_subnsribed_to_ullcat));
                        progressBar.setVisibility(View.GONE);
                    });
                }
            }
        }
    }

    /**
     * Stops with only a log when b() is false, so no product is offered in that case. Otherwise it
     * checks "inapp" purchases. Example: with two purchases, the first for another id and the
     * second matching and PURCHASED, the loop skips the first, records the second and returns.
     * With no match, the product query follows.
     */
    void restorePurchases() {
        if (!billingClient.b()) {
            Log.e("BillingActivity", "BillingClient is not ready");
            return;
        }

        PurchaseQueryParams inappQueryParams =
                PurchaseQueryParams.newBuilder()
                        .setProductType("inapp")
                        .build();
        billingClient.queryPurchasesAsync(inappQueryParams, (billingResult, inappList) -> {
            if (billingResult.c() == 0) {
                if (inappList != null && !inappList.isEmpty()) {
                    Log.d("BillingActivity", "IN APP SUCCESS RESTORE: " + inappList.size() + " purchases found");
                    for (Purchase purchase : inappList) {
                        // Unlike handlePurchase, a restored purchase is recorded without checking
                        // or sending an acknowledgement.
                        if (purchase.b().contains(productId) && purchase.c() == Purchase.PurchaseState.PURCHASED) {
                            // Item purchased
                            runOnUiThread(() -> {
                                // Mark as purchased and notify the user
                                Preferences.getInstance(BillingActivity.this).setPurchased(true);
                                showMessageDialog(BillingActivity.this.getString(R.string.you_subscription_restored_to_ullcat));
                                progressBar.setVisibility(View.GONE);
                            });
                            // Returns from the whole callback, not just the loop, so
                            // queryProductDetails is skipped once a purchase is restored.
                            return;
                        }
                    }
                    // If no relevant purchases found, show the product to purchase
                    queryProductDetails();
                } else {
                    // No purchases found, show the product to purchase
                    queryProductDetails();
                }
            } else {
                // Even a failed purchase query falls through to offering the product, so an owner
                // may be shown the purchase flow.
                Log.e("BillingActivity", "Failed to query purchases: " + billingResult.a());
                // In case of error, try to show the product to purchase
                queryProductDetails();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_billing);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Bar colors are read from theme attributes, so they follow whichever theme is applied to
        // this activity.
        getWindow().setNavigationBarColor(resolveThemeColor(2130968867));
        getWindow().setStatusBarColor(resolveThemeColor(2130968869));
        toolbar.setLogo(R.drawable.ic_logo_2);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Enable the back button
        }

        progressBar = findViewById(R.id.progressbar);

        // The pending-purchases builder chain is passed to the client as is. The listener receives
        // every purchase update, including those from launchBillingFlow.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(PendingPurchasesParams.c()
                        .b()
                        .a())
                .setListener((billingResult, purchases) -> {
                    // A non-zero result or a null list is dropped silently. Otherwise each
                    // purchase goes through handlePurchase, which filters by state and productId.
                    if (billingResult.c() == 0 && purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                })
                .a();

        // Called last so billingClient and progressBar are assigned before any billing callback
        // can use them.
        startBillingConnection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes this activity, whereas the dialog's OK path opens MainActivity
        // with a cleared stack.
        if (item.getItemId() == android.R.id.home) {
            finish();  // Call this method to handle the down press
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
