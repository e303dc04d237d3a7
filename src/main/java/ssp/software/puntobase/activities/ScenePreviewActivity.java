/*
 * Previews a scene that is offered for sale, using only bundled thumbnail images for its
 * templates. Its buy button is sized from a scale factor passed in the starting intent and
 * labelled with the stored product price when known. Tapping it starts the in-app purchase flow,
 * and on success the activity returns PURCHASE_RESULT_CODE and finishes. Successful purchase-flow
 * results are forwarded to the shared IabHelper.
 */
package ssp.software.puntobase.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import ssp.software.puntobase.R;
import ssp.software.puntobase.models.IABHolder;
import ssp.software.puntobase.models.Template;
import ssp.software.puntobase.utils.inappbilling.IabHelper;

public class ScenePreviewActivity extends BaseSceneActivity {

	public static final int REQUEST_CODE = 510;
	public static final int PURCHASE_RESULT_CODE = 511;
	/**
	 * Intent extra key for the buy button's scale factor; 1f is used when absent.
	 */
	public static final String RECEIVE_SCALE_FACTOR_VIEWS = "Scenepreview.scalefactor";
	private Button mBuyButton;
	private float mScaleFactor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// configureViews reads mScaleFactor, so it has to be set before that runs.
		mScaleFactor = getIntent().getFloatExtra(RECEIVE_SCALE_FACTOR_VIEWS, 1f);
		setContentView(R.layout.scene_preview_layout);

	}
	@Override
	protected void onResume() {
		super.onResume();
		updateViews();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10001 is the purchase flow request code
		if (requestCode == 10001 && resultCode == RESULT_OK) {
			IabHelper iabHelper = IABHolder.getInstance().getIabHelper();
			iabHelper.handleActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected final void configureViews() {
		super.configureViews();
		mBuyButton = (Button) findViewById(R.id.scenePreviewBuyButton);
		Drawable scaleFactorDrawable = getResources().getDrawable(R.drawable.buttonbuystore);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBuyButton.getLayoutParams();
		// Example: a 200x80 drawable at factor 1.5 gives a 300x120 button; the int casts truncate
		// fractions.
		layoutParams.width = (int) (scaleFactorDrawable.getIntrinsicWidth() * mScaleFactor);
		layoutParams.height = (int) (scaleFactorDrawable.getIntrinsicHeight() * mScaleFactor);
		mBuyButton.setLayoutParams(layoutParams);
		// Placeholder label; updateViews replaces it with the price on every resume.
		mBuyButton.setText(getResources().getString(R.string.BUY) + " ...");
	}

	@Override
	protected Bitmap getImageForTemplate(Template template) {
		return BitmapFactory.decodeResource(getResources(), template.getThumbnailImageIdentifier());
	}

	private void updateViews() {
		IABHolder.StoredProduct product = IABHolder.getInstance().getStoredProduct(mScene.getProductIdentifier());
		// Shows the stored price string when the product is known, otherwise the "BUY ..." text,
		// in both cases with a leading space.
		mBuyButton.setText(" " + (product != null ? product.getPriceString() : getResources().getString(R.string.BUY) + " ..."));
		final Activity activity = this;
		// Re-attached on every resume so the purchase uses the current scene's product identifier.
		mBuyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IABHolder.getInstance().startPurchaseFlow(activity, mScene.getProductIdentifier(), new IABHolder.ProductPurchasedListener() {

					@Override
					public void productHasBeenPurchased() {
						// The caller can tell a completed purchase from a plain back press by this
						// result code.
						ScenePreviewActivity.this.setResult(PURCHASE_RESULT_CODE);
						ScenePreviewActivity.this.finish();
					}
				});
			}
		});
	}
}
