package com.braviren.trueyoga.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ImageAsyncTask;
import com.braviren.trueyoga.models.HealthTipsBanner;

/**
 * Page showing the banner of a single health tip. A tap opens its detail page under the tag and
 * back stack name "DetailPageFragment", which MainPanelActivity's back key turns into a fresh
 * HealthFragment.
 */
public class HealthBannerTemplateFragment extends Fragment {

    private HealthTipsBanner banner;

    public HealthBannerTemplateFragment() {
    }

    /**
     * The banner is kept in the arguments too, so a fragment the system recreates has it again.
     */
    public HealthBannerTemplateFragment(HealthTipsBanner banner) {
        super();
        this.banner = banner;
        Bundle args = new Bundle();
        args.putParcelable(HealthTipsBanner.class.getSimpleName(), banner);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.row_promotion, container, false);
        banner = getArguments().getParcelable(HealthTipsBanner.class.getSimpleName());
        final ImageView bannerImage = (ImageView) view.findViewById(R.id.promoImgBanner);

        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (banner.getBannerID() != null) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_content, DetailPageFragment.newInstance(banner), "DetailPageFragment")
                            .addToBackStack("DetailPageFragment")
                            .commit();
                }
            }
        });

        new ImageAsyncTask(banner.getBannerUrl(), new ImageAsyncTask.OnImageLoadingListener() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                if (bitmap != null) {
                    bannerImage.setImageBitmap(bitmap);
                }
            }
        }).execute("");

        return view;
    }
}
