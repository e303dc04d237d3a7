/*
 * Turns the inherited pager screen into a shop screen. After the parent's setup it records the
 * status bar height. It then hides share and sound and shows a back button that finishes the
 * activity. It also attaches a FragmentAdapter to the pager, which shows no pages until
 * setContentList is called on mAdapter. The circle indicator keeps mCurrentPageIndex in step with
 * the selected page.
 */
package ssp.software.puntobase.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

import ssp.software.puntobase.R;
import ssp.software.puntobase.utils.FragmentAdapter;

/**
 * Base for the shop pagers: a back button instead of share and sound, and the pages in mAdapter.
 */
public class BaseShopActivity extends BasePagerActivity
{
    /**
     * Height of the status bar, in pixels.
     */
    protected int mStatusBarHeight;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stays 0 when the platform has no status_bar_height dimension, because getIdentifier
        // returns 0 for an unknown name.
        mStatusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        configureViews();
    }

    public void configureViews()
    {
        mLayout.setBackgroundResource(R.color.more_apps_activity_background);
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
        // The listener goes on the indicator, not the pager, because the indicator takes the
        // pager's listener slot and passes page changes on to this one.
        mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                mCurrentPageIndex = position;
            }
        });
    }
}
