/*
 * Holds SKU details and purchases keyed by SKU. Package-private add methods fill it, and public
 * lookups read it. Adding a key again replaces the earlier entry. The lists returned are new
 * copies, so changing them leaves the maps as they were. Their order follows HashMap iteration and
 * is not defined.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    Map<String, SkuDetails> skuDetailsMap = new HashMap();
    Map<String, Purchase> purchaseMap = new HashMap();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return (SkuDetails) skuDetailsMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return (Purchase) purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public boolean hasSkuDetails(String sku) {
        return skuDetailsMap.containsKey(sku);
    }

    public void erasePurchase(String sku) {
        // A SKU that is absent leaves the map unchanged.
        if (purchaseMap.containsKey(sku))
            purchaseMap.remove(sku);
    }

    List<String> getOwnedSkus() {
        return new ArrayList(purchaseMap.keySet());
    }

    List<String> getOwnedSkus(String itemType) {
        List<String> result = new ArrayList();
        for (Purchase purchase : purchaseMap.values()) {
            // equals is called on the purchase's item type, so a purchase with a null type throws
            // NullPointerException.
            if (purchase.getItemType().equals(itemType))
                result.add(purchase.getSku());
        }
        return result;
    }

    List<Purchase> getAllPurchases() {
        return new ArrayList(purchaseMap.values());
    }

    void addSkuDetails(SkuDetails d) {
        // Details are keyed by product id, while purchases are keyed by getSku.
        skuDetailsMap.put(d.getProductId(), d);
    }

    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}
