package ssp.software.puntobase.views;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ssp.software.puntobase.models.BaseDot;

/**
 * Shows one dot image centred on a point in a RelativeLayout; mDot is only held here for callers.
 */
public class DotView extends ImageView {

	private PointF mPosition;
	private BaseDot mDot;
	private int mTargetVisibility = View.VISIBLE;
	
	public DotView(Context context) {
		super(context);
	}
	
	protected void updateLayoutParams() {
		if (getDrawable() == null || getPosition() == null) {
			return;
		}
		
		// The parent must be a RelativeLayout, or this cast throws.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
		
		int imageWidth = (int)Math.ceil(getDrawable().getIntrinsicWidth());
		int imageHeight = (int)Math.ceil(getDrawable().getIntrinsicHeight());

		layoutParams.width = imageWidth;
		layoutParams.height = imageHeight;
		
		// Margins put the image centre on the position: at (100, 50), a 20x10 drawable gets left
		// 90 and top 45.
		layoutParams.setMargins(Math.round(this.getPosition().x - (0.5f * imageWidth)), Math.round(this.getPosition().y - (0.5f * imageHeight)), 0, 0);
		// A layout asked for during a layout pass (as from the template's layout listener) is
		// dropped, so the new layout is asked for once the pass is over.
		post(new Runnable() {
			public void run() {
				requestLayout();
			}
		});
	}
	
	public void setPosition(PointF position) {
		this.mPosition = position;
		updateLayoutParams();
	}
	
	public PointF getPosition() {
		return this.mPosition;
	}
	
	public BaseDot getDot() {
		return mDot;
	}

	public void setDot(BaseDot dot) {
		this.mDot = dot;
	}
	
	public void setVisible(boolean isVisible, boolean shouldAnimate) {
		// While a fade runs, the visibility it ends on counts: a fading-out view is still VISIBLE.
		final int oldVisibility = getAnimation() != null ? mTargetVisibility : getVisibility();
		final int newVisibility = (isVisible == true) ? View.VISIBLE : View.GONE;
		
		// A repeated call with the same target returns here, so a running fade is not restarted.
		if (newVisibility == oldVisibility) return;
		mTargetVisibility = newVisibility;
		
		if (shouldAnimate) {
			final AlphaAnimation fadeAnim;
			
			if (isVisible) {
				setVisibility(View.VISIBLE); // Make the view visible now, but with alpha = 0
				fadeAnim = new AlphaAnimation(0, 1);
			} else {
				// Fading out leaves the view VISIBLE until the animation ends, so the fade can be
				// seen.
				fadeAnim = new AlphaAnimation(1, 0);
			}
			
			fadeAnim.setDuration(200);

			fadeAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation a) {}
				@Override
				public void onAnimationRepeat(Animation a) {}
				@Override
				public void onAnimationEnd(Animation a) {
					setVisibility(newVisibility); // Now reset the visibility to whatever it should be
				}
				
			});
			
			startAnimation(fadeAnim);
			
		} else {
			// A running fade ends here, so its end cannot undo this change.
			clearAnimation();
			setVisibility(newVisibility);
		}
	}
}
