/*
 * Lists clubs grouped by type: the rows stored in the local database appear first, then a refresh
 * from the club listing service replaces them. onCreateView fills the list from the database and
 * starts the loader. reqApis builds the request from the stored cache point, and when the reply is
 * a full PULL it saves the new cache point, replaces the stored rows and rebuilds the list.
 * Utils.isEn picks the sg_ or tw_ tables on every database access, so the reads and writes use the
 * same table pair. Pressing back brings up a new home screen.
 */
package com.braviren.trueyoga.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.adapters.FacilityAdapter;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.CachePoint;
import com.braviren.trueyoga.models.Facilities;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacilityFragment extends BaseFragment {
    /**
     * Loader id; onCreateView restarts it and onLoadFinished destroys it after each reply.
     */
    public static int LOADER_GET_CLUB_LISTING = 1;
    private ListView lv_facilities;
    private FacilityAdapter facilityAdapter;
    /**
     * The list the adapter shows; the PULL handler clears and refills this same object before
     * binding a new adapter.
     */
    private ArrayList<Facilities> facilityList;
    private ArrayList<String> clubID, clubTel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facility, container, false);
        ((MainPanelActivity) getActivity()).getTvBarTitle().setText(getResources().getString(R.string.lbl_facilities));
        lv_facilities = (ListView) view.findViewById(R.id.lv_facilities);
        ((MainPanelActivity) getActivity()).sendTracker("Facility Screen");
        // Stored rows are shown before any network work, so the list has content even when the
        // request fails; the helper is closed once they are read.
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        dbHelper.open();
        facilityList = dbHelper.getAllFacilities();
        facilityAdapter = new FacilityAdapter(getActivity(), facilityList);
        lv_facilities.setAdapter(facilityAdapter);
        dbHelper.close();
        // Runs after facilityList exists, because the reply handler clears and refills it.
        getLoaderManager().restartLoader(LOADER_GET_CLUB_LISTING, null, reqApis());
        return view;
    }

    public LoaderManager.LoaderCallbacks<JSONObject> reqApis() {
        String clubCount = "0";
        String lastModifiedDate = "";
        // The facilities cache point from the previous PULL supplies the date and club count for
        // this request. It is looked up in the cache table that Utils.isEn selects.
        CachePoint clubCache = new DatabaseHelper(getActivity()).getCachePointByModule(Utils.isEn(getActivity()) ? DatabaseHelper.sg_CachePoint : DatabaseHelper.tw_CachePoint, "sg_Facilities");

        if (clubCache != null) {
            lastModifiedDate = clubCache.getLastUpdate();
            clubCount = clubCache.getContent();
        } else {
            clubCount = "0";
            // The dialog is shown only when nothing is cached. With a cache point the database
            // rows are already on screen and the refresh runs without a dialog; onLoadFinished
            // hides the dialog in both cases.
            DialogUtils.showProgressDialog(getActivity());
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("LastModifiedDate", lastModifiedDate);
        params.put("ClubCount", clubCount);
        params.put("imgDimension", "small");

        LoaderManager.LoaderCallbacks<JSONObject> callbacks = new ApiLoader.Request(getActivity(), "ws_GetClubListing", params) {

            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                super.onLoadFinished(loader, data);
                getLoaderManager().destroyLoader(loader.getId());
                DialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject result) {
                try {
                    // This service puts the status code and the type at the top level of the
                    // reply, not inside json_response as the detail services do.
                    int code = Integer.parseInt(result.getString("resp_stateCode"));
                    if (code == 200) {
                        String response_type = result.getString("resp_type");
                        // Any type other than PULL leaves both the database and the on-screen list
                        // unchanged.
                        if (response_type.equals("PULL")) {
                            JSONArray dataArray = result.getJSONArray("json_response");
                            ArrayList<Facilities> yogaClubList, fitnessList, clubBtqList, saList;
                            yogaClubList = new ArrayList<Facilities>();
                            fitnessList = new ArrayList<Facilities>();
                            clubBtqList = new ArrayList<Facilities>();
                            saList = new ArrayList<Facilities>();
                            DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
                            dbHelper.open();
                            CachePoint clubCache = new DatabaseHelper(getActivity()).getCachePointByModule(Utils.isEn(getActivity()) ? DatabaseHelper.sg_CachePoint : DatabaseHelper.tw_CachePoint, "sg_Facilities");
                            // Built from the reply's club count and cache point, so the next
                            // reqApis call sends these values back.
                            CachePoint c = new CachePoint(result.getString("resp_club_count"), result.getString("resp_cache_point"), "sg_Facilities");
                            // The cache point is inserted when none was stored and updated
                            // otherwise.
                            if (clubCache == null) {
                                dbHelper.insert(c, getActivity());
                            } else {
                                dbHelper.updateCachePointByModule(c);
                            }
                            // A PULL carries the whole listing, which replaces the stored one.
                            dbHelper.removeAll(Utils.isEn(getActivity()) ? DatabaseHelper.sg_Facilities : DatabaseHelper.tw_Facilities);
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject json_temp = dataArray.getJSONObject(i);
                                Facilities facDB;
                                facDB = new Facilities(json_temp);

                                // Club types are compared as strings: "1", "2" and "4" each get
                                // their own group, and every other value goes into the last group.
                                if (facDB.getClubType().equals("1"))
                                    yogaClubList.add(facDB);
                                else if (facDB.getClubType().equals("2"))
                                    fitnessList.add(facDB);
                                else if (facDB.getClubType().equals("4"))
                                    saList.add(facDB);
                                else
                                    clubBtqList.add(facDB);
                                // Every row is stored whatever its group; the grouping affects
                                // only the on-screen list.
                                dbHelper.insert(facDB, getActivity());
                            }
                            dbHelper.close();
                            // Groups are shown in the order type 4, then 1, then 2, then the rest;
                            // for example, rows of types 1, 4, 2 and 3 show as 4, 1, 2, 3. They
                            // replace the rows loaded from the database.
                            facilityList.clear();
                            facilityList.addAll(saList);
                            facilityList.addAll(yogaClubList);
                            facilityList.addAll(fitnessList);
                            facilityList.addAll(clubBtqList);

                            // A new adapter is bound to the refilled list, so the ListView shows
                            // the regrouped rows.
                            facilityAdapter = new FacilityAdapter(getActivity(), facilityList);
                            lv_facilities.setAdapter(facilityAdapter);

                        }
                    } else {
                        // A non-200 code keeps the database rows on screen and only shows a
                        // warning.
                        DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                    }
                } catch (JSONException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                }
            }
        };
        return callbacks;
    }


    @Override
    public boolean onBackPressed() {
        // Any fragment already tagged HOME is removed in the same transaction, and a new
        // HomeFragment then replaces whatever is in fl_content under that tag; every path returns
        // true.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        HomeFragment frag;
        Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentByTag("HOME");
        if (currentFragment == null) {
            frag = new HomeFragment();
        } else {
            fragmentTransaction.remove(currentFragment);
            frag = new HomeFragment();
        }

        fragmentTransaction.replace(R.id.fl_content, frag, "HOME");
        fragmentTransaction.commit();
        return true;
    }
}
