/*
 * Passes a QueryInventoryTask's result and inventory to its listener. After a failed query the
 * inventory is null and the result holds the exception's BillingResult.
 */
package unnamed;

class InventoryResultRunnable implements Runnable {
    final BillingResult result;
    final Inventory inventory;
    final QueryInventoryTask owner;

    InventoryResultRunnable(QueryInventoryTask owner, BillingResult result, Inventory inv) {
        this.owner = owner;
        this.result = result;
        this.inventory = inv;
    }

    @Override
    public void run() {
        owner.listener.onQueryInventoryFinished(result, inventory);
    }
}
