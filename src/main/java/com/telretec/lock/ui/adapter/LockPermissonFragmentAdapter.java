/*
 * Supplies a ViewPager with fragments and tab titles from two lists the caller owns; the page
 * count comes from the fragment list alone.
 */
package com.telretec.lock.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * PwdFragment tabs (password, fingerprint, card). Pages and titles are held by reference, so the
 * activity fills them and then calls notifyDataSetChanged.
 */
public class LockPermissonFragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragmentList;
    private ArrayList<String> titleList;

    public LockPermissonFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList, ArrayList<String> titleList) {
        super(fm);
        this.fragmentList = fragmentList;
        this.titleList = titleList;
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
    public CharSequence getPageTitle(int position) {
        // titleList must be at least as long as fragmentList, or a tab title lookup throws
        // IndexOutOfBoundsException.
        return titleList.get(position);
    }

    /**
     * Returns the shared list itself, so editing it changes the titles the pager shows after its
     * next refresh.
     */
    public ArrayList<String> getTitleList() {
        return titleList;
    }
}
