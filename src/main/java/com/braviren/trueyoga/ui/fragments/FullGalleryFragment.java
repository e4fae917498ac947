/*
 * Shows one gallery image at full size: the factory stores the image in the arguments, and
 * onCreateView downloads its URL into the image view in the background.
 */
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
import com.braviren.trueyoga.models.GalleryImage;

public class FullGalleryFragment extends Fragment {

    private GalleryImage image;
    private ImageView iv_image;

    public static FullGalleryFragment newInstance(GalleryImage gi) {
        FullGalleryFragment fragment = new FullGalleryFragment();
        Bundle args = new Bundle();
        args.putParcelable(GalleryImage.class.getSimpleName(), gi);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_gallery, container, false);
        Bundle args = getArguments();

        // The view is looked up before the download starts, because the listener sets the bitmap
        // on it.
        iv_image = (ImageView) view.findViewById(R.id.iv_image);
        if (args != null) {
            image = args.getParcelable(GalleryImage.class.getSimpleName());
            // Without an image or a URL no download starts and the view stays as inflated; a null
            // bitmap from the download is also ignored.
            if(image!=null && image.getImage_url()!=null) {
                new ImageAsyncTask(image.getImage_url(), new ImageAsyncTask.OnImageLoadingListener() {
                    @Override
                    public void onLoadSuccess(Bitmap bitmap) {
                        if (bitmap != null) {
                            iv_image.setImageBitmap(bitmap);
                        }
                    }
                }).execute("");
            }


        }

        return view;
    }

}
