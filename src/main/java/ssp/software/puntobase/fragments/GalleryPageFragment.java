/*
 * Gallery page showing two scenes side by side, both passed in its arguments. onCreateView sets
 * the thumbnails and scales both images and both lock indicators by one factor from
 * calculateScaleFactor. onResume clears the launch guard and runs updateScene on each slot, which
 * decides from the stored purchases whether a tap opens SceneActivity or starts a pack purchase. A
 * purchase callback re-runs updateViews so both slots refresh.
 */
package ssp.software.puntobase.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import ssp.software.puntobase.FlurryConstants;
import ssp.software.puntobase.PackageConfigurator;
import ssp.software.puntobase.R;
import ssp.software.puntobase.activities.SceneActivity;
import ssp.software.puntobase.models.IABHolder;
import ssp.software.puntobase.models.Scene;
import ssp.software.puntobase.utils.SoundManager;

public class GalleryPageFragment extends BaseShopFragment
{

	/**
	 * Set when a scene launch starts and cleared in onResume, so repeated taps before the new
	 * activity appears launch only once.
	 */
	private boolean mIsStartSceneActivityInProcess = false;
	private boolean mIsStartShopActivityInProcess = false;
		
	private static final String BUNDLE_LEFT_SCENE_KEY = "leftScene";
	private static final String BUNDLE_RIGHT_SCENE_KEY = "rightScene";
	
	/**
	 * Must be non-null: onCreateView reads its thumbnail without a check, unlike mRightScene,
	 * which may be null and then hides the right slot.
	 */
	private Scene mLeftScene;
	private Scene mRightScene;
	
	private RelativeLayout mLeftSceneContainer;
	private ImageView mLeftSceneImageView;
	private ImageView mLeftSceneIndicatorImageView;
	private RelativeLayout mRightSceneContainer;
	private ImageView mRightSceneImageView;
	private ImageView mRightSceneIndicatorImageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mLeftScene = getArguments().getParcelable(BUNDLE_LEFT_SCENE_KEY);
		mRightScene = getArguments().getParcelable(BUNDLE_RIGHT_SCENE_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View contentView = inflater.inflate(R.layout.gallery_page_layout, container, false);
		
		mLeftSceneContainer = (RelativeLayout) contentView.findViewById(R.id.galleryLeftSceneContainer);
		mLeftSceneImageView = (ImageView) mLeftSceneContainer.findViewById(R.id.galleryPageLeftSceneImageView);
		mLeftSceneIndicatorImageView = (ImageView) mLeftSceneContainer
				.findViewById(R.id.galleryPageLeftSceneLockIndicatorImageView);
				
		mRightSceneContainer = (RelativeLayout) contentView.findViewById(R.id.galleryRightSceneContainer);
		mRightSceneImageView = (ImageView) mRightSceneContainer.findViewById(R.id.galleryPageRightSceneImageView);
		mRightSceneIndicatorImageView = (ImageView) mRightSceneContainer
				.findViewById(R.id.galleryPageRightSceneLockIndicatorImageView);
		
		mLeftSceneImageView.setImageResource(mLeftScene.getThumbnailImageIdentifier());
		if(mRightScene != null) 
		{
			mRightSceneImageView.setImageResource(mRightScene.getThumbnailImageIdentifier());
		}
		
		float scaleFactor = calculateScaleFactor();	

		// These sizes are set only because calculateScaleFactor just called measure(0, 0) on the
		// left image; before that they read 0. Example: a 400 px image on a 300 px pager gives
		// 0.75, so a 300 px height and 0.75 of the width.
		int newImageViewHeight = (int) (mLeftSceneImageView.getMeasuredHeight() * scaleFactor);
		int newImageViewWidth = (int) (mLeftSceneImageView.getMeasuredWidth() * scaleFactor);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLeftSceneImageView.getLayoutParams();
		params.width = newImageViewWidth;
		params.height = newImageViewHeight;
		mLeftSceneImageView.setLayoutParams(params);

		// The right image copies the left image's scaled size, so both slots match even if their
		// drawables differ.
		RelativeLayout.LayoutParams rightImageParams = (RelativeLayout.LayoutParams) mRightSceneImageView.getLayoutParams();
		rightImageParams.width = newImageViewWidth;
		rightImageParams.height = newImageViewHeight;
		mRightSceneImageView.setLayoutParams(rightImageParams);
		
		// Nothing else measures the indicator, so it is measured here; the right indicator reuses
		// its scaled size.
		mLeftSceneIndicatorImageView.measure(0, 0);
		newImageViewHeight = (int) (mLeftSceneIndicatorImageView.getMeasuredHeight() * scaleFactor);
		newImageViewWidth = (int) (mLeftSceneIndicatorImageView.getMeasuredWidth() * scaleFactor);
		
		RelativeLayout.LayoutParams leftIndicatorParams = (RelativeLayout.LayoutParams) mLeftSceneIndicatorImageView.getLayoutParams();
		leftIndicatorParams.width = newImageViewWidth;
		leftIndicatorParams.height = newImageViewHeight;
		mLeftSceneIndicatorImageView.setLayoutParams(leftIndicatorParams);
		
		RelativeLayout.LayoutParams rightIndicatorParams = (RelativeLayout.LayoutParams) mRightSceneIndicatorImageView.getLayoutParams();
		rightIndicatorParams.width = newImageViewWidth;
		rightIndicatorParams.height = newImageViewHeight;
		mRightSceneIndicatorImageView.setLayoutParams(rightIndicatorParams);
		
		return contentView;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		mIsStartSceneActivityInProcess = false;
		mIsStartShopActivityInProcess = false;
		
		updateViews();
	}
	
	
	@Override
	protected float calculateScaleFactor() 
	{
		mLeftSceneImageView.measure(0, 0);
		int measuredHeight = mLeftSceneImageView.getMeasuredHeight();
		// Example: a 500 px image in a 1000 px pager keeps 1.0; in a 400 px pager it becomes 0.8.
		return (measuredHeight > mPagerAvailableHeight) ? (float) mPagerAvailableHeight
				/ measuredHeight : 1.0f;
	}
	
	/**
	 * Packs both scenes and the pager height into the arguments read back in onCreate; leftScene
	 * must not be null.
	 */
	public static GalleryPageFragment newInstance(Scene leftScene, Scene rightScene, int availablePagerHeight) 
	{
		GalleryPageFragment fragment = new GalleryPageFragment();
	
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_LEFT_SCENE_KEY, leftScene);
		bundle.putParcelable(BUNDLE_RIGHT_SCENE_KEY, rightScene);
		bundle.putInt(BUNDLE_AVAILABLE_PAGER_HEIGHT, availablePagerHeight);
	
		fragment.setArguments(bundle);
		return fragment;
	}
	
	
	private void updateViews() 
	{	
		// Each slot is evaluated on its own, so one can be locked while the other opens directly.
		updateScene(mLeftScene, mLeftSceneContainer, mLeftSceneImageView, mLeftSceneIndicatorImageView);
		updateScene(mRightScene, mRightSceneContainer, mRightSceneImageView, mRightSceneIndicatorImageView);
	}
	
	/*
	 * A scene that must still be purchased shows its lock indicator, and a tap on it starts the purchase flow.
	 * Any other scene hides the indicator, and a tap on it opens the scene activity.
	 * A null scene hides its container and indicator.
	 */
	private void updateScene(final Scene scene, RelativeLayout container, ImageView sceneView, ImageView indicatorView) 
	{
		if (scene != null) 
		{
			IABHolder.StoredProduct storedPack = IABHolder.getInstance().getStoredProduct(scene.getPackProductID());
			IABHolder.StoredProduct storedScene = IABHolder.getInstance().getStoredProduct(scene.getProductIdentifier());
			// && binds before ||, so a paid scene opens only when its pack or its own product is
			// stored as purchased, unless billing is off.
			if (scene.isFree() || storedPack != null && storedPack.isPurchased() || storedScene != null && storedScene.isPurchased() || !PackageConfigurator.isBilling()) 
			{
				// The scene is free, its pack or itself is purchased, or billing is disabled.
				indicatorView.setVisibility(View.INVISIBLE);
				sceneView.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						startSceneActivity(scene);
					}
				});
				
			} else 
			{
				// While billing is on, a paid scene whose pack and own product have no stored
				// entry counts as locked.
				indicatorView.setVisibility(View.VISIBLE);
				sceneView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view) 
					{	
						// The purchase is for the scene's pack product, not the scene's own
						// product identifier.
						IABHolder.getInstance().startPurchaseFlow(getActivity(), scene.getPackProductID(), 
								new IABHolder.ProductPurchasedListener() 
								{
									@Override
									public void productHasBeenPurchased() 
									{
										// Refreshes both slots, not just the tapped one.
										updateViews();
									}
								});
					}
				});
			}
			
		} else 
		{
			// GONE removes the slot from layout instead of leaving blank space.
			container.setVisibility(View.GONE);
			indicatorView.setVisibility(View.GONE);
		}	
	}
		
	/**
	 * Helper function dedicated to launch scene activity.
	 */
	private void startSceneActivity(Scene scene) 
	{
		// Later taps are ignored until onResume clears the flag.
		if (!mIsStartSceneActivityInProcess) 
		{
			
			mIsStartSceneActivityInProcess = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put(FlurryConstants.SCENE_FLURRY_PARAMETER_KEY, scene.getName());
			// Logs a scene-selection analytics event keyed by the scene's name before launching.
			FlurryAgent.logEvent(FlurryConstants.SELECT_SCENE_FLURRY_EVENT, params);

			SoundManager.getInstance().playSound(R.raw.tap_sound_1);
			Intent sceneIntent = new Intent(getActivity(), SceneActivity.class);

			Bundle sceneBundle = new Bundle();
			// SceneActivity receives the scene as a Parcelable under Scene.SCENE_PARCELABLE_KEY.
			sceneBundle.putParcelable(Scene.SCENE_PARCELABLE_KEY, scene);
			sceneIntent.putExtras(sceneBundle);
			startActivity(sceneIntent);
		}
	}
	
}
