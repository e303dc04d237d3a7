/*
 * Gallery page whose left slot advertises a randomly chosen app and whose right slot shows one
 * scene passed in its arguments. onCreateView finds the views and scales both images and both lock
 * indicators by one factor from calculateScaleFactor. onResume then clears the launch guard and
 * refreshes the right slot's lock state and tap action through updateViews. A locked scene's tap
 * starts a purchase whose callback refreshes the slot; an unlocked one opens SceneActivity once
 * per resume.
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
import java.util.List;
import java.util.Map;
import java.util.Random;

import ssp.software.puntobase.FlurryConstants;
import ssp.software.puntobase.PackageConfigurator;
import ssp.software.puntobase.R;
import ssp.software.puntobase.activities.MoreAppsActivity;
import ssp.software.puntobase.activities.SceneActivity;
import ssp.software.puntobase.models.App;
import ssp.software.puntobase.models.IABHolder;
import ssp.software.puntobase.models.Scene;
import ssp.software.puntobase.utils.PuntoContentHolder;
import ssp.software.puntobase.utils.SoundManager;

public class GalleryFirstFragment extends BaseShopFragment 
{
	
	/**
	 * Set when a scene launch starts and cleared in onResume, so repeated taps before the new
	 * activity appears launch only once.
	 */
	private boolean mIsStartSceneActivityInProcess = false;
	private boolean mIsStartShopActivityInProcess = false;

		
	private static final String BUNDLE_RIGHT_SCENE_KEY = "rightScene";
			
	/**
	 * May be null; the right slot is then hidden by updateScene.
	 */
	private Scene mRightScene;
	
	private RelativeLayout mLeftSceneContainer;
	private ImageView mLeftSceneImageView;
	private ImageView mLeftSceneIndicatorImageView;
	private RelativeLayout mRightSceneContainer;
	private ImageView mRightSceneImageView;
	private ImageView mRightSceneIndicatorImageView;
	
	/**
	 * Taken from PuntoContentHolder in onCreate; onCreateView needs it non-empty, since
	 * Random.nextInt(0) throws IllegalArgumentException.
	 */
	private List<App> mAppsList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mRightScene = getArguments().getParcelable(BUNDLE_RIGHT_SCENE_KEY);
		mAppsList = PuntoContentHolder.getInstance().getAppList();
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
		
		// A new random app is picked each time the view is created.
		App randomApp = mAppsList.get(new Random().nextInt(mAppsList.size()));
		mLeftSceneImageView.setImageResource(randomApp.getGalleryImageResourceId());
		// Tapping the advertised app opens MoreAppsActivity rather than a scene.
		mLeftSceneImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				startActivity(new Intent(v.getContext(),MoreAppsActivity.class));
			}
			
		});
		
		// Without a right scene the image keeps its layout default; updateScene hides the whole
		// container on resume.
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
		// Scales only down: a measured height above the pager height yields pager divided by
		// measured, anything else 1.0. Example: a 600 px image in a 450 px pager gives 0.75.
		return (measuredHeight > mPagerAvailableHeight) ? (float) mPagerAvailableHeight
				/ measuredHeight : 1.0f;
	}
	
	/**
	 * Packs the right scene and the pager height into the arguments read back in onCreate;
	 * rightScene may be null.
	 */
	public static GalleryFirstFragment newInstance(Scene rightScene,int availablePagerHeight) 
	{
		GalleryFirstFragment fragment = new GalleryFirstFragment();
	
		Bundle bundle = new Bundle();
		bundle.putParcelable(BUNDLE_RIGHT_SCENE_KEY, rightScene);
		bundle.putInt(BUNDLE_AVAILABLE_PAGER_HEIGHT, availablePagerHeight);
	
		fragment.setArguments(bundle);
		return fragment;
	}
	
	private void updateViews() 
	{
		
		// The left slot has no scene, so only its visibility is restored here; updateScene handles
		// just the right slot.
		mLeftSceneContainer.setVisibility(View.VISIBLE);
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
										// Re-running updateViews after a purchase re-reads the
										// stored products, so the indicator hides and the tap now
										// opens the scene.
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
