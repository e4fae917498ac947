/*
 * Pages through PromotionClass items in a view pager, wrapping each in a PromoTemplateFragment
 * created when the pager first needs that position.
 */
package com.braviren.trueyoga.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.braviren.trueyoga.models.PromotionClass;
import com.braviren.trueyoga.ui.fragments.PromoTemplateFragment;

import java.util.ArrayList;

public class PromotionPagerAdapter extends FragmentStatePagerAdapter{
	private ArrayList <PromotionClass> promotionList;
	
	public PromotionPagerAdapter(FragmentManager fm, ArrayList<PromotionClass> source) {
		super(fm);
		this.promotionList  = source;
	}

	public ArrayList<PromotionClass> getPromotionList() {
		return promotionList;
	}

	/**
	 * Only swaps the reference; the list must be non-null because getCount reads its size, and the
	 * pager needs notifyDataSetChanged to pick it up.
	 */
	public void setPromotionList(ArrayList<PromotionClass> source){
		this.promotionList = source;
	}

	@Override
	public Fragment getItem(int position) {
		return new PromoTemplateFragment(promotionList.get(position));
	}
	
	@Override
	public int getCount() {
		return promotionList.size();
	}

}
