/*
 * Shows one promotion's image as a banner and opens the promotion's link in a WebViewFragment when
 * tapped. create() stores the promotion both in a field and, serialized, in the arguments, and
 * onViewCreated reads it back from the arguments. The image is loaded with Picasso. When neither
 * Wi-Fi nor mobile data is available, Picasso is limited to its offline cache.
 */
package com.braviren.trueyoga.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.models.HomePromotion;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.utils.NetworkUtils;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class HomeBannerFragment extends BaseFragment {

    /**
     * Replaced in onViewCreated by the copy from the arguments; the click handler reads this
     * field.
     */
    private HomePromotion homePromotion;

    /**
     * The promotion is kept in the arguments too, so a fragment the system recreates has it again.
     */
    public static HomeBannerFragment create(HomePromotion item) {
        HomeBannerFragment fragment = new HomeBannerFragment();
        fragment.setHomePromotion(item);
        Bundle args = new Bundle();
        // The key is the class's simple name, and onViewCreated reads it back with the same key.
        // HomePromotion has to be Serializable for putSerializable.
        args.putSerializable(HomePromotion.class.getSimpleName(), item);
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
        // getArguments() is used without a null check, so the fragment must be built through
        // create(), which always sets arguments.
        homePromotion = (HomePromotion) getArguments().getSerializable(HomePromotion.class.getSimpleName());
        final ImageView promoImgBanner = view.findViewById(R.id.promoImgBanner);
        if (homePromotion != null) {
            if (!TextUtils.isEmpty(homePromotion.getImageUrl())) {
                // With a connection, Picasso may fetch over the network. Without one,
                // NetworkPolicy.OFFLINE makes it use only what it has cached.
                if (NetworkUtils.availableWifiOr3G(getContext())) {
                    Picasso.with(getContext()).load(homePromotion.getImageUrl())
                            .placeholder(R.drawable.loading_image)
                            .into(promoImgBanner);
                } else {
                    Picasso.with(getContext()).load(homePromotion.getImageUrl())
                            .placeholder(R.drawable.loading_image)
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .into(promoImgBanner);
                }
            }
        }

        promoImgBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the promotion's URL with an empty title, the tracking name "Small Banner
                // Details Screen" and the label "Small_Banner".
                changeFragment(WebViewFragment.create(homePromotion.getUrl(), "", "Small Banner Details Screen", "Small_Banner", true), true);
                Log.d("Banner", homePromotion.getUrl());
            }
        });
    }

    /**
     * Called by create() before the arguments are set; onViewCreated later overwrites this value
     * from the arguments.
     */
    public void setHomePromotion(HomePromotion homePromotion) {
        this.homePromotion = homePromotion;
    }
}
