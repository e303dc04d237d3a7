/*
 * Shows a placeholder page whose logo is sized to the screen. calculateScaleFactor limits the
 * drawable to 55% of the display height, and onCreateView applies that factor to the logo view's
 * layout params, adds a top padding and a bottom margin.
 */
package ssp.software.puntobase.fragments;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ssp.software.puntobase.R;

public class ComingSoonFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.coming_soon_layout, container, false);
		
		ImageView logoImageView = (ImageView) contentView.findViewById(R.id.comingSoonLogoImageView);
		
		float scaleFactor = calculateScaleFactor();
		
		Drawable comingSoonDrawable = getActivity().getResources().getDrawable(R.drawable.comingsoon);
		Point screenSize = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoImageView.getLayoutParams();
		
		params.width = Math.round(comingSoonDrawable.getIntrinsicWidth() * scaleFactor);
		// The height adds the logo top-padding dimension on top of the scaled drawable height; the
		// width gets no such extra.
		params.height = (Math.round(comingSoonDrawable.getIntrinsicHeight() * scaleFactor) 
				+ (int) getActivity().getResources().getDimension(R.dimen.shop_coming_soon_logo_padding_top));
		// The bottom margin is a tenth of the display height.
		params.bottomMargin = (int) (screenSize.y * 0.1f);
		
		logoImageView.setLayoutParams(params);
		
		return contentView;
	}
	
	private float calculateScaleFactor() {
		Drawable comingSoonDrawable = getActivity().getResources().getDrawable(R.drawable.comingsoon);
		Point screenSize = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(screenSize);
		float calculateLogoHeight = screenSize.y * 0.55f;
		
		// Example: on a 1000 px display the cap is 550, so a 1100 px drawable gives 0.5 while a
		// 500 px one keeps 1.0; the logo is never enlarged.
		return (comingSoonDrawable.getIntrinsicHeight() < calculateLogoHeight) ? 1.0f 
				: calculateLogoHeight / comingSoonDrawable.getIntrinsicHeight();
	}
	
	
}
