/*
 * Callback for a finished in-app purchase, given the result and the purchase.
 */
package unnamed;

public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(BillingResult result, Purchase info);
}
