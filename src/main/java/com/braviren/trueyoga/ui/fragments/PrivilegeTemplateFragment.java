/*
 * Shows one privilege as a tappable banner page, inflated from the shared promotion row layout.
 * The privilege is read from the fragment arguments and its image is fetched in the background. A
 * tap opens the privilege's detail page in the content area. Creating the view also sends a
 * Privileges Screen tracking event through the host activity.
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
import com.braviren.trueyoga.models.Privileges;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

/**
 * Page showing the banner of a single privilege.
 */

public class PrivilegeTemplateFragment extends Fragment {

    private View view;
    private ImageView promoBanner;
    private Privileges privileges;

    /**
     * Lets the system recreate the fragment. In that case the privilege comes back from the
     * arguments that the other constructor stored.
     */
    public PrivilegeTemplateFragment() {
    }

    /**
     * The privilege is kept in the arguments too, so a fragment the system recreates has it again.
     */
    public PrivilegeTemplateFragment(Privileges privileges) {
        super();
        this.privileges = privileges;
        Bundle args = new Bundle();
        args.putParcelable(Privileges.class.getSimpleName(), privileges);
        setArguments(args);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.row_promotion,
                container, false);
        // Read from the arguments on every view creation, so a recreated fragment, whose field
        // starts null, still gets its privilege. The key is the Privileges simple name, the same
        // one the constructor wrote.
        privileges = getArguments().getParcelable(Privileges.class.getSimpleName());
         promoBanner = (ImageView)view.findViewById(R.id.promoImgBanner);

        ((MainPanelActivity)getActivity()).sendTracker("Privileges Screen");

        promoBanner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();

                Fragment mPrivilegesFragment = getFragmentManager().findFragmentByTag(
                        "PrivilegesFragment");

                // A privilege without an ID opens nothing. Otherwise its detail page replaces
                // fl_content and is added to the back stack, so back returns to this banner.
                if(privileges.getPrivilegeID() != null) {

                    DetailPageFragment.newInstance(privileges);

                    transaction.replace(R.id.fl_content, DetailPageFragment.newInstance(privileges),
                            "PrivilegesFragment");
                    transaction.addToBackStack("PrivilegesFragment");
                    transaction.commit();

                }

            }
        });

        // The image loads off the main thread. A null bitmap leaves the banner as it was.
        new ImageAsyncTask(privileges.getPrivilegeUrl(), new ImageAsyncTask.OnImageLoadingListener() {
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
