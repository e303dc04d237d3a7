/*
 * Extends the shared gallery screen. After the base setup, debuggable builds show a reset button
 * that passes the billing holder's product ID list to consumeAsync. The holiday banner presenter
 * then runs with a launch threshold constant.
 */
package ssp.software.puntocars.activities;

import android.os.Bundle;
import android.view.View;

import ssp.software.puntobase.Constants;
import ssp.software.puntobase.activities.GalleryActivity;
import ssp.software.puntobase.models.IABHolder;
import ssp.software.puntobase.utils.ChristmasBannerPresenter;
import ssp.software.puntocars.PuntoCarsApplication;

public class CarsGalleryActivity extends GalleryActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// In other builds the button keeps the visibility the base class set.
		if (PuntoCarsApplication.isDebuggable()) {
			mResetPurchasesButton.setVisibility(View.VISIBLE);
			mResetPurchasesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					consumeAsync(IABHolder.getInstance().getProductIDsList());
				}
			});
		}
		
	    ChristmasBannerPresenter.handleOnCreate(this, Constants.NEEDED_NUMBER_FOR_LAUNCH_CHRISTMAS_APP);
	}
	
}
