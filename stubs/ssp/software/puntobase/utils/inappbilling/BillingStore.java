// Part of the in-app billing stand-in: the store's answers, kept behind one package-private seam.
// The default store sells nothing and owns nothing; only a test in this package may replace
// IabHelper.sStore with one that answers paid.
package ssp.software.puntobase.utils.inappbilling;

import java.util.HashMap;
import java.util.Map;

class BillingStore {
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> mOwnedPurchases = new HashMap<String, Purchase>();

    /** SKU details the store lists, by SKU. Empty by default. */
    Map<String, SkuDetails> skuDetails() {
        return mSkuDetails;
    }

    /** Purchases the store holds as owned, by SKU; the helper adds bought items and drops consumed ones. */
    Map<String, Purchase> ownedPurchases() {
        return mOwnedPurchases;
    }

    /** The purchase a buy of this SKU yields, or null when the store has nothing to sell (the default). */
    Purchase purchase(String sku) {
        return null;
    }
}
