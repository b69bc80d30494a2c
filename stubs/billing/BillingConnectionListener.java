// Google Play Billing stand-in, see README.
package billing;

import com.android.billingclient.api.BillingResult;

public interface BillingConnectionListener {

    void onSetupFinished(BillingResult billingResult);

    void onDisconnected();
}
