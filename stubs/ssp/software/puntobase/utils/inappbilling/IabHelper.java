// Stand-in for the in-app billing helper (IabHelper): a billing service with nothing to sell to this
// machine. Every answer is posted to the main looper, never given synchronously. The store's answers
// come from sStore (see BillingStore), which by default sells nothing and owns nothing.
package ssp.software.puntobase.utils.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Imitates the in-app billing helper without binding to any billing service: setup only checks
 * that the Play Store package is installed, and each operation answers from sStore through a
 * runnable posted to the main looper, with the purchase flow showing no buy screen.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String TAG = "IabHelper";

    /** The store's answers. Test seam: only a test in this package replaces it. */
    static BillingStore sStore = new BillingStore();

    private final Context mContext;
    private final String mPublicKey;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mSetupDone;
    private boolean mAsyncInProgress;
    private PurchaseFlow mPurchaseFlow;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private static final class PurchaseFlow {
        final int requestCode;
        final String sku;
        final OnIabPurchaseFinishedListener listener;

        PurchaseFlow(int requestCode, String sku, OnIabPurchaseFinishedListener listener) {
            this.requestCode = requestCode;
            this.sku = sku;
            this.listener = listener;
        }
    }

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context;
        mPublicKey = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        boolean storeInstalled;
        try {
            mContext.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            storeInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            storeInstalled = false;
        }
        final boolean success = storeInstalled;
        mHandler.post(new Runnable() {
            public void run() {
                mSetupDone = success;
                IabResult result = success
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful")
                        : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device");
                Log.i(TAG, "startSetup: " + result);
                if (listener != null) {
                    listener.onIabSetupFinished(result);
                }
            }
        });
    }

    public boolean checkSetupDone() {
        return mSetupDone;
    }

    public void flagEndAsync() {
        mAsyncInProgress = false;
    }

    /**
     * The activity is ignored and no buy intent is started, unlike the real helper; the posted
     * runnable finishes the flow unless handleActivityResult already did so for this request code.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        final PurchaseFlow flow = new PurchaseFlow(requestCode, sku, listener);
        mPurchaseFlow = flow;
        flagStartAsync();
        mHandler.post(new Runnable() {
            public void run() {
                if (mPurchaseFlow == flow) {
                    finishPurchaseFlow(false);
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseFlow == null || mPurchaseFlow.requestCode != requestCode) {
            return false;
        }
        finishPurchaseFlow(resultCode == Activity.RESULT_CANCELED);
        return true;
    }

    private void finishPurchaseFlow(boolean cancelled) {
        PurchaseFlow flow = mPurchaseFlow;
        mPurchaseFlow = null;
        flagEndAsync();
        Purchase purchase = null;
        IabResult result;
        // Where the real helper throws IllegalStateException when not set up, the stub reports
        // BILLING_RESPONSE_RESULT_ERROR through the listener instead.
        if (!mSetupDone) {
            result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "IAB helper is not set up");
        } else if (cancelled) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User cancelled");
        } else if (sStore.ownedPurchases().containsKey(flow.sku)) {
            result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + flow.sku);
        } else {
            purchase = sStore.purchase(flow.sku);
            if (purchase == null) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable, nothing to sell here: " + flow.sku);
            } else {
                sStore.ownedPurchases().put(purchase.getSku(), purchase);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful");
            }
        }
        Log.i(TAG, "launchPurchaseFlow " + flow.sku + ": " + result);
        if (flow.listener != null) {
            flow.listener.onIabPurchaseFinished(result, purchase);
        }
    }

    /**
     * moreSkus is ignored; SKU details come only from sStore.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        flagStartAsync();
        mHandler.post(new Runnable() {
            public void run() {
                flagEndAsync();
                Inventory inventory = null;
                IabResult result;
                if (!mSetupDone) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "IAB helper is not set up");
                } else {
                    inventory = new Inventory();
                    for (Purchase purchase : sStore.ownedPurchases().values()) {
                        inventory.addPurchase(purchase);
                    }
                    if (querySkuDetails) {
                        for (SkuDetails details : sStore.skuDetails().values()) {
                            inventory.addSkuDetails(details);
                        }
                    }
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
                }
                if (listener != null) {
                    listener.onQueryInventoryFinished(result, inventory);
                }
            }
        });
    }

    public void consumeAsync(List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        final List<Purchase> toConsume = new ArrayList<Purchase>(purchases);
        flagStartAsync();
        mHandler.post(new Runnable() {
            public void run() {
                flagEndAsync();
                List<IabResult> results = new ArrayList<IabResult>();
                for (Purchase purchase : toConsume) {
                    if (mSetupDone && sStore.ownedPurchases().remove(purchase.getSku()) != null) {
                        results.add(new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                    } else {
                        results.add(new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
                    }
                }
                if (listener != null) {
                    listener.onConsumeMultiFinished(toConsume, results);
                }
            }
        });
    }

    /**
     * Unlike the real helper, which throws IllegalStateException while another async operation is
     * in progress, the stub only logs a warning.
     */
    private void flagStartAsync() {
        if (mAsyncInProgress) {
            Log.w(TAG, "Starting an operation while another is still marked in progress");
        }
        mAsyncInProgress = true;
    }
}
