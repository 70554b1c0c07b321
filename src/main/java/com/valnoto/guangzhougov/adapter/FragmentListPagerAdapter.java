/*
 * Supplies pager pages from a caller-given fragment list: the page count is the list's size and
 * page n is element n.
 */
package com.valnoto.guangzhougov.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds the caller's list reference, so changes to that list change the pages reported.
     */
    private List<Fragment> fragments = null;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {

        return fragments.get(position);
    }


}
