/*
 * Shows the app list from PuntoContentHolder in a pager, two apps per page, with the share and
 * sound buttons hidden and a back button that closes the screen. onCreate reads the status bar
 * height and the app list and then sets up the pager, which starts empty. Each onResume rebuilds
 * all pages from the list captured in onCreate, using a freshly computed available height, and
 * shows the indicator only when there is more than one page.
 */
package ssp.software.puntobase.activities;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import ssp.software.puntobase.R;
import ssp.software.puntobase.fragments.MoreAppsPageFragment;
import ssp.software.puntobase.models.App;
import ssp.software.puntobase.utils.FragmentAdapter;
import ssp.software.puntobase.utils.PuntoContentHolder;

public class MoreAppsActivity extends BasePagerActivity
{
    /**
     * Captured once in onCreate; every updatePages pages over this same reference.
     */
    private List<App> mAppList;

    /**
     * Height of the status bar, in pixels.
     */
    protected int mStatusBarHeight;
    /**
     * Recomputed at the start of each updatePages and passed to every page fragment.
     */
    private int mPagerAvailableHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The platform's status_bar_height dimension is looked up by name. getIdentifier returns 0
        // when it does not exist, so the height then stays 0.
        this.mStatusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                        "dimen", "android");
        if (resourceId > 0)
        {
            this.mStatusBarHeight = getResources().getDimensionPixelSize(
                            resourceId);
        }

        mAppList = PuntoContentHolder.getInstance().getAppList();

        configureViews();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Pages are rebuilt on every resume; the adapter they go into was created in onCreate.
        updatePages();
    }

    @SuppressWarnings("deprecation")
    public void configureViews()
    {
        mLayout.setBackgroundColor(getResources().getColor(R.color.more_apps_activity_background));
        mShareButton.setVisibility(View.GONE);
        mSoundButton.setVisibility(View.GONE);
        mBackButton.setVisibility(View.VISIBLE);

        mBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        mAdapter = new FragmentAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setSnap(true);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            public void onPageSelected(int position)
            {
                mCurrentPageIndex = position;
            }

            public void onPageScrollStateChanged(int state)
            {
            }
        });

        mPager.setCurrentItem(mCurrentPageIndex);
        mIndicator.setCurrentItem(mCurrentPageIndex);
    }

    private int getPagerAvailableHeight() {
        // First we get the whole size of the current display.
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        // Remove header and footer
        RelativeLayout topControlsContainer = (RelativeLayout) findViewById(R.id.topControlsContainer);
        topControlsContainer.measure(0,0);
        mIndicator.measure(0,0);
        int topContainerHeight = topControlsContainer.getMeasuredHeight();
        int indicatorHeight = mIndicator.getMeasuredHeight();

        // The shorter screen side minus the natural heights of the header and the indicator,
        // measured with the 0 spec. For example, 720x1280 with 150 and 30 gives 540.
        return Math.min(screenSize.x, screenSize.y) - topContainerHeight - indicatorHeight;
    }

    private void updatePages()
    {
        mPagerAvailableHeight = getPagerAvailableHeight();
        mContentFragments = new ArrayList<Fragment>();

        // Pairs the apps; for example, 5 apps give (0,1), (2,3) and (4, null). An empty list
        // produces no pages.
        for (int index = 0; index < mAppList.size(); index += 2)
        {
            App leftApp = mAppList.get(index);
            App rightApp = null;

            if (index + 1 < mAppList.size())
            {
                rightApp = mAppList.get(index + 1);
            }

            Fragment fragment = MoreAppsPageFragment.newInstance(leftApp, rightApp, mPagerAvailableHeight);
            mContentFragments.add(fragment);
        }

        // Only a single page hides the indicator, and INVISIBLE keeps its space so the measured
        // layout stays the same. Zero pages leave it visible.
        mIndicator.setVisibility((mContentFragments.size() == 1) ? View.INVISIBLE : View.VISIBLE);
        mAdapter.setContentList(mContentFragments);
    }
}
