/*
 * Shows a club's gallery in a grid. The club comes from the arguments, its name becomes the bar
 * title, and a loader fetches the photo list under a progress dialog. On a 200 reply the stored
 * gallery rows for the current language and the shared images list are both replaced, and the grid
 * is redrawn. Each cell loads its own image, and a tap passes the whole list and the position to
 * the full-screen gallery.
 */
package com.braviren.trueyoga.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.api.ImageAsyncTask;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.Facilities;
import com.braviren.trueyoga.models.GalleryImage;
import com.braviren.trueyoga.ui.activity.FullGalleryActivity;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A club's photos from ws_GetClubGalleryList in a grid, stored as GalleryImage rows. A tap opens
 * FullGalleryActivity at that photo.
 */
public class GalleryFragment extends BaseFragment {

    /**
     * Loader ID scoped to this fragment's own LoaderManager.
     */
    public static int LOADER_GET_GALLERY = 1;

    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place rather than
     * reassigned.
     */
    private final ArrayList<GalleryImage> images = new ArrayList<>();
    private ArrayAdapter<GalleryImage> adapter;

    /**
     * The facility must not be null, since onCreateView reads it back under the same key and calls
     * its getters.
     */
    public static GalleryFragment newInstance(Facilities facility) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putParcelable(Facilities.class.getSimpleName(), facility);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        Facilities facility = getArguments().getParcelable(Facilities.class.getSimpleName());
        ((MainPanelActivity) getActivity()).getTvBarTitle().setText(facility.getClubName());

        // Each cell is a square 110 dp wide, with the photo center-cropped to fill it.
        final int size = (int) Utils.convertDpToPixel(110, getActivity());
        adapter = new ArrayAdapter<GalleryImage>(getActivity(), 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new view is built on every call instead of reusing convertView, so each bind
                // starts another image load.
                final ImageView image = new ImageView(getContext());
                image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageResource(R.drawable.loading_image);
                new ImageAsyncTask(getItem(position).getImage_url(), new ImageAsyncTask.OnImageLoadingListener() {
                    @Override
                    public void onLoadSuccess(Bitmap bitmap) {
                        if (bitmap != null) {
                            image.setImageBitmap(bitmap);
                        }
                    }
                }).execute("");
                return image;
            }
        };
        GridView grid = (GridView) view.findViewById(R.id.gv_gallery);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                Bundle b = new Bundle();
                // Sends the full list so the next activity can page through all photos starting
                // from the tapped one; the position travels as a string.
                b.putParcelableArrayList(GalleryImage.class.getSimpleName(), images);
                b.putString("pos", String.valueOf(position));
                startActivity(FullGalleryActivity.class, b);
            }
        });

        // restartLoader makes a recreated view ask the server again instead of reusing a finished
        // loader.
        getLoaderManager().restartLoader(LOADER_GET_GALLERY, null, reqGallery(facility));
        return view;
    }

    private LoaderManager.LoaderCallbacks<JSONObject> reqGallery(Facilities facility) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", facility.getClubId());
        params.put("imgDimension", "xlarge");
        DialogUtils.showProgressDialog(getActivity());

        return new ApiLoader.Request(getActivity(), Config.GET_IMAGE_GALLERY, params) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                super.onLoadFinished(loader, data);
                // The loader is destroyed once its result has been used, so the result is not
                // delivered again.
                getLoaderManager().destroyLoader(loader.getId());
                DialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject data) {
                try {
                    // Any state other than 200 shows the connection error and leaves the grid and
                    // the stored rows untouched.
                    if (Integer.parseInt(data.getString("resp_stateCode")) != 200) {
                        DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                        return;
                    }
                    JSONArray rows = data.getJSONArray("json_response");
                    DatabaseHelper db = new DatabaseHelper(getActivity());
                    db.open();
                    // Old rows are removed before the new ones are inserted, so the table holds
                    // only this reply. The SG table is used when the app is in English, otherwise
                    // the TW table.
                    db.removeAll(Utils.isEn(getActivity()) ? DatabaseHelper.sg_GalleryImage : DatabaseHelper.tw_GalleryImage);
                    images.clear();
                    for (int i = 0; i < rows.length(); i++) {
                        GalleryImage image = new GalleryImage(rows.getJSONObject(i));
                        images.add(image);
                        db.insert(image, getActivity());
                    }
                    db.close();
                    // An empty rows array leaves an empty grid.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                }
            }
        };
    }
}
