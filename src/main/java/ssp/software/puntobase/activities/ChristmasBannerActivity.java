/*
 * Full-screen promotion for the Christmas app: two animated garlands, two corner images, a close
 * button and a button that opens the app's store page. One scale factor is taken from the left
 * corner image so that it fits in 1/1.8 of the screen height. The same factor is then applied to
 * every decorated view, so they keep their proportions to one another. Closing plays the tap sound
 * and finishes; the store button plays the same sound but leaves the banner open.
 */
package ssp.software.puntobase.activities;

import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ssp.software.puntobase.Constants;
import ssp.software.puntobase.R;
import ssp.software.puntobase.utils.SoundManager;
import ssp.software.puntobase.utils.Utils;

public class ChristmasBannerActivity extends BaseActivity
{
    private float mScaleFactor = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_christmas_banner);
        // Must be computed before initViews, which applies mScaleFactor to every view.
        mScaleFactor = calculateScaleFactorForRes(R.drawable.christmas_left_corner);
        initViews();
    }

    private void initViews()
    {
        final ImageView leftGarlandImageView = (ImageView) findViewById(R.id.christmasBannerLeftGarlandImageView);
        final ImageView rightGarlandImageView = (ImageView) findViewById(R.id.christmasBannerRightGarlandImageView);

        final ImageView leftCornerImageView = (ImageView) findViewById(R.id.christmasBannerLeftCornerImageView);
        final ImageView rightCornerImageView = (ImageView) findViewById(R.id.christmasBannerRightCornerImageView);

        final View closeView = findViewById(R.id.christmasBannerCloseButton);
        final View getTheAppView = findViewById(R.id.christmasBannerGetTheAppButton);

        /*
         * Set properly params and images for all views
         */
        configureView(leftGarlandImageView, R.drawable.christmas_garland_left_1, mScaleFactor);
        configureView(rightGarlandImageView, R.drawable.christmas_garland_right_1, mScaleFactor);
        configureView(leftCornerImageView, R.drawable.christmas_left_corner, mScaleFactor);
        configureView(rightCornerImageView, R.drawable.christmas_right_corner, mScaleFactor);
        // configureView sets only each view's size from the drawable; it does not assign the
        // drawable to the view. The get-the-app button keeps its size from the layout.
        configureView(closeView, R.drawable.christmas_close_btn, mScaleFactor);

        /*
         * Start the garland animations
         */
        AnimationDrawable leftAnimDrawable = (AnimationDrawable) leftGarlandImageView.getBackground();
        leftAnimDrawable.start();
        AnimationDrawable rightAnimDrawable = (AnimationDrawable) rightGarlandImageView.getBackground();
        rightAnimDrawable.start();

        /*
         * Setup listeners for Views events
         */
        closeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SoundManager.getInstance().playSound(R.raw.tap_sound_1);
                finish();
            }
        });
        getTheAppView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SoundManager.getInstance().playSound(R.raw.tap_sound_1);
                Utils.openGooglePlayAppPage(view.getContext(), Constants.PUNTO_CHRISTMAS_PACKAGE);
            }
        });
    }

    private float calculateScaleFactorForRes(@DrawableRes int drawableResId)
    {
        float scale = 1f;

        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        Drawable drawable = getResources().getDrawable(drawableResId);
        float heightDrawable = drawable.getIntrinsicHeight();

        // The factor only shrinks. On a 720 px high screen requiredHeight is 400, so a 500 px
        // corner gives 0.8, while a 300 px corner keeps 1.
        float requiredHeight = screenSize.y / 1.8f;

        if (requiredHeight < heightDrawable)
        {
            scale = requiredHeight / heightDrawable;
        }

        return scale;
    }

    private void configureView(View view, @DrawableRes int drawableResId, float scaleFactor)
    {
        // The view's existing layout parameters are changed in place, so the view must already
        // have them, as an inflated view does.
        view.setLayoutParams(configureLayoutParams(view.getLayoutParams(), drawableResId, scaleFactor));
    }

    private ViewGroup.LayoutParams configureLayoutParams(ViewGroup.LayoutParams params, @DrawableRes int drawableResId,
                                                         float scaleFactor)
    {
        Drawable drawable = getResources().getDrawable(drawableResId);
        float height = drawable.getIntrinsicHeight() * scaleFactor;
        float width = drawable.getIntrinsicWidth() * scaleFactor;
        // Rounded, not truncated: 250.5 becomes 251.
        params.height = Math.round(height);
        params.width = Math.round(width);
        return params;
    }
}
