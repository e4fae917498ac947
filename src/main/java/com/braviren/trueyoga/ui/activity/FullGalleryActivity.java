/*
 * Shows a swipeable full-screen gallery. The GalleryImage list from the intent extras becomes one
 * FullGalleryFragment per image, fed to the ViewPager through PagerAdapter, and the pager opens at
 * the index given by the "pos" extra. With no extras or no list the pager gets no adapter and
 * stays empty.
 */
package com.braviren.trueyoga.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.adapters.PagerAdapter;
import com.braviren.trueyoga.base.BaseActivity;
import com.braviren.trueyoga.models.GalleryImage;
import com.braviren.trueyoga.ui.fragments.FullGalleryFragment;

import java.util.ArrayList;
import java.util.List;

public class FullGalleryActivity extends BaseActivity {

    private ViewPager mpager;
    private PagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_gallery);

        mpager = (ViewPager) super.findViewById(R.id.vp_gallery);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            // The extra's key is the GalleryImage simple class name, so the sender must use that
            // same key.
            ArrayList<GalleryImage> imgs = b.getParcelableArrayList(GalleryImage.class.getSimpleName());
            if (imgs != null) {
                List<Fragment> frgs = new ArrayList<>();
                for (GalleryImage img : imgs) {
                    frgs.add(FullGalleryFragment.newInstance(img));
                }
                mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), frgs);
                mpager.setAdapter(mPagerAdapter);
                // "pos" is a string extra, e.g. "2" opens the third image; a missing or
                // non-numeric value makes Integer.parseInt throw NumberFormatException.
                int pos = Integer.parseInt(b.getString("pos"));
                mpager.setCurrentItem(pos);
            }
        }
    }
}
