// Stand-in for the store's in-app billing service, which is not available here. It makes no
// connection and answers unpaid: the inventory is empty and consuming fails. Only a test's own
// call to addPurchase makes anything owned.
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingService {
    static final int OK = 0;
    static final int NOT_OWNED = 1;

    private final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    public void addPurchase(Purchase purchase) {
        owned.put(purchase.getSku(), purchase);
    }

    Inventory queryInventory(boolean querySkuDetails, List moreSkus) throws IabException {
        // no store to ask for sku details
        Inventory inv = new Inventory();
        for (Purchase p : owned.values()) {
            inv.addPurchase(p);
        }
        return inv;
    }

    void consume(Purchase purchase) throws IabException {
        if (owned.remove(purchase.getSku()) == null) {
            throw new IabException(new BillingResult(NOT_OWNED, getResponseDescription(NOT_OWNED),
                    "Error consuming sku " + purchase.getSku()));
        }
    }

    String getResponseDescription(int code) {
        return code == OK ? "OK" : code == NOT_OWNED ? "Item not owned" : "Unknown response " + code;
    }

    void dispose() {
        // no connection to close
    }
}
