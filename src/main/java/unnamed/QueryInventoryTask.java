/*
 * Queries BillingService for the inventory, optionally with SKU details and extra SKUs, on
 * whichever thread runs the task. It logs whether the no_ads_yearly purchase is present, disposes
 * the service and posts the result and inventory to the Handler for the listener. The default
 * result is a code 0 success. A failed query replaces it with the exception's result and leaves
 * the inventory null.
 */
package unnamed;

import android.os.Handler;

import java.util.List;

class QueryInventoryTask implements Runnable {
    final boolean querySkuDetails;
    final List moreSkus;
    final Handler handler;
    final OnQueryInventoryFinishedListener listener;
    final BillingService billing;

    QueryInventoryTask(BillingService service, boolean querySkuDetails, List moreSkus, Handler handler,
            OnQueryInventoryFinishedListener listener) {
        this.billing = service;
        this.querySkuDetails = querySkuDetails;
        this.moreSkus = moreSkus;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void run() {
        BackupUtils.writeLog("refresh inventory");
        BillingResult result = new BillingResult(0, "", "Inventory refresh successful.");
        Inventory inv = null;
        try {
            inv = billing.queryInventory(querySkuDetails, moreSkus);
        } catch (IabException ex) {
            result = ex.getBillingResult();
            BackupUtils.logException(ex);
        }
        boolean hasPurchase = false;
        if (inv != null) {
            BackupUtils.writeLog("inv is not null");
            // This check only feeds the log. hasPurchase is not passed to the listener.
            hasPurchase = inv.getPurchase("no_ads_yearly") == null ? false : true;
            BackupUtils.writeLog("got purchase: " + hasPurchase);
        }
        BackupUtils.writeLog("inv is null");
        if (!hasPurchase) {
            BackupUtils.writeLog("no purchase");
        }
        // The service is disposed before posting, whether the query succeeded or failed.
        billing.dispose();

        handler.post(new InventoryResultRunnable(this, result, inv));
    }
}
