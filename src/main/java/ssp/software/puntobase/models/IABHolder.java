/*
 * Tracks in-app billing products for paid packs, their scenes and an extra-tools item, and keeps a
 * per-device cache of ownership and prices in SharedPreferences. A single instance is built in a
 * static initializer. Its constructor starts billing setup, and a successful setup queries the
 * Google Play inventory, which rewrites the cached list. Purchases go through startPurchaseFlow,
 * which checks Play Services and setup before handlePurchaseFlow launches the billing flow and
 * marks the bought item in the cache. After each inventory refresh or purchase,
 * checkStoredProducts marks a pack's scenes as bought when the pack is, and a StoredProduct's
 * purchased flag only counts while its hash matches the device data.
 */
package ssp.software.puntobase.models;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ssp.software.puntobase.PuntoApplication;
import ssp.software.puntobase.R;
import ssp.software.puntobase.utils.ConnectivityManager;
import ssp.software.puntobase.utils.PuntoContentHolder;
import ssp.software.puntobase.utils.Utils;
import ssp.software.puntobase.utils.inappbilling.IabHelper;
import ssp.software.puntobase.utils.inappbilling.IabResult;
import ssp.software.puntobase.utils.inappbilling.Inventory;
import ssp.software.puntobase.utils.inappbilling.Purchase;
import ssp.software.puntobase.utils.inappbilling.SkuDetails;

public class IABHolder {
    /**
     * Preference key under which saveProducts stores the whole product list as one JSON array.
     */
    private static final String PURCHASES_KEY = "ssp.software.punto.prefs.storedPurchasesInfo";
    private static final String SHARED_PREFERENCES_KEY = "ssp.software.punto.prefs";
    /**
     * Key of the per-install UUID that getUUID creates on first use and mixes into every product
     * hash.
     */
    private static final String SHARED_PREFERENCES_UUID_KEY = "ssp.software.punto.prefs.key";
    /**
     * Fixed string mixed into each product hash in calculateNonce.
     */
    private static final String PRODUCT_SALT = "PRODUCT_SALT_PLACEHOLDER";
    /**
     * Request code passed to the Play Services error dialog in startPurchaseFlow.
     */
    private static final int GOOGLE_PLAY_SERVICES_UPDATE_REQUEST_CODE = 666;
    private static IABHolder sInstance;
    private IabHelper mIabHelper;
    private ArrayList<String> mProductIDsList;
    /**
     * Last inventory from a successful query; it stays null until requestGooglePlayPurchases
     * receives one.
     */
    private Inventory mInventory;
    /**
     * Notified after each successful inventory query; only one listener is kept, and a later set
     * replaces it.
     */
    private ProductRequestedListener mProductRequestedListener;
    private SharedPreferences mSharedPreferences;

    static {
        // Created eagerly when the class loads, so first use reads the pack list and starts
        // billing setup at once; the application context and PuntoContentHolder's packs must
        // already be available by then.
        sInstance = new IABHolder();
    }

    private IABHolder() {
        // Computed once here, so packs loaded afterwards are not part of any inventory query.
        mProductIDsList = getProductIDsList();
        mSharedPreferences = PuntoApplication.getPuntoApplicationContext().getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        mIabHelper = new IabHelper(PuntoApplication.getPuntoApplicationContext(), PuntoApplication.BASE64_ENCODED_PUBLIC_KEY);

        // Setup is asynchronous. On failure a toast maps response 3 to the billing-unavailable
        // message, 4 to the item-unavailable message and anything else to a generic error. On
        // success the inventory is queried right away.
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (result.isFailure()) {
                    int errorMessageId;
                    switch (result.getResponse()) {
                        case 3:
                            errorMessageId = R.string.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                            break;
                        case 4:
                            errorMessageId = R.string.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
                            break;
                        default:
                            errorMessageId = R.string.BILLING_RESPONSE_RESULT_ERROR;
                            break;
                    }
                    String errorMessage = PuntoApplication.getAppResources().getString(errorMessageId);
                    Toast.makeText(PuntoApplication.getPuntoApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();

                }
                else {
                    requestGooglePlayPurchases();
                }
            }
        });
    }

    public static IABHolder getInstance() {
        return sInstance;
    }

    public IabHelper getIabHelper() {
        return mIabHelper;
    }

    public Inventory getInventory() {
        return mInventory;
    }

    public void setProductRequestedListener(ProductRequestedListener productRequestedListener) {
        mProductRequestedListener = productRequestedListener;
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    /**
     * Entry point for buying. If Play Services is missing or outdated, only its error dialog is
     * shown and no purchase starts. Otherwise, when billing setup has not completed, setup is
     * retried and the purchase continues from its callback. Any exception thrown on the way ends
     * in a billing-unavailable toast.
     */
    public void startPurchaseFlow(final Activity activity, final String productIdentifier, final ProductPurchasedListener productPurchasedListener) {
        int googlePlayServiceResultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (googlePlayServiceResultCode != ConnectionResult.SUCCESS) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(googlePlayServiceResultCode, activity, GOOGLE_PLAY_SERVICES_UPDATE_REQUEST_CODE);
            dialog.show();
        } else {

            try {
                if (!mIabHelper.checkSetupDone()) {
                    mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(IabResult result) {
                            // 0 is the billing "OK" response
                            if (result.getResponse() != 0) {
                                String errorMessage = PuntoApplication.getAppResources().getString(R.string.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
                                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                            } else {
                                handlePurchaseFlow(activity, productIdentifier, productPurchasedListener);
                            }
                        }
                    });
                } else {
                    handlePurchaseFlow(activity, productIdentifier, productPurchasedListener);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                String errorMessage = PuntoApplication.getAppResources().getString(R.string.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Launches the Play purchase for one product id and handles the result in the callback. A
     * cancel is only logged, and other failures show a toast chosen by response code as in the
     * constructor. On success the purchase is logged with the product and device id, the cached
     * record is set purchased and saved, and pack ownership is then spread to scenes. The listener
     * runs even when the product has no cached record.
     */
    public void handlePurchaseFlow(final Activity activity, final String productIdentifier, final ProductPurchasedListener productPurchasedListener) {
        // The helper's async flag is cleared before each operation this class starts, here and
        // before the inventory query.
        mIabHelper.flagEndAsync();
        mIabHelper.launchPurchaseFlow(activity, productIdentifier, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                if (result.isFailure()) {
                    if (result.getResponse() == -1005) { // the user cancelled the purchase
                        FlurryAgent.logEvent("cancelScenePurchasing");
                    } else {
                        int errorMessageId;
                        switch (result.getResponse()) {
                            case 3:
                                errorMessageId = R.string.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                                break;
                            case 4:
                                errorMessageId = R.string.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
                                break;
                            default:
                                errorMessageId = R.string.BILLING_RESPONSE_RESULT_ERROR;
                                break;
                        }
                        String errorMessage = PuntoApplication.getAppResources().getString(errorMessageId);
                        Toast.makeText(PuntoApplication.getPuntoApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The id used from here on comes from the returned purchase, not from the
                    // requested productIdentifier.
                    String productIdentifier = info.getSku();
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("scene",productIdentifier);
                    params.put("device", Utils.getAndroidId());
                    FlurryAgent.logEvent("purchaseScene", params);
                    ArrayList<StoredProduct> storedProducts = getStoredProducts();
                    StoredProduct processedProduct = findStoredProduct(productIdentifier, storedProducts);
                    if (processedProduct != null) {
                        processedProduct.setPurchased(true);
                        // Saving must come first, because checkStoredProducts rereads the list
                        // from preferences and would otherwise miss the new purchase.
                        saveProducts(storedProducts);
                        checkStoredProducts();
                    }
                    if (productPurchasedListener != null) {
                        productPurchasedListener.productHasBeenPurchased();
                    }
                }
            }
        });
    }

    /**
     * Reads the cache fresh from preferences on every call, so callers get a new list and must
     * pass it to saveProducts for changes to persist. With nothing stored, the empty default gives
     * a null parse result, which becomes an empty list.
     */
    public ArrayList<StoredProduct> getStoredProducts() {
        Gson gson = new Gson();
        String json = mSharedPreferences.getString(PURCHASES_KEY, "");
        java.lang.reflect.Type type = new TypeToken<ArrayList<StoredProduct>>() {
        }.getType();
        ArrayList<StoredProduct> products = gson.fromJson(json, type);

        if (products == null) {
            products = new ArrayList<>();
        }
        return products;
    }

    /**
     * Overwrites the whole stored list with the given one; commit writes synchronously.
     */
    private void saveProducts(ArrayList<StoredProduct> products) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(products);
        editor.putString(PURCHASES_KEY, json);
        editor.commit();
    }

    /**
     * Linear search over a freshly read list. It returns the first record with the id, or null
     * when no inventory query returned that product. Changes to the result are not saved unless
     * written back through saveProducts.
     */
    public StoredProduct getStoredProduct(String productIdentifier) {
        ArrayList<StoredProduct> products = getStoredProducts();
        StoredProduct foundProduct = null;
        for (StoredProduct product : products) {
            if (product.getProductId().equals(productIdentifier)) {
                foundProduct = product;
                break;
            }
        }
        return foundProduct;
    }

    /**
     * Collects the ids to query: for each pack not marked free, its own id followed by its scenes'
     * ids, then the extra-tools id last. For a paid pack P with scenes S1 and S2 plus a free pack,
     * the result is [P, S1, S2, extra].
     */
    public ArrayList<String> getProductIDsList() {
        List<Pack> packList = PuntoContentHolder.getInstance().getPacksList();
        ArrayList<String> productIDsList = new ArrayList<>();
        for (Pack pack : packList) {
            if (!pack.isFree()) {
                productIDsList.addAll(pack.getProductIDs());
            }
        }
        productIDsList.add(ExtraTools.getInstance().getProductIdentifier());
        return productIDsList;
    }

    /**
     * Marks every cached product as not purchased and saves. Each hash is recomputed with the
     * false flag, so the records stay valid but unowned until the next inventory query.
     */
    public void resetStoredIabs() {
        ArrayList<StoredProduct> allProducts = getStoredProducts();
        for (StoredProduct product : allProducts) {
            product.setPurchased(false);
        }
        saveProducts(allProducts);
    }

    /**
     * Decides whether buying the whole pack is offered. With no cached record for the pack it
     * returns true. Otherwise it sums the prices of the pack's cached, unpurchased scenes and
     * returns false only when the pack costs more. Example: unowned scenes at 1.00 and 1.50 give
     * 2.50, so a pack at 3.00 hides the button and a pack at 2.00 shows it.
     */
    public boolean shouldDisplayBuyAllButton(Pack pack) {
        boolean result = true;
        StoredProduct storedPack = getStoredProduct(pack.getProductIdentifier());
        if (storedPack != null) {
            Double storedPackPrice = storedPack.getPrice();
            Double scenesTotalSum = 0.0;
            for (Scene scene : pack.getScenesList()) {
                StoredProduct sceneProduct = getStoredProduct(scene.getProductIdentifier());
                if (sceneProduct != null && !sceneProduct.isPurchased()) {
                    scenesTotalSum += sceneProduct.getPrice();
                }
            }
            if (!(storedPackPrice <= scenesTotalSum)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Refreshes the cache only when the helper exists, setup is done and the device reports an
     * active connection; otherwise nothing happens and no listener is called.
     */
    public void requestGooglePlayPurchases() {
        if (mIabHelper != null && mIabHelper.checkSetupDone() && ConnectivityManager.internetConnectionIsActive(PuntoApplication.getPuntoApplicationContext())) {
            mIabHelper.flagEndAsync();
            mIabHelper.queryInventoryAsync(true, mProductIDsList, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    if (!result.isFailure()) {
                        if (inv != null) {
                            mInventory = inv;

                            // The cache is rebuilt from scratch. Ids without details are logged
                            // and dropped, and every earlier record, including a purchase marked
                            // locally, is replaced by what the inventory reports.
                            ArrayList<StoredProduct> storedProducts = new ArrayList<>();
                            for (String productIdentifier : mProductIDsList) {
                                SkuDetails details = inv.getSkuDetails(productIdentifier);
                                if (details != null) {
                                    // The display price joins the amount at two decimals with the
                                    // currency code, so 1.5 and USD give "1.50 USD"; the decimal
                                    // separator follows the default locale.
                                    StoredProduct product = new StoredProduct(productIdentifier, inv.hasPurchase(productIdentifier), String.format("%.2f %s", details.getPriceAmount(), details.getPriceCurrencyCode()), details.getPriceAmount());
                                    storedProducts.add(product);
                                } else {
                                    Log.e("Punto", String.format("Please check product with identifier - %s", productIdentifier));
                                }
                            }
                            saveProducts(storedProducts);
                            checkStoredProducts();
                        }
                        // Called after any successful query, even when the inventory is null and
                        // the cache was left unchanged.
                        if (mProductRequestedListener != null)
                            mProductRequestedListener.productHasBeenRequested();
                    }
                }
            });
        }
    }

    /**
     * Same search as getStoredProduct but over a list the caller already holds, so changes to the
     * result land in that list and can be saved together.
     */
    private StoredProduct findStoredProduct(String productIdentifier, List<StoredProduct> storedProducts) {
        StoredProduct foundProduct = null;
        for (StoredProduct product : storedProducts) {
            if (product.getProductId().equals(productIdentifier)) {
                foundProduct = product;
                break;
            }
        }
        return foundProduct;
    }

    /**
     * Spreads pack ownership: for each pack whose record reads as purchased, every scene of it
     * that has a record is set purchased, and the whole list is saved. Scenes are never unset
     * here.
     */
    private void checkStoredProducts() {
        ArrayList<StoredProduct> storedProducts = getStoredProducts();
        List<Pack> allPacks = PuntoContentHolder.getInstance().getPacksList();
        for (Pack pack : allPacks) {
            StoredProduct storedPack = findStoredProduct(pack.getProductIdentifier(), storedProducts);
            if (storedPack != null && storedPack.isPurchased()) {
                for (Scene scene : pack.getScenesList()) {
                    StoredProduct storedScene = findStoredProduct(scene.getProductIdentifier(), storedProducts);
                    if (storedScene != null) {
                        storedScene.setPurchased(true);
                    }
                }
            }
        }
        saveProducts(storedProducts);
    }

    /**
     * One cached product: its id, ownership flag, formatted and numeric price, and a hash (mNonce)
     * over the id, the per-install UUID, the flag, a fixed salt and the Android id. Gson writes
     * and reads all fields, the hash included.
     */
    public class StoredProduct {
        private String mProductId;
        private boolean mIsPurchased;
        private String mPriceString;
        private Double mPrice;
        private byte[] mNonce;

        /**
         * New records come only from the inventory query; all others are rebuilt by Gson.
         */
        private StoredProduct(String productId, boolean isPurchased, String priceString, Double price) {
            this.mProductId = productId;
            this.mIsPurchased = isPurchased;
            this.mPriceString = priceString;
            this.mPrice = price;
            updateNonce();
        }

        public String getProductId() {
            return mProductId;
        }

        /**
         * Reports ownership only while the stored hash still matches one recomputed now. A record
         * whose flag changed without setPurchased, or which is read on another install or device,
         * reads as not purchased.
         */
        public boolean isPurchased() {
            return mIsPurchased && isValid();
        }

        /**
         * Recomputes the hash for the new flag so that isPurchased keeps accepting the record.
         */
        public void setPurchased(boolean isPurchased) {
            this.mIsPurchased = isPurchased;
            updateNonce();
        }

        public boolean isValid() {
            return Arrays.equals(mNonce, calculateNonce());
        }

        public String getPriceString() {
            return mPriceString;
        }

        public Double getPrice() {
            return mPrice;
        }

        private void updateNonce() {
            mNonce = calculateNonce();
        }

        /**
         * SHA-256 over the string's bytes in the platform default charset; the result is always 32
         * bytes.
         */
        private byte[] hash(String string) throws NoSuchAlgorithmException {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] strBytes = string.getBytes();

            byte[] strHash = sha256.digest(strBytes);
            return strHash;
        }

        /**
         * Builds the hashed string by plain concatenation, with the flag appearing as true or
         * false. If SHA-256 is unavailable the result is an empty array.
         */
        private byte[] calculateNonce() {

            String uuid = getUUID();

            String android_id = Utils.getAndroidId();

            String nonceSource = mProductId + uuid + mIsPurchased + PRODUCT_SALT + android_id;

            byte[] res = new byte[0];
            try {
                res = hash(nonceSource);
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
            }
            return res;
        }

        /**
         * Returns the per-install UUID, creating and committing a random one on the first call. It
         * reads through the singleton and writes through the outer instance's preferences, which
         * are the same object.
         */
        private String getUUID() {
            String uuidStr = IABHolder.getInstance().getSharedPreferences().getString(SHARED_PREFERENCES_UUID_KEY, null);
            if (uuidStr == null) {
                uuidStr = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(SHARED_PREFERENCES_UUID_KEY, uuidStr);
                editor.commit();
            }
            return uuidStr;
        }
    }

    /**
     * Callback that handlePurchaseFlow runs after a successful purchase.
     */
    public interface ProductPurchasedListener {
        public void productHasBeenPurchased();
    }

    /**
     * Callback run after each successful inventory query.
     */
    public interface ProductRequestedListener {
        public void productHasBeenRequested();
    }


}
