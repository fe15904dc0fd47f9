/*
 * Callback for an inventory query. The inventory arrives as null when the query failed.
 */
package unnamed;

public interface OnQueryInventoryFinishedListener {
    void onQueryInventoryFinished(BillingResult result, Inventory inv);
}
