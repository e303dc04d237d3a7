/*
 * Shows one page of a more-apps pager with up to two app tiles, each an image and a name taken
 * from App objects passed in the fragment arguments; tapping an image opens that app's store URL
 * with an ACTION_VIEW intent. newInstance packs the apps and the pager height into the arguments,
 * onCreate reads the apps back, and onCreateView builds the tiles. It then shrinks both images by
 * the factor from calculateScaleFactor so the left image's height fits the pager. A null right app
 * hides the right tile.
 */
package ssp.software.puntobase.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ssp.software.puntobase.R;
import ssp.software.puntobase.models.App;

public class MoreAppsPageFragment extends BaseShopFragment {

	private static final String BUNDLE_APP_LEFT_KEY = "Punto.App.Left";
	private static final String BUNDLE_APP_RIGHT_KEY = "Punto.App.Right";
		
	private RelativeLayout mLeftSceneContainer;
	private ImageView mLeftSceneImageView;
	private RelativeLayout mRightSceneContainer;
	private ImageView mRightSceneImageView;
	/**
	 * Value returned by calculateScaleFactor when no shrinking is needed; nothing here changes it,
	 * so it stays 1.
	 */
	private float mScaleFactor = 1f; // used if scene buttons has to be resized to fit screen

	private App mLeftApp;
	private App mRightApp;
		
	/**
	 * The pager height goes under the inherited BUNDLE_AVAILABLE_PAGER_HEIGHT key next to the two
	 * apps; rightApp may be null, but leftApp is dereferenced in onCreateView, so it must not be.
	 */
	public static MoreAppsPageFragment newInstance(App leftApp, App rightApp, int pagerAvailableHeight) {
		
		final MoreAppsPageFragment fragment = new MoreAppsPageFragment();
		Bundle bundle = new Bundle();
		
		bundle.putParcelable(BUNDLE_APP_LEFT_KEY, leftApp);
		bundle.putParcelable(BUNDLE_APP_RIGHT_KEY, rightApp);
		bundle.putInt(BUNDLE_AVAILABLE_PAGER_HEIGHT, pagerAvailableHeight);
		
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLeftApp = getArguments().getParcelable(BUNDLE_APP_LEFT_KEY);
		mRightApp = getArguments().getParcelable(BUNDLE_APP_RIGHT_KEY);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// create the content view
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.more_apps_page_layout, null);
		
		mLeftSceneContainer = (RelativeLayout) rl.findViewById(R.id.galleryLeftSceneContainer);
		mLeftSceneImageView = (ImageView)mLeftSceneContainer.findViewById(R.id.moreAppsLeftImageView);
		TextView leftTextView = (TextView) rl.findViewById(R.id.moreAppsLeftTextView);
		mRightSceneContainer = (RelativeLayout) rl.findViewById(R.id.galleryRightSceneContainer);
		mRightSceneImageView = (ImageView)mRightSceneContainer.findViewById(R.id.moreAppsRightImageView);
		TextView rightTextView = (TextView) rl.findViewById(R.id.moreAppsRightTextView);
		
		mLeftSceneImageView.setImageResource(mLeftApp.getMoreAppsImageResourceId());
		leftTextView.setText(mLeftApp.getAppName());
		
		// Without a right app the whole right tile is removed from layout (GONE), so its image,
		// though still resized below, is neither shown nor tappable.
		if (mRightApp != null) {
			mRightSceneImageView.setImageResource(mRightApp.getMoreAppsImageResourceId());
			rightTextView.setText(mRightApp.getAppName());
		} else {
			mRightSceneContainer.setVisibility(View.GONE);
		}
		
		// determine if the image need to be resized
		float scaleFactor = calculateScaleFactor();

		// These read the size measured inside calculateScaleFactor, so that call must come first
		// or the measured values would still be 0. Both images get the left image's scaled size,
		// e.g. 400x600 measured with factor 0.75 gives 300x450.
		int newImageViewHeight = (int) (mLeftSceneImageView.getMeasuredHeight() * scaleFactor);
		int newImageViewWidth = (int) (mLeftSceneImageView.getMeasuredWidth() * scaleFactor);
		
		// resize/base on the new value the cells
		RelativeLayout.LayoutParams rlps = (RelativeLayout.LayoutParams) mLeftSceneImageView.getLayoutParams();
		rlps.width = newImageViewWidth;
		rlps.height = newImageViewHeight;
		mLeftSceneImageView.setLayoutParams(rlps);
		
		rlps = (RelativeLayout.LayoutParams) mRightSceneImageView.getLayoutParams();
		rlps.width = newImageViewWidth;
		rlps.height = newImageViewHeight;
		mRightSceneImageView.setLayoutParams(rlps);
		
		// setup interaction
		mLeftSceneImageView.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mLeftApp.getAppStoreUrl()));
                    startActivity(intent);
            }
		});
		
		// setup interaction
		mRightSceneImageView.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mRightApp.getAppStoreUrl()));
                    startActivity(intent);
            }
		});
		
		return rl;
	}
	
   /**
    * Measures the left image with no size constraint to get its natural height and compares it
    * with the inherited mPagerAvailableHeight, e.g. a measured 600 against 450 available gives 450
    * / 600 = 0.75, while 400 against 450 keeps mScaleFactor (1).
    */
   @Override
    protected float calculateScaleFactor() {
            
            float scaleFactor = 1f;
            
            mLeftSceneImageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int measuredHeight = mLeftSceneImageView.getMeasuredHeight();

            // determine if the image need to be resized in order to fit the screen
            if (measuredHeight > mPagerAvailableHeight) {
                    scaleFactor = (float)mPagerAvailableHeight / measuredHeight;
            } else {
                    scaleFactor = mScaleFactor;
            }
            
            return scaleFactor;
    }
}
