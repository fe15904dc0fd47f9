/*
 * Callback for one consumed purchase and its result, called through ConsumeResultRunnable.
 */
package unnamed;

public interface OnConsumeFinishedListener {
    void onConsumeFinished(Purchase purchase, BillingResult result);
}
