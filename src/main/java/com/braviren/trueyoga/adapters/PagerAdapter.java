/*
 * Serves a list of fragments to a pager, one page per entry and in list order.
 * FragmentStatePagerAdapter decides when each page is attached or has its state saved.
 */
package com.braviren.trueyoga.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages through a fixed list of fragments.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // Keeps the caller's list itself, and getCount reads it on each call, so the pages follow
        // later changes to that list.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
