// Google Play Billing stand-in, see README.
package billing;

/**
 * Params and builder are one object here, and build() never checks; Play Billing's builder throws
 * when no product type is set.
 */
public class PurchaseQueryParams {

    public String productType;

    public static PurchaseQueryParams newBuilder() {
        return new PurchaseQueryParams();
    }

    public PurchaseQueryParams setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    public PurchaseQueryParams build() {
        return this;
    }
}
