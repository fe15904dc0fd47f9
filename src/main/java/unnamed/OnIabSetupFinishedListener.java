/*
 * Callback for the end of billing setup, given only the result.
 */
package unnamed;

public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(BillingResult result);
}
