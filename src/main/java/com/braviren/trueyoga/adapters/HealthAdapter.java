/*
 * Shows HealthTipsListing items as single text rows, one per entry in the constructor's list, each
 * labelled with that entry's title.
 */
package com.braviren.trueyoga.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.models.HealthTipsListing;

import java.util.ArrayList;

public class HealthAdapter extends BaseAdapter {
	
	LayoutInflater inflater;
	private Context context;
	/**
	 * Held by reference, so changes to the caller's list appear on the next redraw; getCount reads
	 * its size directly.
	 */
	private ArrayList<HealthTipsListing> arrFitness;

	public HealthAdapter( Context context, ArrayList<HealthTipsListing> arrLists) {
		this.context = context;
		this.arrFitness = arrLists;
	}

	@Override
	public int getCount() {
		return arrFitness.size();
	}

	@Override
	public HealthTipsListing getItem(int position) {
		return arrFitness.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates a new row every call instead of reusing convertView, then fills the label with
		// the title at this position.
		convertView = inflater.inflate(R.layout.row_fitness, parent, false);
		TextView tv = (TextView) convertView.findViewById(R.id.label);
		tv.setText(arrFitness.get(position).getTitle());
		
		return convertView;
	}
}
