/*
 * Shop screen showing a single extra-tools page. Each onResume rebuilds the content list with one
 * ExtraToolsFragment and hands it to the adapter, and the page indicator is hidden because there
 * is only one page.
 */
package ssp.software.puntobase.activities;

import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;

import ssp.software.puntobase.fragments.ExtraToolsFragment;

/**
 * Activity for display shop view with one Product - ExtraTools
 */
public class ExtraToolsShopActivity extends BaseShopActivity
{
    @Override
    public void onResume()
    {
        super.onResume();
        updateActivity();
    }

    // Configure methods

    @Override
    public void configureViews()
    {
        super.configureViews();
        mIndicator.setVisibility(View.GONE);
    }

    // Other methods

    /**
     * Update Views in the Pager
     */
    private void updateActivity()
    {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        mContentFragments = new ArrayList<>();
        // The fragment gets the shorter screen side, e.g. 800 on a 1280 by 800 display.
        ExtraToolsFragment fragment = ExtraToolsFragment.newInstance(Math.min(screenSize.x, screenSize.y));
        mContentFragments.add(fragment);
        mAdapter.setContentList(mContentFragments);
    }
}
