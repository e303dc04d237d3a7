/*
 * Base for screens that draw one Scene: a background image with one positioned ImageView per
 * template. onCreate requires a Scene in the intent and measures the status bar. The overridden
 * setContentView then runs configureViews and configureScene, so a subclass must call it after
 * super.onCreate, once mScene is set. Each template's bitmap comes from the subclass through
 * getImageForTemplate. Its view is sized and placed by mapping the template's frame from a 1024 by
 * 768 reference scene onto the screen area below the status bar.
 */
package ssp.software.puntobase.activities;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ssp.software.puntobase.R;
import ssp.software.puntobase.models.Scene;
import ssp.software.puntobase.models.Template;
import ssp.software.puntobase.utils.SoundManager;

/**
 * This is base Activity for displaying scenes
 */
public abstract class BaseSceneActivity extends BaseActivity
{
    protected Scene mScene;
    protected RelativeLayout mSceneContainer;

    private int mStatusBarHeight;

    public int getStatusBarHeight()
    {
        return mStatusBarHeight;
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Both steps use mScene and the views of the layout that was just set; configureScene also
        // needs mSceneContainer, which configureViews assigns, so the order matters.
        configureViews();
        configureScene();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mScene = getIntent().getParcelableExtra(Scene.SCENE_PARCELABLE_KEY);

        if(mScene == null)
        {
            // Without a Scene extra the activity cannot draw anything, so it fails right away
            // instead of later in configureViews.
            throw new NullPointerException("Object Scene is null...");
        }

        mStatusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no such dimension, and the height then
        // stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
    }

    /**
     * Runs Garbage Collector on Stop of this Activity
     */
    @Override
    protected void onStop()
    {
        Runtime.getRuntime().gc();
        super.onStop();
    }

    // Configure methods

    protected void configureViews()
    {
        findViewById(R.id.sceneBackButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackButtonClick();
            }
        });
        ImageView backgroundImageView = (ImageView) findViewById(R.id.sceneBackgroundImageView);
        // configureScene sets the same background again right after this.
        backgroundImageView.setImageResource(mScene.getBgImageIdentifier());

        mSceneContainer = (RelativeLayout) findViewById(R.id.sceneContainerLayout);
    }

    /**
     * Method what is executed when back button clicked
     */
    protected void onBackButtonClick()
    {
        SoundManager.getInstance().playSound(R.raw.tap_sound_1);
        finish();
    }

    protected void configureScene()
    {
        ImageView backgroundSceneImage = (ImageView) findViewById(R.id.sceneBackgroundImageView);
        backgroundSceneImage.setImageResource(mScene.getBgImageIdentifier());

        for (Template template : mScene.getTemplates())
        {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.FIT_XY);

            updateTemplateView(image, template);

            // The template name is stored as the tag, so a subclass can find the template's view
            // with findViewWithTag.
            image.setTag(template.getName());
            mSceneContainer.addView(image);
        }
    }

    /**
     * Fetches a new bitmap and recomputes the layout, so calling it again after a template
     * changes, for instance when it becomes complete, resizes the view to the new image.
     */
    protected void updateTemplateView(ImageView templateView, Template template)
    {
        Bitmap templateBitmap = getImageForTemplate(template);
        RelativeLayout.LayoutParams params = getLayoutParamsForTemplate(templateBitmap, template);
        templateView.setLayoutParams(params);
        templateView.setImageBitmap(templateBitmap);
    }

    protected abstract Bitmap getImageForTemplate(Template template);

    protected RelativeLayout.LayoutParams getLayoutParamsForTemplate(Bitmap image, Template template)
    {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        int sceneWidth = screenSize.x;
        int sceneHeight = screenSize.y - mStatusBarHeight;

        // Width and height scale separately for positions, while sizes use their average. For
        // example, a 1280 by 800 screen with a 32 px status bar gives 1.25 and 1.0, average 1.125.
        float scaleWidth = sceneWidth / 1024f;
        float scaleHeight = sceneHeight / 768f;
        float avgScale = (scaleWidth + scaleHeight) / 2f;

        float imageWidth = image.getWidth();
        float imageHeight = image.getHeight();

        Rect templateRect = template.getSceneFrame();
        float origWidth = templateRect.width();
        float origHeight = templateRect.height();

        // An incomplete template is sized from its scene frame, a complete one from its own
        // bitmap; both stay centred on the frame's centre.
        float width = template.isComplete() ? imageWidth : origWidth;
        float height = template.isComplete() ? imageHeight : origHeight;

        int adjustedWidth = (int) Math.ceil(width * avgScale);
        int adjustedHeight = (int) Math.ceil(height * avgScale);

        float centerX = templateRect.left + origWidth / 2f;
        float centerY = templateRect.top + origHeight / 2f;

        RelativeLayout.LayoutParams templateParams = new RelativeLayout.LayoutParams(adjustedWidth, adjustedHeight);
        // Continuing the example, a frame at (100, 50) sized 200 by 100 becomes 225 by 113 with
        // margins left 250 - 112 = 138 and top 100 - 56 = 44. The negative right and bottom
        // margins, as large as the scene, let a view near the edge keep its full computed size.
        templateParams.setMargins((int) (centerX * scaleWidth - adjustedWidth / 2),
                (int) (centerY * scaleHeight - adjustedHeight / 2), -sceneWidth, -sceneHeight);
        return templateParams;
    }
}
