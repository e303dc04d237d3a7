/*
 * Draws a key dot whose image follows its State, with an optional fade-out and fade-in when the
 * state changes and a brief error image. Every image change goes through setImageResource, which
 * refits the layout to the new drawable and centres it on the dot's position.
 */
package ssp.software.puntobase.views;

import android.content.Context;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import ssp.software.puntobase.R;

public class KeyDotView extends DotView {

	public enum State {
		NONE, DEFAULT, TARGET, DONE
	};

	public State mState;

	public State getState() {
		return mState;
	}

	public void setState(State state) {
		setState(state, false);
	}

	public void setState(State state, boolean shouldAnimate) {
		// Setting the same state again does nothing, so there is no repeated fade or image reload.
		if (this.mState != state) {
			this.mState = state;
			if (shouldAnimate) {
				final AlphaAnimation fadeOutAnim = new AlphaAnimation(1, 0);
				fadeOutAnim.setDuration(100);

				final AlphaAnimation fadeInAnim = new AlphaAnimation(0, 1);
				fadeInAnim.setDuration(100);

				fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation a) {}
					@Override
					public void onAnimationRepeat(Animation a) {}
					@Override
					public void onAnimationEnd(Animation a) {
						// The image swaps only once the dot has fully faded out, then fades back
						// in over another 100 ms, 200 ms in all.
						setImageForCurrentState();
						startAnimation(fadeInAnim);
					}

				});

				startAnimation(fadeOutAnim);
			} else {
				setImageForCurrentState();
			}
		}
		
	}

	public void setImageForCurrentState() {
		int imgResId = 0;

		// NONE matches no case, so resource id 0 is set and the dot shows no image.
		switch (getState()) {
		case DEFAULT:
			imgResId = R.drawable.dot;
			break;
		case TARGET:
			imgResId = R.drawable.startdot;
			break;
		case DONE:
			imgResId = R.drawable.donedot;
			break;
		}

		setImageResource(imgResId);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Refits width, height and margins to the new drawable so the dot stays centred on its
		// position.
		this.updateLayoutParams();
	}

	public KeyDotView(Context context) {
		super(context);
		// mState starts null, so NONE differs from it and the image is set at once without
		// animation.
		setState(State.NONE);
	}

	public void indicateError() {
		setImageResource(R.drawable.errordot);

		// Give user time to perceive the error
		Handler handler = new Handler();
		// After 750 ms the image for whatever state is current then is restored, not the state at
		// the time of the error.
		handler.postDelayed(new Runnable() {
			public void run() {
				setImageForCurrentState();
			}
		}, 750);
	}

}
