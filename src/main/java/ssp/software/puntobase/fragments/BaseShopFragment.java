/*
 * Abstract base for the shop pager pages: onCreate reads the pager height from the fragment
 * arguments and caches the activity's resources for subclasses that scale their views by
 * calculateScaleFactor.
 */
package ssp.software.puntobase.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class BaseShopFragment extends Fragment {

	protected static final String BUNDLE_AVAILABLE_PAGER_HEIGHT = "Punto.shop.pager.height";

	protected RelativeLayout mBuyAllButtonLayout;

	protected TextView mBuyAllLayoutTitleTextView;
	
	protected int mPagerAvailableHeight = 0;
	
	protected Resources mResources;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before creation, as each subclass newInstance does; a missing key
		// yields 0.
		mPagerAvailableHeight = getArguments().getInt(BUNDLE_AVAILABLE_PAGER_HEIGHT);
		mResources = getActivity().getResources();
	}
	
	protected abstract float calculateScaleFactor();
}
