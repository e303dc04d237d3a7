/*
 * Builds the parent panel, a column of sound, rate, share and shop rows. Each row is a container
 * with a panel drawable background and a button inside. One scale factor, derived from the screen
 * height and the sound, rate and share panel drawables, sizes every panel and button so the column
 * fits. A tap on any container is forwarded to its button with performClick. GalleryActivity opens
 * this screen for a result with REQUEST_CODE.
 */
package ssp.software.puntobase.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

import java.util.List;

import ssp.software.puntobase.FlurryConstants;
import ssp.software.puntobase.PuntoApplication;
import ssp.software.puntobase.R;
import ssp.software.puntobase.utils.SoundManager;
import ssp.software.puntobase.utils.Utils;
import ssp.software.puntobase.views.SoundButton;

/**
 * ParentSectionActivity is the activity in which you'll be able to rate the
 * app, toggle the sound, share and see more apps.
 */
public class ParentSectionActivity extends BaseActivity
{
    /**
     * The request code GalleryActivity passes to startActivityForResult when opening this screen.
     */
    public static final int REQUEST_CODE = 400;
    /**
     * The panels whose intrinsic heights are summed in getViewScaleForScreen; the shop panel is
     * not part of that sum.
     */
    private static final int[] ACTION_BUTTONS_RESOURCE_IDS = {R.drawable.panelsound, R.drawable.panelrate,
                    R.drawable.panelshare};

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_section_layout);
        configureViews();
        getViewScaleForScreen();
    }

    private void configureViews()
    {
        // Back button
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SoundManager.getInstance().playSound(R.raw.tap_sound_1);
                finish();
            }
        });

        // One scale is applied to every panel and button, so all rows shrink by the same factor.
        float viewScale = getViewScaleForScreen();

        final SoundButton soundButton = (SoundButton) findViewById(R.id.soundButton);
        RelativeLayout soundContainer = (RelativeLayout) findViewById(R.id.soundContainerLayout);
        Drawable panelSoundDrawable = getResources().getDrawable(
                        R.drawable.panelsound);
        // Each panel is sized to its drawable's intrinsic size times the scale, rounded; for
        // example, 600x150 at 0.8 gives 480x120.
        int panelSoundWidth = panelSoundDrawable.getIntrinsicWidth();
        int panelSoundHeight = panelSoundDrawable.getIntrinsicHeight();
        LinearLayout.LayoutParams panelSoundLayoutParams = new LinearLayout.LayoutParams(
                        Math.round(panelSoundWidth * viewScale),
                        Math.round(panelSoundHeight * viewScale));

        soundContainer.setLayoutParams(panelSoundLayoutParams);
        soundContainer.setBackgroundResource(R.drawable.panelsound);

        // The sound button sits at the right edge of its panel, sized from the buttonsoundon
        // drawable.
        RelativeLayout.LayoutParams soundButtonLayoutParams = getLayoutParamsForButton(
                        R.drawable.buttonsoundon, viewScale, true);
        soundButton.setLayoutParams(soundButtonLayoutParams);

        // The sound container has no button of its own to call, so a tap on the panel is passed to
        // the SoundButton.
        soundContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                soundButton.performClick();
            }
        });

        final Button rateButton = (Button) findViewById(R.id.rateButton);
        RelativeLayout rateContainer = (RelativeLayout) findViewById(R.id.rateContainerLayout);
        Drawable panelRateDrawable = getResources().getDrawable(
                        R.drawable.panelrate);
        int panelRateWidth = panelRateDrawable.getIntrinsicWidth();
        int panelRateHeight = panelRateDrawable.getIntrinsicHeight();
        LinearLayout.LayoutParams panelRateLayoutParams = new LinearLayout.LayoutParams(
                        Math.round(panelRateWidth * viewScale),
                        Math.round(panelRateHeight * viewScale));
        // A 10-pixel top margin separates this panel from the one above; the first, sound, panel
        // has none.
        panelRateLayoutParams.setMargins(0, 10, 0, 0);
        rateContainer.setLayoutParams(panelRateLayoutParams);
        rateContainer.setBackgroundResource(R.drawable.panelrate);
        RelativeLayout.LayoutParams rateButtonLayoutParams = getLayoutParamsForButton(
                        R.drawable.buttonrate, viewScale, true);
        rateButton.setLayoutParams(rateButtonLayoutParams);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                FlurryAgent.logEvent(FlurryConstants.RATE_US_TAP_FLURRY_EVENT);
                SoundManager.getInstance().playSound(R.raw.tap_sound_1);
                rateApp();
            }
        });

        rateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                rateButton.performClick();
            }
        });

        final Button shareButton = (Button) findViewById(R.id.shareButton);
        RelativeLayout shareContainer = (RelativeLayout) findViewById(R.id.shareContainerLayout);
        Drawable panelShareDrawable = getResources().getDrawable(
                        R.drawable.panelshare);
        int panelShareWidth = panelShareDrawable.getIntrinsicWidth();
        int panelShareHeight = panelShareDrawable.getIntrinsicHeight();
        LinearLayout.LayoutParams panelShareLayoutParams = new LinearLayout.LayoutParams(
                        Math.round(panelShareWidth * viewScale),
                        Math.round(panelShareHeight * viewScale));
        panelShareLayoutParams.setMargins(0, 10, 0, 0);
        shareContainer.setLayoutParams(panelShareLayoutParams);
        shareContainer.setBackgroundResource(R.drawable.panelshare);


        RelativeLayout.LayoutParams shareButtonLayoutParams = getLayoutParamsForButton(
                        R.drawable.buttonshare, viewScale, true);
        shareButton.setLayoutParams(shareButtonLayoutParams);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                SoundManager.getInstance().playSound(R.raw.tap_sound_1);
                shareText();
            }
        });

        shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                shareButton.performClick();
            }
        });

        final Button shopButton = (Button) findViewById(R.id.shopButton);
        RelativeLayout shopButtonContainer = (RelativeLayout) findViewById(R.id.shopButtonContainerLayout);
        Drawable shopButtonDrawable = getResources().getDrawable(
                        R.drawable.panelshop);
        int panelShopWidth = shopButtonDrawable.getIntrinsicWidth();
        int panelShopHeight = shopButtonDrawable.getIntrinsicHeight();
        LinearLayout.LayoutParams panelShopLayoutParams = new LinearLayout.LayoutParams(
                        Math.round(panelShopWidth * viewScale),
                        Math.round(panelShopHeight * viewScale));
        panelShopLayoutParams.setMargins(0, 10, 0, 0);
        shopButtonContainer.setLayoutParams(panelShopLayoutParams);
        shopButtonContainer.setBackgroundResource(R.drawable.panelshop);

        RelativeLayout.LayoutParams shopButtonParams = getLayoutParamsForButton(
                        R.drawable.buttonshop, viewScale, false);
        shopButton.setLayoutParams(shopButtonParams);
        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                FlurryAgent.logEvent(FlurryConstants.MORE_APP_SELECTED_FLURRY_EVENT);
                Intent intent = new Intent(view.getContext(), ShopActivity.class);
                startActivity(intent);
            }
        });

        shopButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                shopButton.performClick();
            }
        });
    }

    private void rateApp()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Tries the market URI first.
        intent.setData(Uri.parse(PuntoApplication.GOOGLE_MARKET_PREFIX + getPackageName()));
        if (isAvailable(intent))
        { // If google play is available
            startActivity(intent);
        }
        else
        {
            // No activity handles the market URI, so the web store link is used instead, the same
            // link shareText sends.
            intent.setData(Uri.parse(PuntoApplication.GOOGLE_PLAY_PREFIX
                            + getPackageName()));
            startActivity(intent);
        }
    }

    private void shareText()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");

        // Calculate app URL
        String link = PuntoApplication.GOOGLE_PLAY_PREFIX + getPackageName();
        // The format string receives the app name and the store link, in that order.
        String title = String.format(getString(R.string.SHARING_TEXT_FORMAT), getString(R.string.app_name), link);
        intent.putExtra(Intent.EXTRA_TEXT, title);
        startActivity(Intent.createChooser(intent, getString(R.string.Share)));
        FlurryAgent.logEvent(FlurryConstants.SHARE_TAP_FLURRY_EVENT);
    }

    private boolean isAvailable(Intent intent)
    {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity matches with MATCH_DEFAULT_ONLY, which is the set
        // startActivity would use.
        return list.size() > 0;
    }

    @SuppressWarnings("deprecation")
    private float getViewScaleForScreen()
    {
        // First we get the whole size of the current display.
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        // First we need to take into account all the sizes needed to lay out
        // our buttons.
        int buttonsAreaHeight = 0;
        for (int buttonResourceId : ACTION_BUTTONS_RESOURCE_IDS)
        {
            buttonsAreaHeight += getResources().getDrawable(buttonResourceId).getIntrinsicHeight();
        }

        int backButtonHeight = getResources().getDrawable(R.drawable.buttonback).getIntrinsicHeight();

        // Return the scale that is needed to apply to our views to fit this
        // screen.
        float buttonVerticalPadding = Utils.dipToPx(20) + Utils.dipToPx(30);

        // Available height for the buttons
        float viewAvailableHeight = screenSize.y - buttonVerticalPadding - backButtonHeight;

        // Add the paddings for the buttons
        viewAvailableHeight -= Utils.dipToPx(ACTION_BUTTONS_RESOURCE_IDS.length * 10);
        // The scale shrinks the panels to fit and never enlarges them. It is based on the full
        // display height. For example, with height 1280, paddings converting to 100 px, a 100 px
        // back button and 60 px of button gaps, 1020 px are available; panels totalling 1200 px
        // give 1020/1200 = 0.85, and totals up to 1020 px give 1.
        return (viewAvailableHeight < buttonsAreaHeight) ? (viewAvailableHeight / buttonsAreaHeight) : 1f;
    }

    private RelativeLayout.LayoutParams getLayoutParamsForButton(int btnResourceId, float viewScale, boolean right)
    {
        Drawable buttonDrawable = getResources().getDrawable(btnResourceId);
        // Both sides use the drawable's intrinsic width, so the button is always square.
        int buttonSide = buttonDrawable.getIntrinsicWidth();

        // Set margins for the current button
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                        Math.round(buttonSide * viewScale),
                        Math.round(buttonSide * viewScale));
        // Margins are raw pixels, 15 on each side, and are not scaled with the button.
        buttonParams.setMargins(15, 0, 15, 0);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonParams.addRule(right ? RelativeLayout.ALIGN_PARENT_RIGHT
                        : RelativeLayout.ALIGN_PARENT_LEFT);
        return buttonParams;
    }
}
