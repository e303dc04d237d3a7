package ssp.software.puntobase.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of fragments; a new list replaces every page.
 */
public class FragmentAdapter extends FragmentStatePagerAdapter
{
    private List<Fragment> mContentList = new ArrayList<Fragment>();

    public FragmentAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
    }

    public void setContentList(List<Fragment> contentList)
    {
        mContentList = contentList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position)
    {
        return mContentList.get(position);
    }

    @Override
    public int getCount()
    {
        return mContentList.size();
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Pages are rebuilt whenever the list changes, so no old page keeps its place.
        return POSITION_NONE;
    }
}
