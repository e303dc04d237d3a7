/*
 * Shop page offering the extra tools product. onCreateView inflates the page and scales the
 * product image and the buy button by one factor. onResume labels the button with the stored price
 * and wires it to the purchase flow. calculateScaleFactor reads mExtraToolsTextView, so it works
 * only after onCreateView has found that view. After a purchase the host activity finishes unless
 * it is ShopActivity.
 */
package ssp.software.puntobase.fragments;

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
import ssp.software.puntobase.activities.ShopActivity;
import ssp.software.puntobase.models.ExtraTools;
import ssp.software.puntobase.models.IABHolder;

public class ExtraToolsFragment extends BaseShopFragment 
{
	private TextView mExtraToolsTextView;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		RelativeLayout page = (RelativeLayout)inflater.inflate(R.layout.extra_tools_page_layout, container, false);
				
		mBuyAllButtonLayout = (RelativeLayout)page.findViewById(R.id.shopExtraBuyAllButtonLayout);
		mBuyAllLayoutTitleTextView = (TextView)mBuyAllButtonLayout.findViewById(R.id.shopExtraBuyAllLayoutTextView);
		mExtraToolsTextView = (TextView)page.findViewById(R.id.extraToolsTextView);
		ImageView extraToolsImageView = (ImageView) page.findViewById(R.id.extraToolsImageView);
		
		// Set size of image
		float scaleFactor = calculateScaleFactor();
		
		Drawable extraToolsDrawable = mResources.getDrawable(R.drawable.stampspatterns);
		// The cast needs the image view's parent in extra_tools_page_layout to be a LinearLayout;
		// any other parent throws ClassCastException.
		LinearLayout.LayoutParams imageViewParams = (LinearLayout.LayoutParams)extraToolsImageView.getLayoutParams();
		// Casting to int truncates, so a 101 px drawable at factor 0.5 becomes 50 px.
		imageViewParams.width = (int) (extraToolsDrawable.getIntrinsicWidth() * scaleFactor);
		imageViewParams.height = (int) (extraToolsDrawable.getIntrinsicHeight() * scaleFactor);
		extraToolsImageView.setLayoutParams(imageViewParams);
			
		// Set size of buy layout
		Drawable buyAllButtonDrawable = mResources.getDrawable(R.drawable.buttonbuyallstore);
		RelativeLayout.LayoutParams buyAllButtonParams = (RelativeLayout.LayoutParams)mBuyAllButtonLayout.getLayoutParams();
		buyAllButtonParams.width = (int) (buyAllButtonDrawable.getIntrinsicWidth() * scaleFactor);
		buyAllButtonParams.height = (int) (buyAllButtonDrawable.getIntrinsicHeight() * scaleFactor);
		mBuyAllButtonLayout.setLayoutParams(buyAllButtonParams);		
		
		return page;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		updateViews();
	}
	
	/**
	 * Packs the pager height into the arguments that BaseShopFragment.onCreate reads back.
	 */
	public static ExtraToolsFragment newInstance(int pagerAvailableHeight) 
	{
		ExtraToolsFragment fragment = new ExtraToolsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_AVAILABLE_PAGER_HEIGHT, pagerAvailableHeight);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
    protected float calculateScaleFactor() 
	{
		Resources res = getActivity().getResources();
		int extraToolsImageHeight = res.getDrawable(R.drawable.stampspatterns).getIntrinsicHeight();
		
		// measure(0, 0) passes UNSPECIFIED specs, so the text view reports its natural height
		// before any layout pass.
		mExtraToolsTextView.measure(0, 0);
		int measuredTextViewHeight = mExtraToolsTextView.getMeasuredHeight();
		
		// Margins above and below are counted as twice the top margin dimension, truncated to int
		// before doubling.
		int heightBuyAllButton = (int)res.getDimension(R.dimen.shop_buy_all_button_margin_top) * 2;
		heightBuyAllButton += res.getDrawable(R.drawable.buttonbuyallstore).getIntrinsicHeight();
		
		// Keep 120 px of the pager height free for spacing.
		int availableHeight = mPagerAvailableHeight;
		availableHeight -= 120;
		int measureHeight = extraToolsImageHeight + heightBuyAllButton + measuredTextViewHeight;
		
		// Example: a 1000 px pager leaves 880; content of 1100 px gives 0.8, while 800 px keeps
		// 1.0, so the page only shrinks.
		return (measureHeight > availableHeight) ? (float)availableHeight / measureHeight : 1.0f;
    }
	
	private void updateViews() 
	{
		final ExtraTools extraTools = ExtraTools.getInstance();

		// Without a stored product the label is just the BUY string with no price.
		IABHolder.StoredProduct extraToolsProduct = IABHolder.getInstance().getStoredProduct(extraTools.getProductIdentifier());
		StringBuilder sb = new StringBuilder().append(getResources().getString(R.string.BUY));
		if(extraToolsProduct != null) {
			sb.append(" ").append(extraToolsProduct.getPriceString());
		}
		mBuyAllLayoutTitleTextView.setText(sb.toString());
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mBuyAllLayoutTitleTextView.getLayoutParams();
		
		// Reapplying the same params inside post() requests another layout after the queued work
		// runs, once the new text is set.
		mBuyAllLayoutTitleTextView.post(new Runnable()
		{
			@Override
			public void run()
			{		
				mBuyAllLayoutTitleTextView.setLayoutParams(params);
			}
		});
		
		// Set again on each resume, replacing the earlier listener.
		mBuyAllButtonLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) {
				IABHolder.getInstance().startPurchaseFlow(getActivity(), extraTools.getProductIdentifier(), 
						new IABHolder.ProductPurchasedListener() 
						{
							@Override
							public void productHasBeenPurchased() 
							{
								// Compares canonical class names: inside ShopActivity the page
								// stays open after a purchase, and any other host activity is
								// closed.
								if (!getActivity().getClass().getCanonicalName().equals(ShopActivity.class.getCanonicalName())) 
								{
									getActivity().finish();
								}
							}
						});
			}
		});
		
	}
}
