/*
 * Supplies one HealthBannerTemplateFragment per HealthTipsBanner to a view pager, built on demand
 * from the list position; FragmentStatePagerAdapter saves and drops fragments for pages that leave
 * the screen.
 */
package com.braviren.trueyoga.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.braviren.trueyoga.models.HealthTipsBanner;
import com.braviren.trueyoga.ui.fragments.HealthBannerTemplateFragment;

import java.util.ArrayList;

public class HealthBannerPagerAdapter extends FragmentStatePagerAdapter {
	
	private ArrayList<HealthTipsBanner> htBannerList;

	public HealthBannerPagerAdapter(FragmentManager fm,
			ArrayList<HealthTipsBanner> source) {
		super(fm);
		this.htBannerList = source;
	}

	public ArrayList<HealthTipsBanner> getPromotionList() {
		return htBannerList;
	}

	/**
	 * Replaces only the list reference; the pager sees the new size after notifyDataSetChanged is
	 * called on it.
	 */
	public void setPromotionList(ArrayList<HealthTipsBanner> source) {
		this.htBannerList = source;
	}

	@Override
	public Fragment getItem(int position) {
		return new HealthBannerTemplateFragment(htBannerList.get(position));
	}

	@Override
	public int getCount() {
		return htBannerList.size();
	}

}
