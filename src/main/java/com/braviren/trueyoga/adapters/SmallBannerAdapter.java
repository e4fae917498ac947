/*
 * Keeps its own list of HomePromotion banners for a view pager, changed only through clear and
 * addAll. Both notify the pager, so the page count and pages follow the list.
 */
package com.braviren.trueyoga.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.braviren.trueyoga.models.HomePromotion;
import com.braviren.trueyoga.ui.fragments.HomeBannerFragment;

import java.util.ArrayList;
import java.util.List;

public class SmallBannerAdapter extends FragmentStatePagerAdapter {

    private List<HomePromotion> homePromotions = new ArrayList<>();

    public SmallBannerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void clear() {
        this.homePromotions.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<HomePromotion> homePromotions) {
        // A null list is ignored with no refresh, while an empty one still triggers
        // notifyDataSetChanged; items are appended after any already held.
        if (homePromotions == null) {
            return;
        }

        this.homePromotions.addAll(homePromotions);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return HomeBannerFragment.create(homePromotions.get(position));
    }

    @Override
    public int getCount() {
        return homePromotions.size();
    }
}
