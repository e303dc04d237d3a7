/*
 * Shows one shop page for a Pack: a buy-all button plus one thumbnail cell per scene, split over a
 * top and a bottom row, all sized by one factor so the page fits the pager height. onCreateView
 * computes that factor, builds and scales the cells and tags each with its scene's product
 * identifier; onResume and every completed purchase run updateViews, which reads prices and
 * purchase state from the IABHolder singleton and, through those tags, toggles each cell's buy
 * button, paid indicator and click listeners. Tapping an unpurchased scene opens
 * ScenePreviewActivity, guarded by a flag so only one preview starts until the fragment resumes.
 */
package ssp.software.puntobase.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ssp.software.puntobase.R;
import ssp.software.puntobase.activities.ScenePreviewActivity;
import ssp.software.puntobase.models.IABHolder;
import ssp.software.puntobase.models.Pack;
import ssp.software.puntobase.models.Scene;
import ssp.software.puntobase.views.autofit.AutofitTextView;

public class ShopPackPageFragment extends BaseShopFragment {
	
	// view related
	private static final byte NUMBER_OF_SCENE_CONTAINER_ITEMS = 2;
	private static final String BUNDLE_PACK_KEY = "Punto.shop.pack";

	/**
	 * Computed on each onCreateView and also handed to ScenePreviewActivity so the preview scales
	 * its views by the same amount.
	 */
	private float mScaleFactor = 1f; // used if scene buttons has to be resized to fit screen
	
	// model and financial data related
	private Pack mPack;
	/**
	 * Set when a preview launch begins and cleared in onResume, so several quick taps start only
	 * one preview activity.
	 */
	private boolean mShowScenePreviewInProcess;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPack = getArguments().getParcelable(BUNDLE_PACK_KEY);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// create the content view
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.shop_pack_page_layout, null);
		
		// determine if the image need to be resized
		mScaleFactor = calculateScaleFactor();
		
		// extract UI references
		mBuyAllButtonLayout = (RelativeLayout) rl.findViewById(R.id.shopBuyAllButtonLayout);
		mBuyAllLayoutTitleTextView = (TextView) rl.findViewById(R.id.shopBuyAllLayoutTextView);
		LinearLayout topSceneItemsContainer = (LinearLayout) rl.findViewById(R.id.shopTopSceneItemsContainerLayout);
		LinearLayout bottomSceneItemsContainer = (LinearLayout) rl.findViewById(R.id.shopBottomSceneItemsContainerLayout);
		
		// scale the buy all button based on a proportion
		Drawable drawable = mResources.getDrawable(R.drawable.buttonbuyallstore);
		// The buy-all layout gets the drawable's intrinsic size times the factor, e.g. 600x200 at
		// 0.9 becomes 540x180; the int cast truncates.
		RelativeLayout.LayoutParams rlps = (RelativeLayout.LayoutParams)mBuyAllButtonLayout.getLayoutParams();
		rlps.width = (int) (drawable.getIntrinsicWidth() * mScaleFactor);
		rlps.height = (int) (drawable.getIntrinsicHeight() * mScaleFactor);
		mBuyAllButtonLayout.setLayoutParams(rlps);

		
		// check if the pack has scenes
		if (mPack != null && !mPack.getScenesList().isEmpty()) {
			
			// Each cell's pieces are sized from their drawables' intrinsic sizes times the factor
			// rather than from the layout file, so thumbnail, paid indicator and buy button shrink
			// together.
			for(int i = 0; i < mPack.getScenesList().size(); i++){
				
				// create the content view for the cell
				final Scene scene = mPack.getScenesList().get(i);
				final View cell  = inflater.inflate(R.layout.shop_scene_thumbnail_layout, null);

				// extract UI references
				ImageView imageView = (ImageView) cell.findViewById(R.id.shopSceneThumbnailImageView);
				// scale the item
				Drawable drw = mResources.getDrawable(scene.getStoreThumbnailImageIdentifier());
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
				rlp.width  = (int) (drw.getIntrinsicWidth()  * mScaleFactor);
				rlp.height = (int) (drw.getIntrinsicHeight() * mScaleFactor);
				imageView.setLayoutParams(rlp);	
				imageView.setImageResource(scene.getStoreThumbnailImageIdentifier());
				
				ImageView isPaidIndicatorView = (ImageView) cell.findViewById(R.id.shopSceneThumbnailPaidIndicatorImageView);
				// scale the item
				drw = mResources.getDrawable(R.drawable.purchasedtheme);
				rlp = (RelativeLayout.LayoutParams) isPaidIndicatorView.getLayoutParams();
				rlp.width  = (int) (drw.getIntrinsicWidth()  * mScaleFactor);
				rlp.height = (int) (drw.getIntrinsicHeight() * mScaleFactor);
				isPaidIndicatorView.setLayoutParams(rlp);
				
				AutofitTextView buyButton = (AutofitTextView) cell.findViewById(R.id.shopSceneThumbnailBuyButton);
				// scale the item
				drw = mResources.getDrawable(R.drawable.buttonbuystore);
				rlp = (RelativeLayout.LayoutParams) buyButton.getLayoutParams();
				rlp.width = (int) (drw.getIntrinsicWidth() * mScaleFactor);
				rlp.height = (int) (drw.getIntrinsicHeight() * mScaleFactor);
				buyButton.setLayoutParams(rlp);
				
				// setup interaction for the scene thumbnail
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						showScenePreview(scene);
					}
				});
				
				// The tag is the only link from a cell back to its scene;
				// updateViewsForContainerId reads it to look the scene up with
				// Scene.getSceneWithProductID.
				cell.setTag(scene.getProductIdentifier());
				
				// Indices 0, 1 and 2 go to the top row and the rest to the bottom row, so a
				// five-scene pack gives three top cells and two bottom cells.
				if (i < NUMBER_OF_SCENE_CONTAINER_ITEMS + 1) { // fill first container's items
					topSceneItemsContainer.addView(cell);
				} else {
					bottomSceneItemsContainer.addView(cell);
				}
			}
		}

		return rl;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Purchase state is re-read each time the page resumes, and the flag is cleared afterwards
		// so a new preview can be opened after returning from ScenePreviewActivity.
		updateViews();
		mShowScenePreviewInProcess = false;
	}

	/**
	 * Estimates the page height from the first scene's thumbnail only, counting two row margins,
	 * two thumbnail heights and the buy-all button with its margin; with no scenes, or when the
	 * estimate fits, the factor is 1.
	 */
	@Override
	protected float calculateScaleFactor() {
		
		if (mPack != null && !mPack.getScenesList().isEmpty()) {
			
			Scene scene = mPack.getScenesList().get(0);
			
			Activity activity = getActivity();
			Resources resources = activity.getResources();

			// getDimension returns pixels as a float, and each margin is truncated to int before
			// the sum.
			int sceneThumbsHeight = (int) resources.getDimension(R.dimen.shop_top_items_scenes_container_item_margin_top)
					+ (int) resources.getDimension(R.dimen.shop_bottom_items_scenes_container_item_margin_top)
					+ resources.getDrawable(scene.getStoreThumbnailImageIdentifier()).getIntrinsicHeight() * NUMBER_OF_SCENE_CONTAINER_ITEMS;

			int heightBuyAllButton = (int) resources.getDimension(R.dimen.shop_buy_all_button_margin_top)
					+ resources.getDrawable(R.drawable.buttonbuyallstore).getIntrinsicHeight();

			int availableHeight = mPagerAvailableHeight;

			// do some tweaks ...
			availableHeight -= 20;

			// Twenty pixels are held back first, e.g. 800 available becomes 780; margins 10 + 10
			// plus 2 x 300 thumbnails give 620, buy-all 20 + 200 gives 220, total 840 > 780, so
			// the factor is 780 / 840 ≈ 0.93.
			int measureHeight = sceneThumbsHeight + heightBuyAllButton;

			if (measureHeight > availableHeight) {

				return ((float) availableHeight) / measureHeight;
			}
		}

		return 1f;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("Assert")
	public static ShopPackPageFragment newInstance(Pack pack, int pagerAvailableHeight) {

		// Allows at most 1 + 2 x 2 = 5 scenes, which fills three top and two bottom cells; this
		// check runs only when Java assertions are enabled.
		assert pack.getScenesList().size() <= 1 + NUMBER_OF_SCENE_CONTAINER_ITEMS * 2: String.format(
				"Too many objects in pack: %d", pack.getScenesList().size());

		final ShopPackPageFragment fragment = new ShopPackPageFragment();
		Bundle bundle = new Bundle();

		bundle.putParcelable(BUNDLE_PACK_KEY, pack);
		bundle.putInt(BUNDLE_AVAILABLE_PAGER_HEIGHT, pagerAvailableHeight);

		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Re-reads everything from IABHolder and reinstalls the listeners, replacing earlier ones, so
	 * it can run repeatedly, including from its own purchase callbacks.
	 */
	private void updateViews() {
		
		// setup pack related visual elements
		IABHolder.StoredProduct storedProduct = IABHolder.getInstance().getStoredProduct(mPack.getProductIdentifier());
		
		// INVISIBLE rather than GONE keeps the button's space, so the rest of the page does not
		// shift when it hides.
		mBuyAllButtonLayout.setVisibility(IABHolder.getInstance().shouldDisplayBuyAllButton(mPack) ? View.VISIBLE : View.INVISIBLE);
		
		// Without a stored product the title keeps its current text; the price appears only once
		// the product is known.
		if (storedProduct != null) {
			mBuyAllLayoutTitleTextView.setText(mResources.getString(R.string.BUY_ALL) + " " + storedProduct.getPriceString());
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBuyAllLayoutTitleTextView.getLayoutParams();
			// Setting the same layout params again on a later message-loop pass makes the view
			// request a fresh layout after its text changed.
			mBuyAllLayoutTitleTextView.post(new Runnable() {

				@Override
				public void run() {
					mBuyAllLayoutTitleTextView.setLayoutParams(params);
				}
			});
		}
		
		mBuyAllButtonLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// buy the whole pack
				IABHolder.getInstance().startPurchaseFlow(getActivity(), mPack.getProductIdentifier(), new IABHolder.ProductPurchasedListener() {
					
					@Override
					public void productHasBeenPurchased() {
						// Running updateViews again after the pack is bought refreshes the buy-all
						// button and every cell from the new purchase state.
						updateViews();
					}
				});
				
			}
		});
		
		// objects in containers
		updateViewsForContainerId(R.id.shopTopSceneItemsContainerLayout);
		updateViewsForContainerId(R.id.shopBottomSceneItemsContainerLayout);
	}
	
	/**
	 * Does nothing while getView() is null, i.e. before onCreateView has returned a view or after
	 * that view is destroyed.
	 */
	private void updateViewsForContainerId(int idContainer) {
		
		View baseView = getView();
		
		if (baseView != null) {
			
			LinearLayout container = (LinearLayout)baseView.findViewById(idContainer);
			
			// check the items stored by this container
			for (int iCell = 0; iCell < container.getChildCount(); iCell++) {
				
				final View cell = container.getChildAt(iCell);
				
				// determine related scene by identifier
				String skuScene = (String)cell.getTag();
	            	
	            // The scene comes from the tag set in onCreateView; a scene with no stored product
	            // counts as not purchased.
	            final Scene scene = Scene.getSceneWithProductID(skuScene, mPack.getScenesList());
	            
	            // check if this item is purchased or not
	    		IABHolder.StoredProduct sceneProduct = IABHolder.getInstance().getStoredProduct(scene.getProductIdentifier());
	    		final boolean scenePurchased = sceneProduct != null && sceneProduct.isPurchased();
	            

                // extract UI references
                ImageView paidIndicatorView = (ImageView)cell.findViewById(R.id.shopSceneThumbnailPaidIndicatorImageView);
                AutofitTextView buyButton   = (AutofitTextView) cell.findViewById(R.id.shopSceneThumbnailBuyButton);    
				
				if (!scenePurchased) {
	            
					// setup interaction for the scene thumbnail
					cell.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							showScenePreview(scene);
						}
					});
					
					paidIndicatorView.setVisibility(View.INVISIBLE);

					// setup interaction to buy the scene
					buyButton.setVisibility(View.VISIBLE);

					// setup buy button based on the state of the associated product
					buyButton.setText(" " + (sceneProduct != null ? sceneProduct.getPriceString() : mResources.getString(R.string.BUY) + " ..."));
					
					buyButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View viewBuy) {

							// trigger buy scene process
							IABHolder.getInstance().startPurchaseFlow(getActivity(),
									scene.getProductIdentifier(), new IABHolder.ProductPurchasedListener() {

								@Override
								public void productHasBeenPurchased() {
											updateViews();
								}
							});
						}
					});
					
	            } else {
	            	// when the object is purchased it is not possible to preview it
	            	cell.setOnClickListener(null);
	            	   
	            	paidIndicatorView.setVisibility(View.VISIBLE);
	            	buyButton.setVisibility(View.INVISIBLE);
	            	// do not enable buy button
	            	buyButton.setOnClickListener(null);
	            	
	            	// The thumbnail image still holds the listener set in onCreateView and takes
	            	// its own taps, so it is cleared separately from the cell's listener.
	            	View scalableThumbnailObj = cell.findViewById(R.id.shopSceneThumbnailImageView);
	            	scalableThumbnailObj.setOnClickListener(null);
	            }
			}
		}
	} 
	
	/**
	 * Passes the scene and the current scale factor as extras and starts the activity with
	 * ScenePreviewActivity.REQUEST_CODE; onActivityResult only hands the result to the superclass.
	 */
	private void showScenePreview(Scene scene) {

		if (!mShowScenePreviewInProcess) {
			
			mShowScenePreviewInProcess = true;
			
			Intent intent = new Intent(getActivity(), ScenePreviewActivity.class);

			Bundle bundle = new Bundle();
			bundle.putParcelable(Scene.SCENE_PARCELABLE_KEY, scene);
			bundle.putFloat(ScenePreviewActivity.RECEIVE_SCALE_FACTOR_VIEWS, mScaleFactor);
			intent.putExtras(bundle);

			startActivityForResult(intent, ScenePreviewActivity.REQUEST_CODE);
		}
	}
}
