/*
 * Shows promotions as a list of banner images loaded in the background; tapping a banner replaces
 * the host activity's content with that promotion's detail page. The row position reaches the
 * click handler through the banner's tag.
 */
package com.braviren.trueyoga.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ImageAsyncTask;
import com.braviren.trueyoga.models.PromotionClass;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.ui.fragments.PromoDetailPageFragment;

import java.util.ArrayList;

public class PromotionAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<PromotionClass> arrPromoList;
	LayoutInflater inflater;
	
	public PromotionAdapter(Context context, ArrayList<PromotionClass> arr_source)
	{
		this.context = context;
		this.arrPromoList = arr_source; 
	}
	
	@Override
	public int getCount() {
		return arrPromoList.size();
	}

	@Override
	public PromotionClass getItem(int position) {
		return arrPromoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.row_promotion, parent, false);
		final ImageView promoBanner = (ImageView) convertView.findViewById(R.id.promoImgBanner);
		// The tag is read back in onClick to find the promotion; the handler casts the context to
		// MainPanelActivity, so the adapter must be built with that activity.
		promoBanner.setTag(position);

		promoBanner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				PromotionClass pc = arrPromoList.get(position);
				MainPanelActivity activity = ((MainPanelActivity)context);
				activity.replaceContentFragment(PromoDetailPageFragment.newInstance(pc));
			}
		});



        // Fetches this row's promo image in the background; the result lands on the ImageView
        // captured for this row, and a null bitmap leaves the banner empty.
        new ImageAsyncTask(arrPromoList.get(position).getPromoUrl(), new ImageAsyncTask.OnImageLoadingListener() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                if (bitmap != null) {
                    promoBanner.setImageBitmap(bitmap);
                }
            }
        }).execute("");
		return convertView;
	}

}
