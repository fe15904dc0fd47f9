// Stand-in for the store's in-app billing service, which is not available here. It makes no
// connection and answers unpaid: the inventory is empty and consuming fails.
package unnamed;

import java.util.List;

public class BillingService {
    static final int OK = 0;
    static final int NOT_OWNED = 1;

    Inventory queryInventory(boolean querySkuDetails, List moreSkus) throws IabException {
        // no store to ask for sku details
        return new Inventory();
    }

    void consume(Purchase purchase) throws IabException {
        throw new IabException(new BillingResult(NOT_OWNED, getResponseDescription(NOT_OWNED),
                "Error consuming sku " + purchase.getSku()));
    }

    String getResponseDescription(int code) {
        return code == OK ? "OK" : code == NOT_OWNED ? "Item not owned" : "Unknown response " + code;
    }

    void dispose() {
        // no connection to close
    }
}
