/*
 * Base for content that can be bought. It stores a product identifier, and each subclass decides
 * how ownership is checked against an Inventory and what message to show once a purchase
 * completes.
 */
package ssp.software.puntobase.models;

import ssp.software.puntobase.utils.inappbilling.Inventory;

public abstract class PurchasableObject extends BaseParsingModel {

    protected static final String FREE_PRODUCT_ID = "free";

    private String mProductIdentifier;

    public String getProductIdentifier() {
        return mProductIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        mProductIdentifier = productIdentifier;
    }

    /**
     * Answers whether the given inventory holds a purchase of this object.
     */
    public abstract boolean isPurchased(Inventory inventory);

    public abstract String getPurchaseCompletionMessage();
}
