// Google Play Billing stand-in, see README.
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsResult;

public interface ProductDetailsCallback {

    void onResult(BillingResult billingResult, QueryProductDetailsResult productDetailsResult);
}
