/*
 * Callback for a batch consume. The purchases and results arrive as parallel lists in the same
 * order.
 */
package unnamed;

import java.util.List;

public interface OnConsumeMultiFinishedListener {
    void onConsumeMultiFinished(List<Purchase> purchases, List<BillingResult> results);
}
