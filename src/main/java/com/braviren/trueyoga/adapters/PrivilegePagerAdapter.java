/*
 * Turns a list of Privileges into view pager pages, wrapping the item at each position in a
 * PrivilegeTemplateFragment when the pager needs that page.
 */
package com.braviren.trueyoga.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.braviren.trueyoga.models.Privileges;
import com.braviren.trueyoga.ui.fragments.PrivilegeTemplateFragment;

import java.util.ArrayList;

public class PrivilegePagerAdapter extends FragmentStatePagerAdapter {
	
	private ArrayList<Privileges> arrPrivileges;

	public PrivilegePagerAdapter(FragmentManager fm,
			ArrayList<Privileges> source) {
		super(fm);
		this.arrPrivileges = source;
	}

	/**
	 * Returns the held list itself, the one pages are built from, so edits to it change pages
	 * created later.
	 */
	public ArrayList<Privileges> getPromotionList() {
		return arrPrivileges;
	}

	public void setPrivilegeList(ArrayList<Privileges> source) {
		this.arrPrivileges = source;
	}

	@Override
	public Fragment getItem(int position) {
		return new PrivilegeTemplateFragment(arrPrivileges.get(position));
	}

	@Override
	public int getCount() {
		return arrPrivileges.size();
	}

}
