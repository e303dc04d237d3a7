/*
 * Robolectric tests that drive the purchase paths through the gallery's locked scenes, the shop
 * and its scene preview, the extra-tools shop, the stored purchase records and the debug reset.
 * Each test puts a BillingStore into the static IabHelper.sStore before preparing the device, and
 * tearDown puts a fresh plain store back. With the plain store every purchase attempt ends in the
 * not-available toast, while PaidStore lists prices and completes every purchase. Pages, scene
 * slots, toasts and logs are read through Host and the Robolectric shadows.
 */
package ssp.software.puntobase.utils.inappbilling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ssp.software.puntobase.PackageConfigurator;
import ssp.software.puntobase.R;
import ssp.software.puntobase.activities.ExtraToolsShopActivity;
import ssp.software.puntobase.activities.ParentSectionActivity;
import ssp.software.puntobase.activities.ScenePreviewActivity;
import ssp.software.puntobase.activities.SceneActivity;
import ssp.software.puntobase.activities.ShopActivity;
import ssp.software.puntobase.models.IABHolder;
import ssp.software.puntobase.models.Pack;
import ssp.software.puntocars.Host;

/** Buying through the billing stand-in, the shop, the preview and the extra-tools shop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.QUALIFIERS)
public class BuyingTest
{
    /**
     * The buy-all test's numbers only fit a pack made of the two scene SKUs, racetrack and
     * highway.
     */
    static final String PACK = "ssp.software.puntocars.pack.roadtrip";
    static final String RACETRACK = "ssp.software.puntocars.scene.racetrack";
    static final String HIGHWAY = "ssp.software.puntocars.scene.highway";
    static final String TOOLS = "ssp.software.punto.extratools";
    static final String UNAVAILABLE = "This item is not available.";
    static final String NO_BILLING = "Purchases are not available on this device.";
    static final String ERROR = "An error occurred with the purchase. Please try again.";
    /**
     * Formatted in the JVM's default locale, like the expected labels it is joined into, for
     * example "0.99 EUR".
     */
    static final String PRICE = String.format("%.2f EUR", 0.99);

    /** Test code alone makes the store paid: it lists prices, owns the given SKUs and sells. */
    static class PaidStore extends BillingStore
    {
        /**
         * The pack gets its own price and each single SKU costs 0.99 EUR, so a test can choose
         * whether the pack beats buying its scenes one by one.
         */
        PaidStore(double packPrice, String... owned)
        {
            skuDetails().put(PACK, new SkuDetails(PACK, packPrice, "EUR"));
            for (String sku : new String[] {RACETRACK, HIGHWAY, TOOLS})
            {
                skuDetails().put(sku, new SkuDetails(sku, 0.99, "EUR"));
            }
            for (String sku : owned)
            {
                ownedPurchases().put(sku, new Purchase(sku, "token-" + sku));
            }
        }

        /**
         * Returns a purchase for any SKU, so buying never fails against this store.
         */
        @Override
        Purchase purchase(String sku)
        {
            return new Purchase(sku, "token-" + sku);
        }
    }

    /**
     * sStore is static and outlives the test, so a paid store would otherwise carry over into the
     * next test.
     */
    @After
    public void tearDown()
    {
        IabHelper.sStore = new BillingStore();
    }

    /**
     * The store is set before the device is prepared, so billing work done during preparation
     * queries it. Calling start again swaps the store and prepares again, which the buy-all test
     * relies on.
     */
    private static void start(BillingStore store) throws Exception
    {
        IabHelper.sStore = store;
        Host.prepareDevice(true);
    }

    /**
     * Pages are compared by fragment class name, so assertions read as lists of names.
     */
    private static List<String> pages(Activity activity) throws Exception
    {
        List<String> names = new ArrayList<>();
        for (Fragment page : Host.pages(activity))
        {
            names.add(page.getClass().getSimpleName());
        }
        return names;
    }

    /** The view of the pager's page at the given position. */
    private static View page(Activity activity, int position) throws Exception
    {
        return Host.pages(activity).get(position).getView();
    }

    /**
     * In the default order garage, racetrack, highway, page 1's left image is the racetrack. Once
     * the highway is bought it moves ahead and takes that slot.
     */
    private static void tapRacetrack(Activity gallery) throws Exception
    {
        page(gallery, 1).findViewById(R.id.galleryPageLeftSceneImageView).performClick();
    }

    private static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Gallery, option button "Parents", then the parent section's shop button. */
    private static Activity openShop(Activity gallery) throws Exception
    {
        gallery.findViewById(R.id.optionButton).performClick();
        Activity parent = Host.startNext(gallery, ParentSectionActivity.class).get();
        parent.findViewById(R.id.shopButton).performClick();
        return Host.startNext(parent, ShopActivity.class).get();
    }

    /**
     * True once any IabHelper log message starts with launchPurchaseFlow, the same message the
     * first test checks for a started purchase.
     */
    private static boolean purchaseFlowRan()
    {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IabHelper"))
        {
            if (item.msg.startsWith("launchPurchaseFlow"))
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void lockedGallerySceneStartsPackPurchaseAndStaysLockedUnpaid() throws Exception
    {
        start(new BillingStore());
        Activity gallery = Host.startLauncher().get();

        tapRacetrack(gallery);
        Host.idle();

        assertEquals(UNAVAILABLE, ShadowToast.getTextOfLatestToast());
        // The log names the pack SKU, not the racetrack's, so tapping a locked gallery scene buys
        // the whole pack.
        assertTrue(ShadowLog.getLogsForTag("IabHelper").toString().contains("launchPurchaseFlow " + PACK));
        assertEquals(Arrays.asList("garage open", "racetrack locked", "highway locked"), Host.sceneSlots(gallery));
    }

    @Test
    public void withoutStorePackagesServicesDialogShowsAndNoPurchaseStarts() throws Exception
    {
        // No store is installed here, and the no-billing toast already shows during preparation.
        Host.prepareDevice(false);
        assertEquals(NO_BILLING, ShadowToast.getTextOfLatestToast());
        Activity gallery = Host.startLauncher().get();

        tapRacetrack(gallery);
        Host.idle();
        // With billing unavailable, a locked scene opens a dialog instead of starting a purchase.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Play services present but no Play Store: setup is tried again and fails.
        ShadowToast.reset();
        Host.installPackage("com.google.android.gms");
        tapRacetrack(gallery);
        Host.idle();
        assertEquals(NO_BILLING, ShadowToast.getTextOfLatestToast());
        assertFalse(purchaseFlowRan());
    }

    @Test
    public void paidGalleryListsBoughtScenesFirstAndPackPurchaseUnlocks() throws Exception
    {
        // Only the highway is owned, so it moves ahead of the locked racetrack. Page 1's left
        // image now opens the highway scene, and the right one is the locked racetrack.
        start(new PaidStore(1.49, HIGHWAY));
        Activity gallery = Host.startLauncher().get();
        assertEquals(Arrays.asList("garage open", "highway open", "racetrack locked"), Host.sceneSlots(gallery));
        page(gallery, 1).findViewById(R.id.galleryPageLeftSceneImageView).performClick();
        Host.startNext(gallery, SceneActivity.class);

        page(gallery, 1).findViewById(R.id.galleryPageRightSceneImageView).performClick();
        Host.idle();

        // PaidStore completes the pack purchase, so no toast appears and the racetrack unlocks
        // after the bought scenes.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("garage open", "highway open", "racetrack open"), Host.sceneSlots(gallery));
    }

    @Test
    public void galleryBackFromAnotherScreenIsRebuiltByAProductRequest() throws Exception
    {
        start(new PaidStore(1.49, HIGHWAY));
        ActivityController<? extends Activity> gallery = Host.startLauncher();
        // The gallery goes through a full leave-and-return cycle before the racetrack is granted,
        // so only the later product request can show it.
        gallery.pause().stop().restart().start().resume();
        IabHelper.sStore.ownedPurchases().put(RACETRACK, new Purchase(RACETRACK, "token-" + RACETRACK));
        IABHolder.getInstance().requestGooglePlayPurchases();
        Host.idle();
        // Both scenes are now owned, so the bought-first ordering keeps their default order.
        assertEquals(Arrays.asList("garage open", "racetrack open", "highway open"), Host.sceneSlots(gallery.get()));
    }

    @Test
    public void shopListsPackAndExtraToolsPagesUnpaidAndBackReturnsResultCode() throws Exception
    {
        start(new BillingStore());
        Activity shop = openShop(Host.startLauncher().get());

        assertEquals(Arrays.asList("ShopPackPageFragment", "ExtraToolsFragment"), pages(shop));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.indicator).getVisibility());
        View packPage = page(shop, 0);
        ViewGroup top = packPage.findViewById(R.id.shopTopSceneItemsContainerLayout);
        // The plain store gives no prices, so the second cell's buy label shows " BUY ..." instead
        // of a price, yet buy-all still shows.
        assertEquals(2, top.getChildCount());
        assertEquals(" BUY ...", text(top.getChildAt(1), R.id.shopSceneThumbnailBuyButton));
        assertEquals(View.VISIBLE, packPage.findViewById(R.id.shopBuyAllButtonLayout).getVisibility());
        assertEquals("BUY", text(page(shop, 1), R.id.shopExtraBuyAllLayoutTextView));

        top.getChildAt(1).findViewById(R.id.shopSceneThumbnailBuyButton).performClick();
        Host.idle();
        assertEquals(UNAVAILABLE, ShadowToast.getTextOfLatestToast());

        // Back finishes the shop and hands RESULT_CODE to the activity that started it.
        shop.findViewById(R.id.backButton).performClick();
        assertTrue(shop.isFinishing());
        assertEquals(ShopActivity.RESULT_CODE, shadowOf(shop).getResultCode());
    }

    @Test
    public void shopThumbnailOpensPreviewWithTemplatesAndUnpaidBuy() throws Exception
    {
        start(new BillingStore());
        Activity shop = openShop(Host.startLauncher().get());

        // findViewById takes the first thumbnail on the pack page, and its preview shows the
        // racetrack templates.
        page(shop, 0).findViewById(R.id.shopSceneThumbnailImageView).performClick();
        Activity preview = Host.startNext(shop, ScenePreviewActivity.class).get();

        ViewGroup templates = preview.findViewById(R.id.sceneContainerLayout);
        assertEquals("racetrack_racecar", templates.getChildAt(0).getTag());
        assertEquals(" BUY ...", text(preview.getWindow().getDecorView(), R.id.scenePreviewBuyButton));
        preview.findViewById(R.id.scenePreviewBuyButton).performClick();
        Host.idle();
        assertEquals(UNAVAILABLE, ShadowToast.getTextOfLatestToast());
        // An unavailable purchase leaves the preview open, unlike the completed one in the paid
        // test.
        assertFalse(preview.isFinishing());
    }

    @Test
    public void extraToolsShopStartedByIntentShowsOnlyExtraToolsUnpaid() throws Exception
    {
        start(new BillingStore());
        Activity shop = Robolectric.buildActivity(ExtraToolsShopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExtraToolsShopActivity.class)).setup().get();

        assertEquals(Arrays.asList("ExtraToolsFragment"), pages(shop));
        // With a single page the indicator is GONE. It is not just INVISIBLE, as it is when the
        // shop shrinks to its coming-soon page.
        assertEquals(View.GONE, shop.findViewById(R.id.indicator).getVisibility());
        shop.findViewById(R.id.shopExtraBuyAllButtonLayout).performClick();
        Host.idle();
        assertEquals(UNAVAILABLE, ShadowToast.getTextOfLatestToast());
        assertFalse(shop.isFinishing());
    }

    @Test
    public void paidShopShowsPricesAndPurchasesFinishPreviewAndExtraToolsShop() throws Exception
    {
        // The pack costs 1.49 EUR against 2 × 0.99 = 1.98 EUR for its two scenes, so buy-all shows
        // with the pack price.
        start(new PaidStore(1.49));
        Activity shop = openShop(Host.startLauncher().get());
        View packPage = page(shop, 0);
        assertEquals(" " + PRICE, text(packPage, R.id.shopSceneThumbnailBuyButton));
        assertEquals("BUY ALL " + String.format("%.2f EUR", 1.49), text(packPage, R.id.shopBuyAllLayoutTextView));

        packPage.findViewById(R.id.shopSceneThumbnailImageView).performClick();
        Activity preview = Host.startNext(shop, ScenePreviewActivity.class).get();
        assertEquals(" " + PRICE, text(preview.getWindow().getDecorView(), R.id.scenePreviewBuyButton));
        preview.findViewById(R.id.scenePreviewBuyButton).performClick();
        Host.idle();
        // A completed purchase closes the preview with PURCHASE_RESULT_CODE.
        assertTrue(preview.isFinishing());
        assertEquals(ScenePreviewActivity.PURCHASE_RESULT_CODE, shadowOf(preview).getResultCode());

        // Built without an intent; a completed purchase also finishes this standalone tools shop.
        Activity tools = Robolectric.buildActivity(ExtraToolsShopActivity.class).setup().get();
        assertEquals("BUY " + PRICE, text(tools.getWindow().getDecorView(), R.id.shopExtraBuyAllLayoutTextView));
        tools.findViewById(R.id.shopExtraBuyAllButtonLayout).performClick();
        Host.idle();
        assertTrue(tools.isFinishing());
    }

    @Test
    public void shopShowsComingSoonAloneWhenNothingIsLeftToBuy() throws Exception
    {
        start(new PaidStore(1.49));
        Activity gallery = Host.startLauncher().get();
        ActivityController<? extends Activity> shop = Robolectric.buildActivity(ShopActivity.class).setup();
        View packPage = page(shop.get(), 0);
        // Buying the whole pack hides buy-all and turns every cell to its paid state.
        packPage.findViewById(R.id.shopBuyAllButtonLayout).performClick();
        Host.idle();
        assertEquals(View.INVISIBLE, packPage.findViewById(R.id.shopBuyAllButtonLayout).getVisibility());
        ViewGroup cells = packPage.findViewById(R.id.shopTopSceneItemsContainerLayout);
        for (int i = 0; i < cells.getChildCount(); i++)
        {
            assertEquals(View.VISIBLE, cells.getChildAt(i).findViewById(R.id.shopSceneThumbnailPaidIndicatorImageView).getVisibility());
            assertEquals(View.INVISIBLE, cells.getChildAt(i).findViewById(R.id.shopSceneThumbnailBuyButton).getVisibility());
        }
        // Inside the shop, the tools purchase succeeds without finishing the activity.
        page(shop.get(), 1).findViewById(R.id.shopExtraBuyAllButtonLayout).performClick();
        Host.idle();
        assertFalse(shop.get().isFinishing());

        // Pages are rebuilt only after pause and resume. With nothing left to buy, one coming-soon
        // page remains and the indicator turns INVISIBLE.
        shop.pause().resume();
        Host.idle();
        assertEquals(Arrays.asList("ComingSoonFragment"), pages(shop.get()));
        assertEquals(View.INVISIBLE, shop.get().findViewById(R.id.indicator).getVisibility());
        assertEquals(Arrays.asList("garage open", "racetrack open", "highway open"), Host.sceneSlots(gallery));
    }

    @Test
    public void debugResetConsumesOwnedPurchasesAndRebuildsPages() throws Exception
    {
        // PuntoCarsApplication reads FLAG_DEBUGGABLE in onCreate, so onCreate runs again once the
        // flag is set.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        RuntimeEnvironment.getApplication().onCreate();
        start(new PaidStore(1.49, PACK, TOOLS));
        Activity gallery = Host.startLauncher().get();
        assertEquals(Arrays.asList("garage open", "racetrack open", "highway open"), Host.sceneSlots(gallery));

        Activity shop = openShop(gallery);
        assertEquals(Arrays.asList("ComingSoonFragment"), pages(shop));
        // The reset empties the owned purchases and rebuilds the shop's pages at once, without a
        // pause and resume.
        shop.findViewById(R.id.resetPurchases).performClick();
        Host.idle();
        assertTrue(IabHelper.sStore.ownedPurchases().isEmpty());
        assertEquals(Arrays.asList("ShopPackPageFragment", "ExtraToolsFragment"), pages(shop));

        assertEquals(View.VISIBLE, gallery.findViewById(R.id.resetPurchases).getVisibility());
        // The gallery's own reset button relocks its scenes now that the store owns nothing.
        gallery.findViewById(R.id.resetPurchases).performClick();
        Host.idle();
        assertEquals(Arrays.asList("garage open", "racetrack locked", "highway locked"), Host.sceneSlots(gallery));
    }

    @Test
    public void purchaseRequestResultsReachTheHelper() throws Exception
    {
        start(new BillingStore());
        Activity gallery = Host.startLauncher().get();
        tapRacetrack(gallery);
        // Results under request code 10001 are expected to reach the helper. A cancel shows no
        // toast and is logged to FlurryAgent.
        shadowOf(gallery).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
        Host.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").toString().contains("cancelScenePurchasing"));

        Activity shop = openShop(gallery);
        page(shop, 0).findViewById(R.id.shopSceneThumbnailImageView).performClick();
        Activity preview = Host.startNext(shop, ScenePreviewActivity.class).get();
        preview.findViewById(R.id.scenePreviewBuyButton).performClick();
        // An OK result with an empty intent ends in the not-available toast.
        shadowOf(preview).callOnActivityResult(10001, Activity.RESULT_OK, new Intent());
        assertEquals(UNAVAILABLE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedProductsHoldOnlyWithTheirNonce() throws Exception
    {
        start(new PaidStore(1.49, HIGHWAY));
        IABHolder holder = IABHolder.getInstance();
        assertTrue(holder.getStoredProduct(HIGHWAY).isPurchased());
        assertFalse(holder.getStoredProduct(RACETRACK).isPurchased());

        SharedPreferences prefs = holder.getSharedPreferences();
        String key = "ssp.software.punto.prefs.storedPurchasesInfo";
        String json = prefs.getString(key, "");
        // Setting the stored flag to true by editing the JSON does not count: the racetrack record
        // becomes invalid and stays unpurchased.
        prefs.edit().putString(key, json.replace("\"mIsPurchased\":false", "\"mIsPurchased\":true")).commit();
        assertFalse(holder.getStoredProduct(RACETRACK).isValid());
        assertFalse(holder.getStoredProduct(RACETRACK).isPurchased());

        // Copied to another install (another UUID), the owned scene no longer counts.
        prefs.edit().putString("ssp.software.punto.prefs.key", "another-install").commit();
        // Changing the key preference also drops the owned highway, and a gallery started
        // afterwards shows every scene locked.
        assertFalse(holder.getStoredProduct(HIGHWAY).isPurchased());
        Activity gallery = Host.startLauncher().get();
        assertEquals(Arrays.asList("garage open", "racetrack locked", "highway locked"), Host.sceneSlots(gallery));
    }

    @Test
    public void buyAllShowsOnlyWhenThePackCostsNoMoreThanItsUnboughtScenes() throws Exception
    {
        start(new BillingStore());
        Pack pack = Pack.getPack(PACK);
        // With no prices from the plain store, the button shows.
        assertTrue(IABHolder.getInstance().shouldDisplayBuyAllButton(pack));
        // The unbought scenes cost 1.98 EUR, so a 1.49 pack shows and a 1.99 pack does not. With
        // the highway owned only 0.99 remains, which is below 1.49, so the button is hidden.
        start(new PaidStore(1.49));
        assertTrue(IABHolder.getInstance().shouldDisplayBuyAllButton(Pack.getPack(PACK)));
        start(new PaidStore(1.99));
        assertFalse(IABHolder.getInstance().shouldDisplayBuyAllButton(Pack.getPack(PACK)));
        start(new PaidStore(1.49, HIGHWAY));
        assertFalse(IABHolder.getInstance().shouldDisplayBuyAllButton(Pack.getPack(PACK)));
    }

    @Test
    public void billingOffOpensEveryLockAndAnOwnedItemAnswersWithTheErrorMessage() throws Exception
    {
        start(new BillingStore());
        // Billing is off only while the gallery starts, which opens every lock, and is back on
        // before the purchase below.
        PackageConfigurator.setBilling(false);
        Activity gallery = Host.startLauncher().get();
        PackageConfigurator.setBilling(true);
        assertEquals(Arrays.asList("garage open", "racetrack open", "highway open"), Host.sceneSlots(gallery));

        // Buying a SKU the store already owns answers with the general error toast.
        IabHelper.sStore.ownedPurchases().put(PACK, new Purchase(PACK, "t"));
        IABHolder.getInstance().startPurchaseFlow(gallery, PACK, null);
        Host.idle();
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
    }
}
