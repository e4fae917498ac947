/*
 * Shows privileges in a paged banner with a page indicator and promotions in a list. Both are
 * first filled from the local database and then refreshed from the server. onCreateView starts the
 * privilege request, and that request's onLoadFinished starts the promotion request, so the
 * promotion call only follows a finished privilege load. Each request sends the cache point stored
 * for its module. A PULL reply replaces the stored rows and the cache point, then refreshes the
 * screen. A progress dialog, opened when no privilege cache point exists, is hidden when the
 * promotion request finishes.
 */
package com.braviren.trueyoga.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.adapters.PrivilegePagerAdapter;
import com.braviren.trueyoga.adapters.PromotionAdapter;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.CachePoint;
import com.braviren.trueyoga.models.Privileges;
import com.braviren.trueyoga.models.PromotionClass;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.utils.Utils;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment Promotion
 */
public class PromotionFragment extends BaseFragment {

    /**
     * Replaced whole after a PULL of promotions rather than updated in place.
     */
    private PromotionAdapter promotionAdapter;
    private PrivilegePagerAdapter mPagerAdapter;

    /**
     * Loader IDs. The privilege loader (2) runs first, and its onLoadFinished starts the promotion
     * loader (1).
     */
    public static int LOADER_GET_PROMO = 1;
    public static int LOADER_GET_PRIVILEGE = 2;

    private ViewPager mpager;
    private PageIndicator mIndicator;
    private ListView lv_promotion;
    /**
     * Starts empty. onCreateView points it at the list read from the database, and the privilege
     * PULL handler later clears and refills that same list.
     */
    private ArrayList<Privileges> arrPrivileges = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotion, container, false);

        ((MainPanelActivity)getActivity()).getTvBarTitle().setText(getResources().getString(R.string.lbl_privileges));

        ((MainPanelActivity)getActivity()).sendTracker("Promotion Screen");

        mpager = (ViewPager) view.findViewById(R.id.priviImgBanner);

        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);

        lv_promotion = (ListView) view.findViewById(R.id.lv_promotion);

        mPagerAdapter = new PrivilegePagerAdapter(getActivity().getSupportFragmentManager(), arrPrivileges);

        mpager.setAdapter(mPagerAdapter);
        mIndicator.setViewPager(mpager);

        // One open connection serves both reads, and it is closed only after the promotion list
        // has its adapter.
        DatabaseHelper db = new DatabaseHelper(getActivity());
        db.open();
        ArrayList<Privileges> privileges = db.getAllPrivilege();

        // arrPrivileges now refers to the list the adapter holds. Privileges from a PULL replace
        // the cached ones.
        arrPrivileges = privileges;

        mPagerAdapter.setPrivilegeList(privileges);
        mPagerAdapter.notifyDataSetChanged();

        ArrayList<PromotionClass> promotionClasses = db.getAllPromotions(getContext());

        promotionAdapter = new PromotionAdapter(getActivity(), promotionClasses);

        lv_promotion.setAdapter(promotionAdapter);

        db.close();

        // Starts the refresh chain. reqPrivilegeApis runs right here, reading the cache point and
        // possibly showing the dialog, and restartLoader discards any earlier privilege loader.
        getLoaderManager().restartLoader(LOADER_GET_PRIVILEGE, null, reqPrivilegeApis());


        return view;
    }

    /**
     * Reads the privilege cache point from the current language's cache table to fill
     * LastModifiedDate and PrivilegeCount. With none stored, it sends an empty date and a count of
     * "0" and shows the progress dialog. Whatever onLoadComplete found, onLoadFinished destroys
     * this loader and starts the promotion loader.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqPrivilegeApis() {
        //check whether in db have cache point

        String lastUpdate = "";
        String privilegeCount = "0";

        DatabaseHelper db = new DatabaseHelper(getActivity());

        // Utils.isEn chooses which cache table is searched. The module key sg_Privileges is the
        // same in both tables.
        CachePoint cachePoint = db.getCachePointByModule(Utils.isEn(getActivity()) ? DatabaseHelper.sg_CachePoint : DatabaseHelper.tw_CachePoint, "sg_Privileges");

        if (cachePoint != null) {
            lastUpdate = cachePoint.getLastUpdate();
            privilegeCount = cachePoint.getContent();
        }else {
            DialogUtils.showProgressDialog(getActivity());
        }

        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("LastModifiedDate", lastUpdate);
        reqMap.put("PrivilegeCount", privilegeCount);
        reqMap.put("imgDimension", "xlarge");

        return new ApiLoader.Request(getActivity(),
                "ws_GetPrivilegeListing", reqMap) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject jsonObject) {
                super.onLoadFinished(loader, jsonObject);
                // Destroying this loader first stops it from delivering again. The promotion
                // request then starts after every finished privilege load.
                getLoaderManager().destroyLoader(loader.getId());
                getLoaderManager().restartLoader(LOADER_GET_PROMO, null, reqApis());

            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject jsonObject) {

                try {
                    // Unlike the detail request, resp_stateCode and the other fields sit at the
                    // top level of this reply. A missing key goes to the catch and shows the
                    // connection alert.
                    int code = Integer.parseInt(jsonObject.getString("resp_stateCode"));

                    if (code == 200) {

                        // Only a PULL reply changes anything. A 200 reply of any other type leaves
                        // the cached data on screen.
                        String response_type = jsonObject.getString("resp_type");

                        //if response is pull response
                        if (response_type.equals("PULL")) {
                            JSONArray jsonResponseArray = jsonObject.getJSONArray("json_response");

                            DatabaseHelper db = new DatabaseHelper(getActivity());
                            db.open();

                            DatabaseHelper db2 = new DatabaseHelper(getActivity());
                            // Looked up only to decide whether the cache point row is inserted or
                            // updated.
                            CachePoint cp = db2.getCachePointByModule(Utils.isEn(getActivity()) ? DatabaseHelper.sg_CachePoint : DatabaseHelper.tw_CachePoint, "sg_Privileges");

                            // The new cache point is built from resp_privilege_count and
                            // resp_cache_point under module sg_Privileges. The next request reads
                            // it back to fill its parameters.
                            CachePoint cp2 = new CachePoint(
                                    jsonObject.getString("resp_privilege_count"),
                                    jsonObject.getString("resp_cache_point"),
                                    "sg_Privileges");

                            if (cp == null) {
                                db.insert(cp2, getActivity());
                            } else {
                                db.updateCachePointByModule(cp2);
                            }

                            // Each pulled privilege goes both into the list the pager shows and
                            // into the database, in place of the stored ones.
                            arrPrivileges.clear();
                            // The current language's privilege table is emptied before the loop,
                            // so after a PULL it holds only this reply's rows. An empty array
                            // leaves both the table and the pager empty.
                            db.removeAll(Utils.isEn(getActivity()) ? DatabaseHelper.sg_Privileges : DatabaseHelper.tw_Privileges);
                            for (int i = 0; i < jsonResponseArray.length(); i++) {
                                JSONObject jsonObject1 = jsonResponseArray.getJSONObject(i);

                                Privileges privilege = new Privileges(jsonObject1);

                                arrPrivileges.add(privilege);

                                //insert data with parameter privilege object and context
                                db.insert(privilege, getActivity());
                            }

                            db.close();
                            // This passes the same list the adapter was given in onCreateView.
                            // notifyDataSetChanged makes the pager rebuild its pages from it.
                            mPagerAdapter.setPrivilegeList(arrPrivileges);

                            mPagerAdapter.notifyDataSetChanged();

                        }


                    } else {
                        // A non-200 code shows the connection alert and keeps the cached rows on
                        // screen.
                        DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string
                                .err_connection), "Warning");
                    }

                } catch (JSONException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string
                            .err_connection), "Warning");
                }
            }
        };
    }

    /**
     * Uses the same cache-point scheme as the privilege request, for module sg_PromotionClass, but
     * never shows the progress dialog. Its onLoadFinished hides the dialog that the privilege
     * request may have opened.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqApis() {

        //check whether in db have cache point

        String lastUpdate = "";
        String promoCount = "0";

        DatabaseHelper db = new DatabaseHelper(getActivity());

        CachePoint cp = db.getCachePointByModule(Utils.isEn(getActivity()) ? DatabaseHelper.sg_CachePoint : DatabaseHelper.tw_CachePoint, "sg_PromotionClass");

        if (cp != null) {
            lastUpdate = cp.getLastUpdate();
            promoCount = cp.getContent();
        }

        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("LastModifiedDate", lastUpdate);
        reqMap.put("PromotionCount", promoCount);
        reqMap.put("imgDimension", "xlarge");

        return new ApiLoader.Request(getActivity(),
                "ws_GetPromotionListing", reqMap) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject jsonObject) {
                super.onLoadFinished(loader, jsonObject);
                getLoaderManager().destroyLoader(loader.getId());
                DialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject jsonObject) {
                // A fresh list for each reply. It reaches the screen only on a PULL, through a new
                // adapter.
                ArrayList<PromotionClass> arrPromotionClass = new ArrayList<>();
                try {
                    int code = Integer.parseInt(jsonObject.getString("resp_stateCode"));

                    if (code == 200) {

                        String response_type = jsonObject.getString("resp_type");

                        //if response is pull response
                        if (response_type.equals("PULL")) {
                            JSONArray jsonResponseArray = jsonObject.getJSONArray("json_response");

                            DatabaseHelper db = new DatabaseHelper(getActivity());
                            db.open();

                            DatabaseHelper db2 = new DatabaseHelper(getActivity());
                            CachePoint cp = db2.getCachePointByModule(Utils.isEn(getActivity()) ? DatabaseHelper.sg_CachePoint : DatabaseHelper.tw_CachePoint, "sg_PromotionClass");

                            CachePoint cp2 = new CachePoint(
                                    jsonObject.getString("resp_promotion_count"),
                                    jsonObject.getString("resp_cache_point"),
                                    "sg_PromotionClass");

                            if (cp == null) {
                                db.insert(cp2, getActivity());
                            } else {
                                db.updateCachePointByModule(cp2);
                            }

                            // As with privileges, the language's promotion table is emptied first,
                            // so the stored rows match this reply.
                            db.removeAll(Utils.isEn(getActivity()) ? DatabaseHelper.sg_PromotionClass : DatabaseHelper.tw_PromotionClass);
                            for (int i = 0; i < jsonResponseArray.length(); i++) {
                                JSONObject jsonObject1 = jsonResponseArray.getJSONObject(i);

                                PromotionClass promotionClass = new PromotionClass(jsonObject1);

                                arrPromotionClass.add(promotionClass);

                                //insert data with parameter promotion object and context
                                db.insert(promotionClass, getActivity());
                            }

                            db.close();

                            // A new adapter replaces the one set in onCreateView, so the list
                            // shows the pulled promotions.
                            promotionAdapter = new PromotionAdapter(getActivity(), arrPromotionClass);

                            lv_promotion.setAdapter(promotionAdapter);
                        }


                    } else {
                        DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string
                                .err_connection), "Warning");
                    }

                } catch (JSONException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string
                            .err_connection), "Warning");
                }

            }
        };
    }

    /**
     * Any existing HOME fragment is removed, and a new HomeFragment replaces fl_content under the
     * HOME tag. Always returns true.
     */
    @Override
    public boolean onBackPressed() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();

        Fragment homeFragment = getActivity().getSupportFragmentManager().findFragmentByTag
                ("HOME");

        if(homeFragment == null){
            homeFragment = new HomeFragment();
        }else{
            transaction.remove(homeFragment);
            homeFragment = new HomeFragment();
        }


        transaction.replace(R.id.fl_content, homeFragment, "HOME");
        transaction.commit();

        return true;
    }

}
