/*
 * Shop screen whose pager holds one page per non-free pack not yet purchased, plus an extra-tools
 * page while that product is unpurchased. When nothing is left to buy a single coming-soon page is
 * shown instead. Pages are rebuilt on every resume from the stored purchase state before Google
 * Play purchases are requested again. In debuggable builds a reset button consumes the known
 * purchases and clears stored state so the shop can be retested.
 */
package ssp.software.puntobase.activities;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ssp.software.puntobase.PuntoApplication;
import ssp.software.puntobase.fragments.ComingSoonFragment;
import ssp.software.puntobase.fragments.ExtraToolsFragment;
import ssp.software.puntobase.fragments.ShopPackPageFragment;
import ssp.software.puntobase.models.ExtraTools;
import ssp.software.puntobase.models.IABHolder;
import ssp.software.puntobase.models.Pack;
import ssp.software.puntobase.utils.PuntoContentHolder;
import ssp.software.puntobase.utils.inappbilling.IabHelper;
import ssp.software.puntobase.utils.inappbilling.IabResult;
import ssp.software.puntobase.utils.inappbilling.Purchase;

public class ShopActivity extends BaseShopActivity {
	public static final int REQUEST_CODE = 501;
	public static final int RESULT_CODE = 502;

	private int mPagerAvailableHeight = 0;
	private List<Pack> mPackList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the pack list is in place for anything the base
		// onCreate triggers.
		mPackList = PuntoContentHolder.getInstance().getPacksList();
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();

		updatePages();
		// Pages were just built from the stored state as it stands; this refresh request comes
		// afterwards.
		IABHolder.getInstance().requestGooglePlayPurchases();
	}
	@Override
	public void configureViews() {
		super.configureViews();
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns RESULT_CODE so the caller knows the shop was closed through this
				// button.
				ShopActivity.this.setResult(RESULT_CODE);
				ShopActivity.this.finish();

			}
		});
		// Computed once here and handed to every page fragment by updatePages; it stays 0 until
		// this runs.
		mPagerAvailableHeight = getPagerAvailableHeight();

	}

	public int getPagerAvailableHeight() {
		Point screenSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(screenSize);

		// calculate the actual pager height
		mIndicator.measure(0, 0);
		int indicatorHeight = mIndicator.getMeasuredHeight();

		// Uses the shorter screen side; example: 1080x1920 with a 60 px indicator and 75 px status
		// bar gives 1080 - 60 - 75 = 945.
		return (Math.min(screenSize.x, screenSize.y) - indicatorHeight - mStatusBarHeight);
	}

	private void updatePages() {
		// A fresh list on each call, so purchases made since the last build drop their pages.
		mContentFragments = new ArrayList<>();

		for (Pack pack : mPackList) {
			IABHolder.StoredProduct storedProduct = IABHolder.getInstance().getStoredProduct(pack.getProductIdentifier());
			// A pack gets a page only if it is not free and not purchased; a missing stored
			// product counts as not purchased.
			if ((storedProduct == null || !storedProduct.isPurchased()) && !pack.isFree()) {
				ShopPackPageFragment packPageFragment = ShopPackPageFragment.newInstance(pack,mPagerAvailableHeight);
				mContentFragments.add(packPageFragment);
			}
		}

		IABHolder.StoredProduct storedExtraToolsProduct = IABHolder.getInstance().getStoredProduct(
				ExtraTools.getInstance().getProductIdentifier());
		if (storedExtraToolsProduct == null || !storedExtraToolsProduct.isPurchased()) {

			ExtraToolsFragment extraToolsFragment = ExtraToolsFragment.newInstance(mPagerAvailableHeight);			
			mContentFragments.add(extraToolsFragment);
		}

		// nothing left to buy
		if (mContentFragments.size() == 0) {
			ComingSoonFragment comingSoonFragment = new ComingSoonFragment();
			mContentFragments.add(comingSoonFragment);
		}

		// The page indicator is hidden when there is only one page.
		mIndicator.setVisibility((mContentFragments.size() == 1) ? View.INVISIBLE : View.VISIBLE);

		mAdapter.setContentList(mContentFragments);
		
		if(PuntoApplication.isDebuggable()) {
			final ArrayList<String> productIDsList = IABHolder.getInstance().getProductIDsList();
			//DEBUG ONLY
			mResetPurchasesButton.setVisibility(View.VISIBLE); //show for DEBUG
			mResetPurchasesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IabHelper iabHelper = IABHolder.getInstance().getIabHelper();
					List<Purchase> purchaseList = new ArrayList<Purchase>();

					// Collects the inventory's purchases for every known product ID, skipping IDs
					// with no purchase; with no inventory the list stays empty.
					if(IABHolder.getInstance().getInventory() != null) {
						for (String id : productIDsList) {
							Purchase purchase = IABHolder.getInstance().getInventory().getPurchase(id);
							if (null != purchase) {
								purchaseList.add(purchase);
							}
						}
					}
					// When billing is set up, any pending async operation is flagged as ended, the
					// purchases are consumed, and only then is stored state reset and the pages
					// rebuilt; otherwise only local state is reset.
					if(IABHolder.getInstance().getIabHelper().checkSetupDone()) {
						iabHelper.flagEndAsync();
						iabHelper.consumeAsync(purchaseList,new IabHelper.OnConsumeMultiFinishedListener() {
							@Override
							public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
								IABHolder.getInstance().resetStoredIabs();
								updatePages();                                    
							}
						});
					}else {
						IABHolder.getInstance().resetStoredIabs();
						updatePages();                                    
					}
				}
			});
		}
	}


}
