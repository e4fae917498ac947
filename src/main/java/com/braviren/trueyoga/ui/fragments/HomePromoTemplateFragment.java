package com.braviren.trueyoga.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.models.PromotionClass;
import com.squareup.picasso.Picasso;

/**
 * One page of the home screen's main banner pager. The image URL is kept as the promo URL and the
 * page to open as the promo ID; tapping a banner with a page opens it in WebViewFragment.
 */
public class HomePromoTemplateFragment extends BaseFragment {

    private PromotionClass promotion;

    public static HomePromoTemplateFragment create(PromotionClass promotion) {
        HomePromoTemplateFragment fragment = new HomePromoTemplateFragment();
        // Kept in the arguments, so a fragment the system recreates has it again.
        Bundle args = new Bundle();
        args.putParcelable(PromotionClass.class.getSimpleName(), promotion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_banner, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView banner = view.findViewById(R.id.promoImgBanner);
        promotion = getArguments().getParcelable(PromotionClass.class.getSimpleName());
        if (promotion == null) {
            return;
        }
        if (!TextUtils.isEmpty(promotion.getPromoUrl())) {
            Picasso.with(getContext()).load(promotion.getPromoUrl())
                    .placeholder(R.drawable.loading_image)
                    .into(banner);
        }
        if (!TextUtils.isEmpty(promotion.getPromoID())) {
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFragment(WebViewFragment.create(promotion.getPromoID(), "", "Main Banner Details Screen", "Main_Banner", true), true);
                }
            });
        }
    }
}
