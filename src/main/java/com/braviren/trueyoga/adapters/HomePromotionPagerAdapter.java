/*
 * Feeds PromotionClass items to a view pager as HomePromoTemplateFragment pages, built through the
 * fragment's factory when the pager asks for a position.
 */
package com.braviren.trueyoga.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.braviren.trueyoga.models.PromotionClass;
import com.braviren.trueyoga.ui.fragments.HomePromoTemplateFragment;

import java.util.ArrayList;

public class HomePromotionPagerAdapter extends FragmentStatePagerAdapter{
	private ArrayList <PromotionClass> promotionList;
	
	public HomePromotionPagerAdapter(FragmentManager fm, ArrayList<PromotionClass> source) {
		super(fm);
		this.promotionList  = source;
	}

	public void setPromotionList(ArrayList<PromotionClass> source){
		this.promotionList = source;
	}
	
	@Override
	public Fragment getItem(int position) {  
		return HomePromoTemplateFragment.create(promotionList.get(position));
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero pages, so the adapter can be built before data arrives and
		// filled later through setPromotionList.
		return promotionList == null ? 0 : promotionList.size();
	}

}
