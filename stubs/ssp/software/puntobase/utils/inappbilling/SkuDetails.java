// Stand-in for the in-app billing helper's SkuDetails: an item's SKU and its price.
package ssp.software.puntobase.utils.inappbilling;

/**
 * An item's SKU, price amount and currency code, fixed at construction.
 */
public class SkuDetails {
    private final String mSku;
    private final Double mPriceAmount;
    private final String mPriceCurrencyCode;

    SkuDetails(String sku, double priceAmount, String priceCurrencyCode) {
        mSku = sku;
        mPriceAmount = priceAmount;
        mPriceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return mSku;
    }

    public Double getPriceAmount() {
        return mPriceAmount;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mSku + " " + mPriceAmount + " " + mPriceCurrencyCode;
    }
}
