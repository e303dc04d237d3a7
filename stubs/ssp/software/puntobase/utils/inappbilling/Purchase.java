// Stand-in for the in-app billing helper's Purchase: an owned item's SKU and purchase token.
package ssp.software.puntobase.utils.inappbilling;

public class Purchase {
    private final String mSku;
    private final String mToken;

    Purchase(String sku, String token) {
        mSku = sku;
        mToken = token;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "Purchase: " + mSku;
    }
}
