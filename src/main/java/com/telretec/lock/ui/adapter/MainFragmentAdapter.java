/*
 * Feeds a ViewPager from a caller-owned fragment list, saving each page's state as it leaves the
 * pager.
 */
package com.telretec.lock.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One MainFragment page per lock. The list is held by reference: MainActivity refills it with new
 * fragments and calls notifyDataSetChanged, so every page is dropped and made again from the list.
 */
public class MainFragmentAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragmentList;

    public MainFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no current page keeps its place, so
        // notifyDataSetChanged drops them all and calls getItem again for each position.
        return POSITION_NONE;
    }
}
