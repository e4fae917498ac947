/*
 * Shows one promotion as a tappable banner page, in the same way as the privilege banner page. The
 * promotion is read back from the fragment arguments and its image is fetched in the background. A
 * tap on the banner opens the promotion's detail page in the content area.
 */
package com.braviren.trueyoga.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ImageAsyncTask;
import com.braviren.trueyoga.models.PromotionClass;

/**
 * Page showing the banner of a single promotion.
 */

public class PromoTemplateFragment extends Fragment {

    private View view;
    private PromotionClass promotion;

    /**
     * Lets the system recreate the fragment. The promotion is then read from the arguments that
     * the other constructor stored.
     */
    public PromoTemplateFragment() {
    }

    /**
     * The promotion is kept in the arguments too, so a fragment the system recreates has it again.
     */
    public PromoTemplateFragment(PromotionClass promotion) {
        super();
        this.promotion = promotion;
        Bundle args = new Bundle();
        args.putParcelable(PromotionClass.class.getSimpleName(), promotion);
        setArguments(args);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.row_promotion,
                container, false);
        // Read from the arguments on every view creation under the PromotionClass simple name, so
        // a recreated fragment still has its promotion.
        promotion = getArguments().getParcelable(PromotionClass.class.getSimpleName());
        // Declared final so that both the click listener and the image callback can use it.
        final ImageView promoBanner = (ImageView)view.findViewById(R.id.promoImgBanner);

        promoBanner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();

                Fragment detailPageFragment = getFragmentManager().findFragmentByTag(
                        "DetailPageFragment");

                // Only a promotion with an ID opens a detail page. That page replaces fl_content
                // under the DetailPageFragment tag and is added to the back stack.
                if(promotion.getPromoID() != null) {

                    DetailPageFragment.newInstance(promotion);

                    transaction.replace(R.id.fl_content, DetailPageFragment.newInstance(promotion),
                            "DetailPageFragment");
                    transaction.addToBackStack("DetailPageFragment");
                    transaction.commit();

                }

            }
        });

        // Loaded off the main thread. A null bitmap leaves the banner unchanged.
        new ImageAsyncTask(promotion.getPromoUrl(), new ImageAsyncTask.OnImageLoadingListener() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                if(bitmap != null) {
                    promoBanner.setImageBitmap(bitmap);
                }
            }
        }).execute("");

        return view;
    }
}
