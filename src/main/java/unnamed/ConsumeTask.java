/*
 * Consumes each purchase in turn through BillingService on whichever thread runs it, and gathers
 * one BillingResult per purchase in the same order. Each result is either a code 0 success or the
 * result carried by IabException. The task then disposes the service and posts the results to the
 * Handler for each listener that is non-null. Both fire when both are set.
 */
package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

class ConsumeTask implements Runnable {
    final List skus;
    final OnConsumeFinishedListener consumeListener;
    final Handler handler;
    final OnConsumeMultiFinishedListener batchListener;
    final BillingService billing;

    ConsumeTask(BillingService billing, List purchases, OnConsumeFinishedListener listener, Handler handler,
            OnConsumeMultiFinishedListener batchListener) {
        this.billing = billing;
        this.skus = purchases;
        this.consumeListener = listener;
        this.handler = handler;
        this.batchListener = batchListener;
    }

    @Override
    public void run() {
        final List results = new ArrayList();
        // A failure on one purchase is recorded, and the remaining purchases are still tried.
        for (Purchase purchase : (List<Purchase>) skus) {
            try {
                billing.consume(purchase);
                results.add(new BillingResult(0, billing.getResponseDescription(0), "Successful consume of sku "
                        + purchase.getSku()));
            } catch (IabException ex) {
                results.add(ex.getBillingResult());
            }
        }
        // Disposal happens once, after every purchase has been tried and before any result is
        // posted.
        billing.dispose();
        if (consumeListener != null) {
            handler.post(new ConsumeResultRunnable(this, results));
        }
        if (batchListener != null) {
            handler.post(new BatchConsumeResultRunnable(this, results));
        }
    }
}
