/*
 * Binds a list of Facilities to list rows, each with a background-loaded banner, a logo chosen
 * from the club type, and four buttons. Each button stores its row position as a tag. Its click
 * handler reads the tag back, looks up the facility in the shared list, and either swaps the host
 * activity's content fragment (info, gallery or map) or opens the dialer. The context must be a
 * MainPanelActivity for the fragment buttons to work.
 */
package com.braviren.trueyoga.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ImageAsyncTask;
import com.braviren.trueyoga.models.Facilities;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.ui.fragments.GalleryFragment;
import com.braviren.trueyoga.ui.fragments.InfoFragment;
import com.braviren.trueyoga.ui.fragments.MapFragment;

import java.util.ArrayList;

public class FacilityAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Held by reference and read again by getCount, getItem and every click handler, so the list
	 * must not shrink while rows are on screen or a stored tag position goes out of range.
	 */
	private ArrayList<Facilities> arrFacilityList;
	LayoutInflater inflater;
	
	public FacilityAdapter(Context context, ArrayList<Facilities> arr_source)
	{
		this.context = context;
		this.arrFacilityList = arr_source; 
	}
	
	@Override
	public int getCount() {
		return arrFacilityList.size();
	}

	@Override
	public Facilities getItem(int position) {
		return arrFacilityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and the incoming convertView is replaced, so each
		// widget, tag and listener below is set up fresh.
		convertView = inflater.inflate(R.layout.row_facility, parent, false);

		final ImageView imgBanner = (ImageView) convertView.findViewById(R.id.clubImgBanner);
		ImageView clubLogo = (ImageView) convertView.findViewById(R.id.clubImgLogo);
		Button btnInfo = (Button) convertView.findViewById(R.id.btnInfo);
		Button btnCall = (Button) convertView.findViewById(R.id.btnCall);
		Button btnMap = (Button) convertView.findViewById(R.id.btnMap);
		Button btnGallery = (Button) convertView.findViewById(R.id.btnGallery);
		
		btnInfo.setTag(position);
		btnCall.setTag(position);
		btnMap.setTag(position);
		btnGallery.setTag(position);
		
		Facilities source = arrFacilityList.get(position);
		// Codes "1" to "4" pick one of four logos; any other code leaves the layout's background,
		// and a null club type throws here.
		if(source.getClubType().equals("1")){
			clubLogo.setBackgroundResource(R.drawable.img_bikram_logo);
		}else if(source.getClubType().equals("2")){
			clubLogo.setBackgroundResource(R.drawable.img_true_yoga_logo);
		}else if(source.getClubType().equals("3")){
			clubLogo.setBackgroundResource(R.drawable.img_true_fitness_logo);
		}else if(source.getClubType().equals("4")){
			clubLogo.setBackgroundResource(R.drawable.img_true_dance_logo);
		}

        // The banner loads asynchronously; the callback writes into the imgBanner captured for
        // this row and leaves it empty when the bitmap is null.
        new ImageAsyncTask(arrFacilityList.get(position).getImageLink(), new ImageAsyncTask.OnImageLoadingListener() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                if (bitmap != null) {
                    imgBanner.setImageBitmap(bitmap);
                }
            }
        }).execute("");
		
		btnInfo.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				Facilities facility = (Facilities) arrFacilityList.get(position);
				MainPanelActivity activity = ((MainPanelActivity)context);
				activity.replaceContentFragment(InfoFragment.newInstance(facility));	
			}
		});
		
		btnCall.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				int position = (Integer) v.getTag();
				// Spaces are encoded before the tel: URI is built, so "02 123 4567" becomes
				// tel:02%20123%204567; ACTION_DIAL only fills in the dialer without calling.
				String contactNo = ((Facilities) arrFacilityList.get(position)).getContactNo().replaceAll(" ", "%20");
				intent.setData(Uri.parse("tel:" + contactNo));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);				
			}
		});
		
		btnGallery.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				Facilities facility = (Facilities) arrFacilityList.get(position);
				MainPanelActivity activity = ((MainPanelActivity)context);
				activity.replaceContentFragment(GalleryFragment.newInstance(facility));
			}
		});
		
		convertView.findViewById(R.id.btnMap).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				Facilities facility = (Facilities) arrFacilityList.get(position);
				MainPanelActivity activity = ((MainPanelActivity)context);
				activity.replaceContentFragment(MapFragment.newInstance(facility));
			}
		});
		
		// Height scales from 0 to full with width unchanged and the default top-left pivot, so the
		// row unfolds downward over 800 ms; it replays whenever getView builds a row, including
		// while scrolling.
		Animation anim = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);

		anim.setDuration(800);
		convertView.startAnimation(anim);			  

		return convertView;
	}

}
