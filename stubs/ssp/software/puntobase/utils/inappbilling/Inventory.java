// Stand-in for the in-app billing helper's Inventory: the purchases and SKU details a query found.
package ssp.software.puntobase.utils.inappbilling;

import java.util.HashMap;
import java.util.Map;

/**
 * Purchases and SKU details from a query, keyed by SKU; unknown SKUs give null.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();

    Inventory() {
    }

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuDetails.put(details.getSku(), details);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }
}
