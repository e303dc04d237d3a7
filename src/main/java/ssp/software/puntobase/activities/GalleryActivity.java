/*
 * Builds the main gallery screen, a pager whose first page shows the first sorted scene and whose
 * later pages each show up to two scenes, plus share and options buttons and a banner fetched from
 * the server. onCreate registers one static screen-state receiver, starts the background music,
 * then builds the views, the banner and the pages in that order. When billing is on, onStart
 * installs an IABHolder listener that rebuilds the pages, and onStop removes it. consumeAsync
 * consumes stored purchases and then rebuilds the pages. The page index that the indicator
 * listener records is restored after every rebuild.
 */
package ssp.software.puntobase.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import ssp.software.puntobase.APIClient;
import ssp.software.puntobase.FlurryConstants;
import ssp.software.puntobase.PackageConfigurator;
import ssp.software.puntobase.PuntoApplication;
import ssp.software.puntobase.R;
import ssp.software.puntobase.fragments.GalleryFirstFragment;
import ssp.software.puntobase.fragments.GalleryPageFragment;
import ssp.software.puntobase.models.Banner;
import ssp.software.puntobase.models.IABHolder;
import ssp.software.puntobase.models.Scene;
import ssp.software.puntobase.utils.FragmentAdapter;
import ssp.software.puntobase.utils.PuntoContentHolder;
import ssp.software.puntobase.utils.ScreenReceiver;
import ssp.software.puntobase.utils.SoundManager;
import ssp.software.puntobase.utils.inappbilling.IabHelper;
import ssp.software.puntobase.utils.inappbilling.IabResult;
import ssp.software.puntobase.utils.inappbilling.Purchase;

public class GalleryActivity extends BasePagerActivity implements ScreenReceiver.ScreenReceiverDelegate
{
    /**
     * Shared by all instances, so at most one receiver is registered; its delegate stays the
     * instance that registered it.
     */
    private static ScreenReceiver sScreenReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Only the first instance, or one created after the receiver was unregistered, registers
        // and becomes the delegate; later instances reuse the existing receiver.
        if (sScreenReceiver == null)
        {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            sScreenReceiver = new ScreenReceiver();
            sScreenReceiver.setDelegate(this);
            registerReceiver(sScreenReceiver, filter);
        }

        super.onCreate(savedInstanceState);
        // The sound manager gets this activity as its context, then preloads the sounds and starts
        // the background music on every create.
        SoundManager.getInstance().setContext(this);
        SoundManager.getInstance().preloadSounds();
        SoundManager.getInstance().playBgMusic();
        // configureViews must run before updatePages, because it creates the mAdapter, mPager and
        // mIndicator that updatePages fills.
        configureViews();
        configureBanner();

        updatePages();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The listener is installed only in billing builds. Whenever IABHolder reports a requested
        // product, the pages are rebuilt so they match the new purchase state.
        if (PackageConfigurator.isBilling())
        {
            IABHolder.getInstance().setProductRequestedListener(new IABHolder.ProductRequestedListener()
            {
                @Override
                public void productHasBeenRequested()
                {
                    updatePages();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Without billing, every result goes straight to the superclass.
        if (PackageConfigurator.isBilling())
        {
            IabHelper iabHelper = IABHolder.getInstance().getIabHelper();

            // Pass on the activity result to the helper for handling
            if (!iabHelper.handleActivityResult(requestCode, resultCode, data))
            {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The parent section may have toggled the sound.
        mSoundButton.updateState();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        // Music is paused only when the activity is finishing. A plain stop, such as opening the
        // parent section, leaves it playing.
        if (isFinishing())
        {
            SoundManager.getInstance().setBgMusicPaused(true);
        }

        // This is cleared on every stop so the holder no longer rebuilds the pages of a stopped
        // activity. It is set again in onStart.
        IABHolder.getInstance().setProductRequestedListener(null);
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // unregisterReceiver throws IllegalArgumentException when this context did not register
        // the receiver, which happens when another instance did. The field is cleared only by the
        // instance that unregistered it, so the next onCreate registers again.
        if (sScreenReceiver != null)
        {
            try
            {
                unregisterReceiver(sScreenReceiver);
                sScreenReceiver = null;
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return this newest intent
        // instead of the one that created the activity.
        this.setIntent(intent);
    }

    @Override
    public void didChangeScreenState(boolean on)
    {
        // Only screen-off pauses the music; a screen-on event does nothing here.
        if (!on)
        {
            // Make this as if we were leaving the app
            SoundManager.getInstance().setBgMusicPaused(true);
        }
    }

    /**
     * Consumes the purchases of the given product IDs and refreshes the pages.
     * @param productIDsList
     */
    protected void consumeAsync(List<String> productIDsList)
    {
        IabHelper iabHelper = IABHolder.getInstance().getIabHelper();
        List<Purchase> purchaseList = new ArrayList<Purchase>();

        // Only IDs that have a purchase in the inventory are collected. A null inventory or
        // unknown IDs give an empty list.
        if (IABHolder.getInstance().getInventory() != null)
        {
            for (String id : productIDsList)
            {
                Purchase purchase = IABHolder.getInstance().getInventory().getPurchase(id);
                if (purchase != null)
                {
                    purchaseList.add(purchase);
                }
            }
        }

        // When the helper's setup is not done, nothing is consumed and the else branch only resets
        // and rebuilds.
        if (IABHolder.getInstance().getIabHelper().checkSetupDone())
        {
            // Marks any earlier async operation as ended so the helper will start this consume.
            iabHelper.flagEndAsync();
            iabHelper.consumeAsync(purchaseList, new IabHelper.OnConsumeMultiFinishedListener()
            {
                @Override
                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results)
                {
                    // Runs whatever the per-purchase results are: the stored IAB state is reset
                    // and the pages are rebuilt.
                    IABHolder.getInstance().resetStoredIabs();
                    updatePages();
                }
            });
        }
        else
        {
            IABHolder.getInstance().resetStoredIabs();
            updatePages();
        }
    }

    @SuppressWarnings("deprecation")
	private void configureViews()
    {
        mLayout.setBackgroundResource(R.color.gallery_page_background);
        mLogoImageView.setVisibility(View.VISIBLE);

        mShareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SoundManager.getInstance().playSound(R.raw.tap_sound_1);
                shareText();
            }
        });

        mOptionButton.setVisibility(View.VISIBLE);
        mOptionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SoundManager.getInstance().playSound(R.raw.tap_sound_1);
                // Started with REQUEST_CODE so that onActivityResult receives its result. In
                // billing builds the IAB helper sees that result first.
                startActivityForResult(new Intent(v.getContext(), ParentSectionActivity.class),
                        ParentSectionActivity.REQUEST_CODE);
            }
        });

        // The adapter starts empty; updatePages supplies its fragments.
        mAdapter = new FragmentAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setSnap(true);

        // The listener goes on the indicator, which is attached to the pager and forwards the
        // pager's page changes to it.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // The selected page is remembered so that updatePages can return to it after
                // rebuilding the fragments.
                mCurrentPageIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }



    private void configureBanner()
    {
        // The fetch is asynchronous, so the banner appears only after the response arrives, and
        // only if it succeeds.
        Banner.fetchBanner(PuntoApplication.PUNTO_APP_ID, new APIClient.ResponseListener()
        {
            @Override
            public void onComplete(APIClient.Response response)
            {
                // A null response or an error returns before the banner is made visible.
                if (response == null || response.getError() != null)
                {
                    return;
                }

                RelativeLayout topControlsContainer = (RelativeLayout) findViewById(R.id.topControlsContainer);
                // Measuring with 0, the UNSPECIFIED spec, gives the container's natural height,
                // which then caps the banner image's height.
                topControlsContainer.measure(0, 0);
                mBannerImageView.setMaxHeight(topControlsContainer.getMeasuredHeight());

                final Banner banner = new Banner(response.getResponseJSONObject());
                String absoluteUrl = APIClient.getAbsoluteImageUrl(banner
                                .getImageUrl());
                Picasso.with(mBannerImageView.getContext()).load(absoluteUrl)
                .into(mBannerImageView);
                // Tapping the banner opens its action URL with an ACTION_VIEW intent.
                mBannerImageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(banner.getActionUrl()));
                        startActivity(intent);
                    }
                });

                mBannerImageView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void updatePages()
    {
        // A fresh list replaces the old fragments. The adapter is given this list before it is
        // filled and again once it is complete.
        mContentFragments = new ArrayList<>();
        mAdapter.setContentList(mContentFragments);

        List<Scene> sortedScenes = PuntoContentHolder.getInstance().getSortedScenesList();
        int pagerAvailableHeight = getPagerAvailableHeight();
        // Needs at least one scene, because get(0) throws on an empty list. The first page always
        // shows one scene alone.
        GalleryFirstFragment firstFragment = GalleryFirstFragment.newInstance(sortedScenes.get(0), pagerAvailableHeight);

        mContentFragments.add(firstFragment);

        // The remaining scenes are paired. For example, 6 scenes give page 0 scene 0, page 1
        // scenes 1 and 2, page 2 scenes 3 and 4, and page 3 scene 5 with a null right scene.
        for (int index = 1; index < sortedScenes.size(); index += 2)
        {
            Scene leftScene = sortedScenes.get(index);
            Scene rightScene = null;

            if (index + 1 < sortedScenes.size())
            {
                rightScene = sortedScenes.get(index + 1);
            }

            GalleryPageFragment fragment = GalleryPageFragment.newInstance(leftScene, rightScene, pagerAvailableHeight);
            mContentFragments.add(fragment);
        }

        mAdapter.setContentList(mContentFragments);
        mPager.setCurrentItem(mCurrentPageIndex);

        // With 1 or 2 scenes there are only 1 or 2 pages, so the indicator is hidden. This method
        // never shows it again.
        if (sortedScenes.size() < 3)
        {
            mIndicator.setVisibility(View.GONE);
        }

        mIndicator.setCurrentItem(mCurrentPageIndex);
    }

    private int getPagerAvailableHeight()
    {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        RelativeLayout topControlsContainer = (RelativeLayout) findViewById(R.id.topControlsContainer);
        topControlsContainer.measure(0, 0);
        mIndicator.measure(0, 0);
        int topContainerHeight = topControlsContainer.getMeasuredHeight();
        int indicatorHeight = mIndicator.getMeasuredHeight();

        // Uses the shorter screen side whatever the orientation, minus the natural heights of the
        // top controls and the indicator. For example, 1080x1920 with heights 200 and 40 gives
        // 840.
        return Math.min(screenSize.x, screenSize.y) - topContainerHeight - indicatorHeight;
    }

    private void shareText()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");

        // Calculate app URL
        String link = PuntoApplication.GOOGLE_PLAY_PREFIX + getPackageName();
        // The format string receives the app name and the link, in that order.
        String title = String.format(getString(R.string.SHARING_TEXT_FORMAT), getString(R.string.app_name), link);
        intent.putExtra(Intent.EXTRA_TEXT, title);
        startActivity(Intent.createChooser(intent, getString(R.string.Share)));
        // The share event is logged after the chooser is launched, whether or not the user then
        // completes the share.
        FlurryAgent.logEvent(FlurryConstants.SHARE_TAP_FLURRY_EVENT);
    }

}
